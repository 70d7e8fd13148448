/*
 * Acts as the single app-wide entry point for offline downloads of trips and destinations.
 * getInstance builds one shared agent, which binds to BradaLorInternalAssistService and takes the
 * InternalCore and its ApiAutoGetQueue from the binder; every task operation then goes through
 * that queue. The queue reports progress to fdListener, which wraps each report in a Message for
 * handler. handler updates the download notification, logs MobclickAgent events and passes the
 * event on to weakly held IDownLoadEventListener instances. initDownload must supply a Context
 * before anything can bind. On each connection, stored destination tasks are checked against the
 * server and marked for re-download when stale.
 */
package com.bradalor.android.offline;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.api.wiki.StorageUtils;
import com.bradalor.android.manager.notification.CYJNotificationManager;
import com.bradalor.android.model.Destination;
import com.bradalor.android.model.Trip;
import com.bradalor.android.offline.download.core.ApiAutoGetQueue;
import com.bradalor.android.offline.download.core.BradaLorInternalAssistService;
import com.bradalor.android.offline.download.core.FileGenerator;
import com.bradalor.android.offline.download.core.IFileDownloadListener;
import com.bradalor.android.offline.download.core.InternalCore;
import com.bradalor.android.offline.download.db.RequestUrlCacheDB;
import com.bradalor.android.offline.model.DestinationComparisonObject;
import com.bradalor.android.offline.model.DownloadTask;
import com.bradalor.android.offline.model.IDownLoadEventListener;
import com.bradalor.android.offline.model.ImageTask;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class CYJDownloadAgent {

	/**
	 * Message codes shared by fdListener and handler, one for each of the six queue callbacks.
	 */
	public static final int MESSAGE_DOWNLOAD_START = 0;
	public static final int MESSAGE_DOWNLOAD_PROCESSING = 1;
	public static final int MESSAGE_DOWNLOAD_COMPLETE = 2;
	public static final int MESSAGE_DOWNLOAD_FAILED = 3;
	public static final int MESSAGE_DOWNLOAD_PAUSE = 4;
	public static final int MESSAGE_DOWNLOAD_PENDING = 5;
	
	/**
	 * Created lazily by getInstance(), so all callers share one agent, one listener set and one
	 * service binding.
	 */
	private static CYJDownloadAgent instance = null;
	/**
	 * Fixed strings: the title of every download notification, and the prefix of the pending text.
	 */
	private static String notificationTitle = "蝉游记";
	private static String notificationPendingTitle = "等待下载";
	private InternalCore internalCore;
	
	/** 下载事件集合 */
	public HashSet<WeakReference<IDownLoadEventListener>> listeners = new HashSet<WeakReference<IDownLoadEventListener>>();
	/**
	 * Built with the no-argument Handler constructor, so it is tied to the Looper of the thread
	 * that first calls getInstance(); all notification updates and listener dispatch run on that
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_DOWNLOAD_START:
				MsgObject msgObject = (MsgObject) msg.obj;
				StringBuilder sb = new StringBuilder();
				// The message carries only the id, so the task is looked up again; if it was
				// deleted meanwhile, no notification, dispatch or statistics happen.
				DownloadTask task = getFileDownloadManager().findTaksByUUID(msgObject.id);
				if(task != null){
					sb.append("正在下载").append(task.getTaskName());
					// Destination tasks get an extra type suffix after the name; trip tasks show
					// the name alone.
					if(!task.isTripObject()){
						sb.append("口袋书");
					}
					CYJNotificationManager.getInstance().createDownloadNotification(task.getDownloadID(),sb.toString(), notificationTitle,sb.toString(),task.getDownloadType(),CYJDownloadAgent.MESSAGE_DOWNLOAD_START);
					dispatchononDownloadStartEvent(msgObject.id);
					
					statisticsDownload("offline_start");
					// Reports the start to the server with an empty callback, so the result of
					// that call is ignored.
					BradaLorClient.putDownloadStart(String.valueOf(msgObject.id), new ResponseCallback<String>() {

					});
				}				
				break;
			case MESSAGE_DOWNLOAD_PROCESSING:
				MsgObject msgObject1 = (MsgObject) msg.obj;
				// Progress arrives in arg1 as a percentage and goes straight into the text, e.g.
				// 42 becomes "42% " followed by the task name and suffix.
				int pro = msg.arg1;
				DownloadTask task1 = getFileDownloadManager().findTaksByUUID(msgObject1.id);
				if(task1 != null){
					String type = "";
					if(!task1.isTripObject()){
						type = "口袋书";
					}
					String contentInfo = "已经下载 "+String.valueOf(pro)+"% " + task1.getTaskName() + type;
					CYJNotificationManager.getInstance().createDownloadNotification(task1.getDownloadID(),null, notificationTitle,contentInfo,task1.getDownloadType(),CYJDownloadAgent.MESSAGE_DOWNLOAD_PROCESSING);
					dispatchonDownloadProcessingEvent(msgObject1.id,pro);
					Log.d("Handler", "MESSAGE_DOWNLOAD_PROCESSING");
				}
				break;
			case MESSAGE_DOWNLOAD_COMPLETE:
				MsgObject msgObject2 = (MsgObject) msg.obj;
				DownloadTask task2 = getFileDownloadManager().findTaksByUUID(msgObject2.id);
				if(task2 != null){
					String contentInfo = "";
					String type = "";
					if(task2 !=null){
						if(!task2.isTripObject()){
							type = "口袋书";
						}
						contentInfo = "已下载"+ task2.getTaskName() + type+"，点击查看";
					}
					
					// The ticker and the content text both carry the destination suffix, so the
					// two messages name the same download.
					String ticker = "完成下载"+task2.getTaskName() + type;
					CYJNotificationManager.getInstance().createDownloadNotification(task2.getDownloadID(),ticker, notificationTitle,contentInfo,task2.getDownloadType(),CYJDownloadAgent.MESSAGE_DOWNLOAD_COMPLETE);
					dispatchonDownloadSuccessEvent(msgObject2.id);
					statisticsDownload("offline_finish");
					Log.d("Handler", "MESSAGE_DOWNLOAD_COMPLETE");
				}
				
				break;
			case MESSAGE_DOWNLOAD_FAILED:
				MsgObject msgObject3 = (MsgObject) msg.obj;
				// Failure is shown without a task lookup: the raw task id is passed as the
				// notification id, and the download type is null.
				CYJNotificationManager.getInstance().createDownloadNotification(msgObject3.id,null, notificationTitle,"网络连接异常，请重试下载",null,CYJDownloadAgent.MESSAGE_DOWNLOAD_FAILED);
				dispatchononDownloadFailedEvent(msgObject3.id);
				statisticsDownload("offline_error");
				Log.d("Handler", "MESSAGE_DOWNLOAD_FAILED");
				break;
			case MESSAGE_DOWNLOAD_PAUSE:
				MsgObject msgObject4 = (MsgObject) msg.obj;
				dispatchononDownloadPauseEvent(msgObject4.id);
				// The notification id is the task id narrowed to int, the same cast
				// deleteDownloadTask uses when it cancels.
				CYJNotificationManager.getInstance().cancelNotification((int)msgObject4.id);
				statisticsDownload("offline_stop");
				Log.d("Handler", "MESSAGE_DOWNLOAD_PAUSE");
				break;
			case MESSAGE_DOWNLOAD_PENDING:
				MsgObject msgObject5 = (MsgObject) msg.obj;
				// The notification is only refreshed when the queue reports at least one pending
				// task for this id. Listeners are told in every other case, but when the count is
				// positive and the task lookup fails, the break skips the dispatch.
				int count = getFileDownloadManager().getPendingTaskCount(msgObject5.id);
				if(count > 0){
					DownloadTask task2_ = getFileDownloadManager().findTaksByUUID(msgObject5.id);
					if(task2_ == null){
						break;
					}
					StringBuilder sb1 = new StringBuilder();
					sb1.append(notificationPendingTitle).append(task2_.getTaskName());
					if(!task2_.isTripObject()){
						sb1.append("口袋书");
					}
					
					CYJNotificationManager.getInstance().createDownloadNotification(task2_.getDownloadID(),sb1.toString(), notificationTitle,sb1.toString(),task2_.getDownloadType(),CYJDownloadAgent.MESSAGE_DOWNLOAD_PENDING);
				}
				dispatchononDownloadPendingEvent(msgObject5.id);
				Log.d("Handler", "MESSAGE_DOWNLOAD_PENDING");
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * Does nothing until initDownload supplies a context, and again after releasebindService
	 * clears it.
	 */
	private void statisticsDownload(String cmd){
		if(mContext != null){
			MobclickAgent.onEvent(mContext, cmd);
		}
	}
	
	/**
	 * Bridges the queue's callbacks to handler. Each callback wraps the long id in a MsgObject,
	 * because Message.arg1 and arg2 hold only ints, and posts it, so the reporting thread never
	 * touches notifications or listeners.
	 */
	private IFileDownloadListener fdListener = new IFileDownloadListener() {

		@Override
		public void onDownloadProcessing(long uuid_, int progress) {
			Message msg = new Message();
			msg.what = MESSAGE_DOWNLOAD_PROCESSING;
			msg.obj = new MsgObject(uuid_);
			msg.arg1 = progress;
			handler.sendMessage(msg);
		}

		@Override
		public void onDownloadTransferred(long uuid_) {
			Message msg = new Message();
			msg.what = MESSAGE_DOWNLOAD_COMPLETE;
			msg.obj = new MsgObject(uuid_);
			handler.sendMessage(msg);
		}

		@Override
		public void onDownloadFailed(long uuid_) {
			Message msg = new Message();
			msg.what = MESSAGE_DOWNLOAD_FAILED;
			msg.obj = new MsgObject(uuid_);
			handler.sendMessage(msg);
		}
		
		@Override
		public void onDownloadPaused(long uuid_) {
			Message msg = new Message();
			msg.what = MESSAGE_DOWNLOAD_PAUSE;
			msg.obj = new MsgObject(uuid_);
			handler.sendMessage(msg);
		}

		@Override
		public void onDownloadStart(long uuid) {
			Message msg = new Message();
			msg.what = MESSAGE_DOWNLOAD_START;
			msg.obj = new MsgObject(uuid);
			handler.sendMessage(msg);
		}

		@Override
		public void onDownloadPending(long uuid) {
			Message msg = new Message();
			msg.what = MESSAGE_DOWNLOAD_PENDING;
			msg.obj = new MsgObject(uuid);
			handler.sendMessage(msg);
		}
		
	};
	
	private ServiceConnection serviceConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Detaches fdListener so the queue stops reporting into this agent. internalCore keeps
			// its last value, but isconnected becomes false, so the next checked operation
			// rebinds.
			if(getFileDownloadManager() != null){
				getFileDownloadManager().removeListener(fdListener);
			}
			isconnected = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// The binder is expected to be the service's MyInternalBinder; a failed cast or
				// lookup is only printed.
				internalCore = ((BradaLorInternalAssistService.MyInternalBinder)service).getInternalCore();
				// The listener is attached on every connection and removed again in
				// onServiceDisconnected, so it is registered at most once per binding.
				internalCore.getApiAutoGetQueue().addListener(fdListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			isconnected = true;
			// Runs once per connection, after fdListener is attached and the connected flag is
			// set.
			checkOfflineDownloadUpdate();
		}
	};
	
	private Context mContext;
	private boolean isconnected = false;
	/**
	 * Read once, when the singleton is built, by comparing the storage state with "mounted"; later
	 * changes to the card are not reflected by isSDCardAvailable().
	 */
	private boolean isSDCardAvailable = Environment.getExternalStorageState().equals("mounted");
	
	private CYJDownloadAgent(){		
	}
	
	public InternalCore getBinderInternalCore(){
		return internalCore;
	}
	
	/**
	 * Dereferences internalCore directly, so public callers go through checkServiceConnectedState
	 * first; the handler and connection paths only reach it after a binding has set internalCore.
	 */
	public ApiAutoGetQueue getFileDownloadManager(){
		return internalCore.getApiAutoGetQueue();
	}
	
	
	public static CYJDownloadAgent getInstance(){
		if(instance == null){
			instance = new CYJDownloadAgent();
		}
		return instance;
	}
	
	/**
	 * Only stores the context; binding waits for startService or the first checked task operation.
	 */
	public void initDownload(Context context) {
		mContext = context;
	}	
	
	
	/**
	 * Acts as a toggle for a trip, based on the task's current state. No task (-1) adds one.
	 * States 0 and 1 pause it. States 2 and 3 are reset to 0 through the queue. Any other state
	 * does nothing.
	 */
	public void operateDownloadTask(Trip trip,int state){
		if(checkServiceConnectedState()){
			DownloadTask task = getFileDownloadManager().findTaksByUUID(trip.getRemoteId());
			int mState = -1;
			if(task == null){
				mState = -1;
			}else{
				mState = task.getState();
			}
			switch (mState) {
			case -1:
				addDownLoadTask(trip);
				break;
			case 0:
				getFileDownloadManager().pauseDownloadTask(task);
				break;
			case 1:
				getFileDownloadManager().pauseDownloadTask(task);
				break;
			case 2:
				getFileDownloadManager().updateDownLoadTaskByState(task, 0);
				break;
			case 3:
				getFileDownloadManager().updateDownLoadTaskByState(task, 0);
				break;
			default:
				break;
			}
		}	
	}
	
	/**
	 * Uses the same state switch as the trip overload, keyed by destination id. For example, a
	 * destination marked 2 by checkOfflineDownloadUpdate is reset to 0 on the next call.
	 */
	public void operateDownloadTask(Destination destination,int state){
		if(checkServiceConnectedState()){
			DownloadTask task = getFileDownloadManager().findTaksByUUID(destination.getId());
			int mState = -1;
			if(task == null){
				mState = -1;
			}else{
				mState = task.getState();
			}
			switch (mState) {
			case -1:
				addDownLoadTask(destination);
				break;
			case 0:
				getFileDownloadManager().pauseDownloadTask(task);
				break;
			case 1:
				getFileDownloadManager().pauseDownloadTask(task);
				break;
			case 2:
				getFileDownloadManager().updateDownLoadTaskByState(task, 0);
				break;
			case 3:
				getFileDownloadManager().updateDownLoadTaskByState(task, 0);
				break;
			default:
				break;
			}
		}	
	}
	
	/**
	 * Registers a trip only once. The trip is serialized to JSON with the shared Gson instance as
	 * the task's download info, and two image tasks are recorded under the trip id so the files
	 * can be found again when the task is deleted.
	 */
	private void addDownLoadTask(Trip trip){
		if(checkServiceConnectedState()){
			DownloadTask task = getFileDownloadManager().findTaksByUUID(trip.getRemoteId());
			if(task == null){
				String download_info = GsonHelper.getGsonInstance().toJson(trip);
				DownloadTask task1 = new DownloadTask(trip.getRemoteId(), download_info, "trip");
				task1.setTaskName(trip.getName());
				getFileDownloadManager().addDownloadTask(task1);	
				
				// The cover key is generated from the photo URL plus the "-600x400" suffix; the
				// second key comes from the current user's image URL. DeleteRunnable later joins
				// each key to the picture root path.
				RequestUrlCacheDB.getInstance().insertImageTask(new ImageTask(trip.getRemoteId(), FileGenerator.getDefaultFileNameGenerator().generate(trip.getFrontCoverPhotoUrl() + "-600x400")));
				RequestUrlCacheDB.getInstance().insertImageTask(new ImageTask(trip.getRemoteId(), FileGenerator.getDefaultFileNameGenerator().generate(trip.getCurrentUser().getImage())));
			}
		}	
	}
	
	/**
	 * Registers a destination only once and copies its article, plan and POI counts onto the task;
	 * checkOfflineDownloadUpdate later compares counts against the server.
	 */
	private void addDownLoadTask(Destination destination){
		
		if(checkServiceConnectedState()){
			DownloadTask task = getFileDownloadManager().findTaksByUUID(destination.getId());
			if(task == null){
				String download_info = GsonHelper.getGsonInstance().toJson(destination);
				DownloadTask task1 = new DownloadTask(destination.getId(), download_info, "destination");
				task1.setArticleCount(destination.getArticlesCount());
				task1.setPlanCount(destination.getPlansCount());
				task1.setDestinationCount(destination.getPoiCount());
				task1.setTaskName(destination.getNameZhCn());
				getFileDownloadManager().addDownloadTask(task1);
				
				// The cover key uses the "-600x360" suffix, unlike the trip cover size.
				RequestUrlCacheDB.getInstance().insertImageTask(new ImageTask(destination.getId(), FileGenerator.getDefaultFileNameGenerator().generate(destination.getImageUrl() + "-600x360")));
			}
		}	
	}
	
	/**
	 * Removes a task everywhere: from the queue, the notification, listeners, cached destination
	 * data and image rows. It then deletes the image files on a separate thread named
	 * "deletefile", so file I/O does not block the caller.
	 */
	public void deleteDownloadTask(final long taskid){
		if(checkServiceConnectedState()){
			getFileDownloadManager().deleteDownloadTask(taskid);
			CYJNotificationManager.getInstance().cancelNotification((int)taskid);
		    dispatchonDownloadDeletedEvent(taskid);
		    
		    RequestUrlCacheDB.getInstance().deleteDestination(taskid);
		    // The image list must be read before deleteImageTask removes the rows; otherwise the
		    // file names are lost and the files stay on disk.
		    List<ImageTask> imageTasks = RequestUrlCacheDB.getInstance().getImageTaskListByID(taskid);
		    RequestUrlCacheDB.getInstance().deleteImageTask(taskid);
		    
		    //删除图片文件
		    StringBuilder sb = new StringBuilder();
		    // Without an SD card the root is empty, so the prefix becomes just "/".
		    sb.append(getPictureRootPath()).append("/");
		    Thread deleteThread = new Thread(new DeleteRunnable(sb.toString(), imageTasks),"deletefile"); 
			deleteThread.start();
		}
	}
	
	/**
	 * Pauses by id directly, without the state lookup that operateDownloadTask does.
	 */
	public void pauseDownloadTask(final long taskid){
		if(checkServiceConnectedState()){
			getFileDownloadManager().pauseDownloadTask(taskid);
		}
	}
	
	/**
	 * Returns -1 while unbound, the same value operateDownloadTask treats as "no task"; in that
	 * case the check also starts a new bind.
	 */
	public int getTaskState(long id){
		int state = -1;
		if(!checkServiceConnectedState()){
			return state;
		}
		state = getFileDownloadManager().queryDownloadTaskState(id);
		return state;
	}
	
	public boolean isSDCardAvailable(){
		return isSDCardAvailable;
	}
	
	/**
	 * Returns the absolute path of the picture cache directory from StorageUtils, or an empty
	 * string when no SD card was found.
	 */
	public String getPictureRootPath(){
		if(isSDCardAvailable()){
			return StorageUtils.getPicCacheDir(mContext).getAbsolutePath();
		}
		return "";
	}
	
	/**
	 * An identity check against live references skips duplicates. Only weak references are kept,
	 * so a caller must hold its listener strongly elsewhere to keep receiving events.
	 */
	public void addListener(IDownLoadEventListener listener) {
		// check same
		for (Iterator<WeakReference<IDownLoadEventListener>> iter = listeners.iterator(); iter.hasNext();) {
			WeakReference<IDownLoadEventListener> r = iter.next();
			IDownLoadEventListener s = r.get();
			if (s == listener) {
				return;
			}
		}
		listeners.add(new WeakReference<IDownLoadEventListener>(listener));
	}
	
	/**
	 * Carries the long task id in Message.obj, because the int fields of Message cannot hold it.
	 */
	class MsgObject{
		public long id;
		
		public MsgObject(long id){
			this.id = id;
		}
	}
	
	/**
	 * Follows the pattern shared by every dispatch method: cleared references are pruned first,
	 * then a copy of the set is walked, so a listener that calls addListener during its callback
	 * does not disturb the iteration.
	 */
	public void dispatchonDownloadProcessingEvent(long id,int progress) {
		removeUnavailableListener();
		HashSet<WeakReference<IDownLoadEventListener>> listeners = new HashSet<WeakReference<IDownLoadEventListener>>(this.listeners);
		Iterator<WeakReference<IDownLoadEventListener>> iter = listeners.iterator();
		for (; iter.hasNext();) {
			WeakReference<IDownLoadEventListener> r = iter.next();
			IDownLoadEventListener listener = r.get();
			if (listener != null) {
				listener.onDownloadProcessing(id,progress);
			}
		}
	}
	
	
	/**
	 * Sent after the completion notification, once per MESSAGE_DOWNLOAD_COMPLETE whose task still
	 * exists.
	 */
	public void dispatchonDownloadSuccessEvent(long id) {
		removeUnavailableListener();
		HashSet<WeakReference<IDownLoadEventListener>> listeners = new HashSet<WeakReference<IDownLoadEventListener>>(this.listeners);
		Iterator<WeakReference<IDownLoadEventListener>> iter = listeners.iterator();
		for (; iter.hasNext();) {
			WeakReference<IDownLoadEventListener> r = iter.next();
			IDownLoadEventListener listener = r.get();
			if (listener != null) {
				listener.onDownloadSuccess(id);
			}
		}
	}
	
	/**
	 * Called synchronously from deleteDownloadTask on the caller's thread, not through handler.
	 */
	public void dispatchonDownloadDeletedEvent(long id) {
		removeUnavailableListener();
		HashSet<WeakReference<IDownLoadEventListener>> listeners = new HashSet<WeakReference<IDownLoadEventListener>>(this.listeners);
		Iterator<WeakReference<IDownLoadEventListener>> iter = listeners.iterator();
		for (; iter.hasNext();) {
			WeakReference<IDownLoadEventListener> r = iter.next();
			IDownLoadEventListener listener = r.get();
			if (listener != null) {
				listener.onDownloadDeleted(id);
			}
		}
	}
	
	/**
	 * Sent for every failure message, even when the task can no longer be found.
	 */
	public void dispatchononDownloadFailedEvent(long id) {
		removeUnavailableListener();
		HashSet<WeakReference<IDownLoadEventListener>> listeners = new HashSet<WeakReference<IDownLoadEventListener>>(this.listeners);
		Iterator<WeakReference<IDownLoadEventListener>> iter = listeners.iterator();
		for (; iter.hasNext();) {
			WeakReference<IDownLoadEventListener> r = iter.next();
			IDownLoadEventListener listener = r.get();
			if (listener != null) {
				listener.onDownloadFailed(id);
			}
		}
	}
	
	/**
	 * Sent before the task's notification is cancelled.
	 */
	public void dispatchononDownloadPauseEvent(long id) {
		removeUnavailableListener();
		HashSet<WeakReference<IDownLoadEventListener>> listeners = new HashSet<WeakReference<IDownLoadEventListener>>(this.listeners);
		Iterator<WeakReference<IDownLoadEventListener>> iter = listeners.iterator();
		for (; iter.hasNext();) {
			WeakReference<IDownLoadEventListener> r = iter.next();
			IDownLoadEventListener listener = r.get();
			if (listener != null) {
				listener.onDownloadPaused(id);
			}
		}
	}
	
	/**
	 * Sent after the start notification is shown and before the start is reported to the server.
	 */
	public void dispatchononDownloadStartEvent(long id) {
		removeUnavailableListener();
		HashSet<WeakReference<IDownLoadEventListener>> listeners = new HashSet<WeakReference<IDownLoadEventListener>>(this.listeners);
		Iterator<WeakReference<IDownLoadEventListener>> iter = listeners.iterator();
		for (; iter.hasNext();) {
			WeakReference<IDownLoadEventListener> r = iter.next();
			IDownLoadEventListener listener = r.get();
			if (listener != null) {
				listener.onDownloadStart(id);
			}
		}
	}
	
	/**
	 * Sent whether or not a pending notification was shown.
	 */
	public void dispatchononDownloadPendingEvent(long id) {
		removeUnavailableListener();
		HashSet<WeakReference<IDownLoadEventListener>> listeners = new HashSet<WeakReference<IDownLoadEventListener>>(this.listeners);
		Iterator<WeakReference<IDownLoadEventListener>> iter = listeners.iterator();
		for (; iter.hasNext();) {
			WeakReference<IDownLoadEventListener> r = iter.next();
			IDownLoadEventListener listener = r.get();
			if (listener != null) {
				listener.onDownloadPending(id);
			}
		}
	}
	
	/**
	 * Drops references whose listener has been garbage collected, using the iterator's remove so
	 * the set can shrink while it is walked.
	 */
	public void removeUnavailableListener() {
		for (Iterator<WeakReference<IDownLoadEventListener>> iter = listeners.iterator(); iter.hasNext();) {
			WeakReference<IDownLoadEventListener> ref = iter.next();
			IDownLoadEventListener listener = ref.get();
			if (listener == null) {
				iter.remove();
			}
		}
	}
	
	/**
	 * Clears isconnected before binding, so checks keep failing until onServiceConnected runs;
	 * BIND_AUTO_CREATE creates the service if it is not running. Without a context no bind is
	 * attempted.
	 */
	public void startService(){
		isconnected = false;
		if(mContext != null){
			Intent i = new Intent(mContext,BradaLorInternalAssistService.class);  
			mContext.bindService(i, serviceConn, Context.BIND_AUTO_CREATE); 
		}		
	}

	/**
	 * Unbinds and clears the context, so startService and statistics do nothing until initDownload
	 * is called again.
	 */
	public void releasebindService(){
		if(mContext != null){
			mContext.unbindService(serviceConn);
		}
		mContext = null;
	}
	
	private boolean connected() {
		return isconnected;
	}
	
	/**
	 * When unbound, returns false and starts a new bind. The request that asked is not queued, so
	 * the caller's action is skipped and has to be repeated after the connection is made.
	 */
	public boolean checkServiceConnectedState(){
		if (!connected() || (internalCore == null)) {
			startService();
			return false;
		}
		return true;
	}
	
	
	/**
	 * Builds one request from every destination task's toString(), comma-joined inside braces;
	 * tasks A and B give "{A,B}". With no destination tasks, no request is sent.
	 */
	private void checkOfflineDownloadUpdate(){
		List<DownloadTask> destinations = getFileDownloadManager().getDestinationDownloadTaskList();
		StringBuilder sb = new StringBuilder();
		for(DownloadTask destination:destinations){
			if(sb.toString().length()!=0){
				sb.append(",").append(destination.toString());
			}else{
				sb.append(destination.toString());
			}
		}	
		
		if(sb.toString().length() != 0){
			String url = "{"+sb.toString()+"}";
			BradaLorClient.getDestinationContrastList(url, new ResponseCallback<DestinationComparisonObject>(){
				
				@Override  
	            public void onSuccess(JSONArray json,List<DestinationComparisonObject> response) {  
	                super.onSuccess(json,response);  
	       
	                if(response !=null && response.size() !=0){
	                	for(DestinationComparisonObject deComparisonObject : response){
	                		DownloadTask task = getFileDownloadManager().findTaksByUUID(deComparisonObject.getId());
	                		if(task != null){
	                			Destination destination = task.getDestinationObject();
	                			if(destination != null){
	                				// A task is stale when the server marks it expired, or when
	                				// its counts grew past a threshold: more than 10 articles,
	                				// more than 1 plan or more than 1 POI. Stored 20 articles
	                				// against 31 gives 11 > 10 and triggers a refresh, while 30
	                				// does not; a drop in counts never does.
	                				if(deComparisonObject.isExpired() || (deComparisonObject.getArticlescount()-destination.getArticlesCount())>10 || (deComparisonObject.getPlanscount()-destination.getPlansCount())>1 || (deComparisonObject.getPoicount()-destination.getPoiCount())>1){
		                				task.setArticleCount(deComparisonObject.getArticlescount());
		                				task.setPlanCount(deComparisonObject.getPlanscount());
		                				task.setDestinationCount(deComparisonObject.getPoicount());
		                				// operateDownloadTask resets state 2 to 0, so the next
		                				// toggle re-queues the download with the new counts.
		                				task.setState(2);
		                				// The destination copy takes the same counts and is
		                				// re-serialized, so the download info matches the task
		                				// fields before updateDownloadTask receives it.
		                				destination.setArticlesCount(task.getArticleCount());
		                				destination.setPlansCount(task.getPlanCount());
		                				destination.setPoiCount(task.getDestinationCount());
		                				String download_info = GsonHelper.getGsonInstance().toJson(destination);
		                				task.setDownload_info(download_info);
		                				getFileDownloadManager().updateDownloadTask(task);
		                			}
	                			}	                			
	                		}
	                	}               	
	                }            
	            }  
	  
	            @Override  		          
	            public void onFailure(int statusCode, Throwable error) {  	               
	                // On failure only the base callback runs, and stored tasks keep their current
	                // state.
	                super.onFailure(statusCode, error);  
	            }  
			});
		}	
	}
	
	/**
	 * Deletes the cached image files listed for a task. path must end with a separator, because
	 * each file name is the image key appended directly to it.
	 */
	class DeleteRunnable implements Runnable{
		
		private String path;
		private List<ImageTask> imageTasks;
		
		public DeleteRunnable(String path,List<ImageTask> imageTasks) {
			this.path = path;
			this.imageTasks = imageTasks;
		}

		@Override
		public void run() {
			File file = null;
			String filePath = null;

			if(imageTasks != null && path != null){			
				for(ImageTask task : imageTasks){
					filePath = new StringBuilder(path).append(task.getImageKey()).toString();
					try {
						file = new File(filePath);
						// Missing files are skipped, and an error on one file is printed without
						// stopping the loop, so the remaining files are still tried.
						if(file.exists()){
							file.delete();
						}						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}			
			}		
		}
	}
	
	/**
	 * These are plain holders on the singleton: a value set here stays visible to every later
	 * getInstance() caller until it is replaced.
	 */
	private long deleteID;
	private Destination destination;
	

	public long getDeleteID() {
		return deleteID;
	}

	public void setDeleteID(long deleteID) {
		this.deleteID = deleteID;
	}

	public Destination getDestination() {
		return destination;
	}

	public void setDestination(Destination destination) {
		this.destination = destination;
	}

}
