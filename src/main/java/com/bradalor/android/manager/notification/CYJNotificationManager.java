package com.bradalor.android.manager.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bradalor.android.NewMainActivity;
import com.bradalor.android.R;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.offline.CYJDownloadAgent;

/**
 * The status-bar notifications of offline downloads, one per task id; tapping one opens the main
 * screen.
 */
public class CYJNotificationManager {

	private static final String CHANNEL_ID = "download";
	private static CYJNotificationManager instance;

	public static synchronized CYJNotificationManager getInstance() {
		if (instance == null) {
			instance = new CYJNotificationManager();
		}
		return instance;
	}

	private NotificationManager getManager() {
		Context context = BradaLorApplication.getInstance();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.download), NotificationManager.IMPORTANCE_LOW));
		}
		return manager;
	}

	/**
	 * type is the task's "trip" or "destination"; messageType one of CYJDownloadAgent's MESSAGE_DOWNLOAD_*.
	 */
	public void createDownloadNotification(long id, String ticker, String title, String text, String type, int messageType) {
		NotificationManager manager = getManager();
		Context context = BradaLorApplication.getInstance();
		Intent intent = new Intent(context, NewMainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		int icon;
		switch (messageType) {
		case CYJDownloadAgent.MESSAGE_DOWNLOAD_COMPLETE:
			icon = R.drawable.icon_download_finished;
			break;
		case CYJDownloadAgent.MESSAGE_DOWNLOAD_FAILED:
			icon = R.drawable.icon_download_retry;
			break;
		case CYJDownloadAgent.MESSAGE_DOWNLOAD_PENDING:
			icon = R.drawable.icon_download_waiting;
			break;
		default:
			icon = R.drawable.icon_download_pause;
			break;
		}
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
		builder.setSmallIcon(icon).setContentTitle(title).setContentText(text).setContentIntent(pendingIntent)
				.setOngoing(messageType == CYJDownloadAgent.MESSAGE_DOWNLOAD_START || messageType == CYJDownloadAgent.MESSAGE_DOWNLOAD_PROCESSING)
				.setAutoCancel(true);
		if (ticker != null) {
			builder.setTicker(ticker);
		}
		manager.notify((int) id, builder.build());
	}

	public void cancelNotification(int id) {
		getManager().cancel(id);
	}
}
