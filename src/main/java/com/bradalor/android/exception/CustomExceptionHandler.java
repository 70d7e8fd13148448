package com.bradalor.android.exception;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to crash.log in the app's files, then hands it
 * to the handler that was there before.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final CustomExceptionHandler INSTANCE = new CustomExceptionHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private File mLogFile;

	public static CustomExceptionHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mLogFile = new File(context.getFilesDir(), "crash.log");
		// init may run more than once; without this check the handler would store itself as
		// mDefaultHandler and call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Appends, so earlier crashes stay in the file.
			PrintWriter writer = new PrintWriter(new FileWriter(mLogFile, true));
			writer.println(System.currentTimeMillis() + " " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (IOException e) {
			Log.w("CustomExceptionHandler", "crash log not written", e);
		}
		// The previous handler is called after the write, since it may end the process.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
