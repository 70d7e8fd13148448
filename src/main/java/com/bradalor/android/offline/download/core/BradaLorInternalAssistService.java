package com.bradalor.android.offline.download.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The local service the download agent binds to; it keeps the download queue running.
 */
public class BradaLorInternalAssistService extends Service {

	private InternalCore internalCore;
	private final MyInternalBinder binder = new MyInternalBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		// Android runs onCreate before delivering any bind, so a bound client gets a core, not
		// null.
		internalCore = new InternalCore();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class MyInternalBinder extends Binder {

		public InternalCore getInternalCore() {
			return internalCore;
		}
	}
}
