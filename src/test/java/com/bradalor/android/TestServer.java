package com.bradalor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.android.offline.download.core.BradaLorInternalAssistService;
import com.bradalor.android.server.ApiServer;
import com.bradalor.android.server.VerifyHandler;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The stand-in server for a run of tests, and the waiting and reading that tests and Start share.
 * The clients read their address once, when their class loads, so the server is started once
 * (call start() from a @BeforeClass, before the Application is created) and each test loads its
 * own data into it.
 */
public final class TestServer {

	private static ApiServer server;

	public static ApiServer start() {
		// storage is mounted, as on a phone: the download agent reads it once, when it is made
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (server == null) {
			try {
				server = new ApiServer("");
				server.start();
				HttpServer verify = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				verify.createContext("/verify/", new VerifyHandler());
				verify.start();
				System.setProperty("bradalor.verify", "http://127.0.0.1:" + verify.getAddress().getPort() + "/verify/");
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("bradalor.api", server.url() + "api/");
			System.setProperty("bradalor.wiki", server.url() + "wiki/");
		}
		return server;
	}

	/** Starts the server if needed and puts the given data in it. */
	public static ApiServer serve(String dataJson) {
		start().load(dataJson);
		return server;
	}

	/**
	 * What the phone gives the app besides the server: external storage mounted, and the app's own
	 * download service connected when the app binds it (Robolectric connects a binding only to a
	 * service registered for it). Call it in a @Before of every test whose code makes
	 * CYJDownloadAgent (BradaLorClient's cached GETs, the download buttons): the agent binds when
	 * asked whether it is connected, and reads the storage state once, when it is made.
	 */
	public static void bindServices() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		IBinder binder = Robolectric.setupService(BradaLorInternalAssistService.class).onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BradaLorInternalAssistService.class), binder);
	}

	/**
	 * Runs the main looper until the app's requests have been answered and delivered: nothing new
	 * for 25 rounds of 20 ms, at most ten seconds. The looper's clock moves on as the waiting does,
	 * so posts delayed by the app run in that time too. Quiet is counted in rounds, not in time, so
	 * a pause of the whole JVM doesn't count as quiet.
	 */
	public static void settle() {
		long end = System.currentTimeMillis() + 10000;
		int quietRounds = 0;
		int seen = -1;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			int count = server == null ? 0 : server.requests().size();
			if (count != seen || !shadowOf(Looper.getMainLooper()).isIdle() || clientBusy()) {
				seen = count;
				quietRounds = 0;
			} else if (++quietRounds > 25) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Settles until the condition holds, ten seconds at most: for answers that come after a quiet moment. */
	public static boolean settleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		settle();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			settle();
		}
		return condition.getAsBoolean();
	}

	/**
	 * True while an HTTP client thread is sending, reading or handing over an answer: a pool's
	 * request thread, or the thread that a JSON handler starts to parse the answer.
	 */
	private static boolean clientBusy() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith("com.loopj.android.http.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Scrolls the list to its last row and lets it stop there, as a user reaching the end does. */
	public static void scrollToTheEnd(PullToRefreshListView list) {
		ListView listView = list.getRefreshableView();
		listView.setSelection(listView.getCount() - 1);
		listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		listView.layout(0, 0, 480, 800);
		list.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The texts that the views under root show, one a line, in the order they are laid out. */
	public static String texts(View root) {
		StringBuilder out = new StringBuilder();
		collect(root, out);
		return out.toString();
	}

	/** The first TextView below view that shows exactly text, or null. */
	public static View find(View view, String text) {
		return find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	/** The first view below view, itself included, that matches, or null. */
	public static View find(View view, Predicate<View> matches) {
		if (matches.test(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), matches);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void collect(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.append(text.toString().trim()).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
