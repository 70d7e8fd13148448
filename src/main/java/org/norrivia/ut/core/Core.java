/*
 * Creates the tracking components and connects them. Each component gets this Core and reaches the
 * others through its getters. The calls must come in this order: the constructor, which stores the
 * context and app key; init(), which builds the event log, config store, settings, crash listener,
 * sync task and sender; initComponents(), which loads the native library and builds device info,
 * storage, buffers, reporter and clock; and resume(), which refreshes the report key, starts
 * syncing and marks the core started. destroy() drops most references, so init() must run again
 * before reuse.
 */
package org.norrivia.ut.core;

import android.content.Context;

import java.io.File;

import org.norrivia.ut.IBuild;
import org.norrivia.ut.android.traffic.TrafficMonitor;
import org.norrivia.ut.android.utils.Gmt8DateFormats;
import org.norrivia.ut.android.utils.StringUtils2;
import org.norrivia.ut.android.utils.TimeCorrector;
import org.norrivia.ut.device.DeviceInfo;
import org.norrivia.ut.device.DeviceInfoFactory;
import org.norrivia.ut.service.monitor.Monitor;
import org.norrivia.ut.service.sync.SyncTask;
import org.norrivia.ut.upload.RecordUploader;

public class Core {
	private String appKey = "";
	private DeviceInfo deviceInfo = null;
	private ConfigStore configStore = null;
	private TimeCorrector clock = null;
	private Gmt8DateFormats utils = null;
	private Settings2 settings = null;
	private TaskRunner taskRunner = null;
	private ReportBuilder reporter = null;
	private UploadBuffer buffer = null;
	private TraceLogger tracer = null;
	private SyncTask syncTask = null;

	private TrafficMonitor connectivity = null;

	private boolean initialized = false;

	private Context context = null;

	private EventLog eventLog = null;
	private CrashListener crashListener = null;
	private Sender sender = null;
	private Monitor monitor = null;
	private RecordUploader storage = null;
	private IBuild build = null;
	/**
	 * Set only by resume(). UploadBuffer waits for this flag before it resubmits its persisted
	 * buffer.
	 */
	private boolean started = false;
	private AppConfig appConfig = null;

	public Core(Context context, String appKey) {
		this.context = context;
		this.appKey = appKey;
	}

	/**
	 * Needs init() first, because it reads settings. Build info comes from the reflectively loaded
	 * build class, with a fixed version string when that class is unavailable. Enabled mode also
	 * logs the upload request address.
	 */
	public void logBuildInfo() {
		if (this.settings.isActive()) {
			loadBuild();
			if (this.build != null) {
				Logger.log(1, "BuildInfo", this.build.getBuildInfo());
			} else {
				Logger.log(1, "BuildInfo", "Version(2.0.0_a)");
			}
		}

		if (this.settings.isEnabled())
			Logger.log(2, "RequestUrl(Upload)", "http://udash.umengcloud.com/rest/agoo/ur");
	}

	public void init() {
		this.eventLog = new EventLog(this);

		this.build = loadBuild();

		this.configStore = new ConfigStore(this);
		// The directory is per app: for a package com.example.app on a '/' separator system it is
		// ".UTSystemConfig/com.example.app".
		this.configStore.setDirectory(".UTSystemConfig" + File.separator
				+ this.context.getPackageName());
		this.configStore.setAppKey(this.appKey);

		// Settings2 reads the package name from the context supplied by the constructor, so this
		// works before initComponents().
		this.settings = new Settings2(this);

		this.crashListener = new CrashListener(this);
		this.syncTask = new SyncTask(this);

		this.syncTask.register(this.crashListener);

		this.sender = new Sender(this);

		this.initialized = true;
	}

	/**
	 * Must follow init(), because it writes to configStore. The components built here later reach
	 * settings, sender and config store through this Core.
	 */
	public void initComponents() {
		NativeLoader nl = NativeLoader.create(this.context);
		NativeLoader.LoadStatus ls = nl.load();
		// When the native library can't be prepared or loaded, the config store is disabled, but
		// the remaining components are still created.
		if (!ls.isLoaded()) {
			this.configStore.setEnabled(false);
		}

		this.deviceInfo = DeviceInfoFactory.create(this.context);
		this.appConfig = new AppConfig(this);
		this.utils = new Gmt8DateFormats();
		this.storage = new RecordUploader(this.context);
		this.monitor = Monitor.create(this);
		this.connectivity = new TrafficMonitor();
		this.buffer = new UploadBuffer(this);
		this.tracer = new TraceLogger(this);
		this.reporter = new ReportBuilder(this);
		this.clock = new TimeCorrector(0L);
	}

	/**
	 * Needs both init() and initComponents(): refresh() uses device info, settings, config store
	 * and sender.
	 */
	public void resume() {
		this.reporter.refresh();
		// The sync task starts only when it isn't already running, so repeated resume() calls
		// don't start it twice. The crash listener is registered again after each start.
		if (!this.syncTask.isRunning()) {
			this.syncTask.start();
			this.syncTask.register(this.crashListener);
		}
		this.eventLog.flush();

		this.started = true;
	}

	/**
	 * Nulls most component references, so their getters return null. Context, appKey, clock,
	 * appConfig and the started flag are left unchanged.
	 */
	public void destroy() {
		this.eventLog = null;
		this.storage = null;
		this.monitor = null;
		this.sender = null;
		this.reporter = null;
		this.tracer = null;
		this.buffer = null;
		this.connectivity = null;
		this.deviceInfo = null;
		this.syncTask = null;
		this.crashListener = null;
		this.utils = null;
		this.taskRunner = null;
		this.settings = null;
		this.configStore = null;
		this.build = null;

		this.initialized = false;
	}

	/**
	 * Returns null when "org.norrivia.ut.Build" is absent or cannot be instantiated.
	 */
	private IBuild loadBuild() {
		if (!StringUtils2.isEmpty("org.norrivia.ut.Build")) {
			try {
				// The loaded class must implement IBuild; if it doesn't, the cast throws
				// ClassCastException, which is not caught here.
				return (IBuild) Class.forName("org.norrivia.ut.Build").newInstance();
			} catch (ClassNotFoundException e) {
			} catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
			}
		}
		return null;
	}

	public ConfigStore getConfigStore() {
		return this.configStore;
	}

	public Sender getSender() {
		return this.sender;
	}

	public UploadBuffer getBuffer() {
		return this.buffer;
	}

	public EventLog getEventLog() {
		return this.eventLog;
	}

	public CrashListener getCrashListener() {
		return this.crashListener;
	}

	public SyncTask getSyncTask() {
		return this.syncTask;
	}

	public Context getContext() {
		return this.context;
	}

	public Monitor getMonitor() {
		return this.monitor;
	}

	public DeviceInfo getDeviceInfo() {
		return this.deviceInfo;
	}

	public Settings2 getSettings() {
		return this.settings;
	}

	public TraceLogger getTracer() {
		return this.tracer;
	}

	public ReportBuilder getReporter() {
		return this.reporter;
	}

	public TimeCorrector getClock() {
		return this.clock;
	}

	public RecordUploader getStorage() {
		return this.storage;
	}

	public AppConfig getAppConfig() {
		return this.appConfig;
	}

	public boolean isStarted() {
		return this.started;
	}
}
