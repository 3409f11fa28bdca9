/*
 * Installs a process-wide handler for uncaught exceptions that logs the thread name and full stack
 * trace, then passes the exception to whichever default handler was set before. getInstance lazily
 * creates one shared instance, and init must run before a crash for anything to be logged.
 */
package com.valredor.thermometer.crash;

import android.content.Context;

import com.valredor.thermometer.util.LogCat;

/**
 * 未捕获异常处理：记录异常后交给系统原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler mInstance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (mInstance == null) {
			mInstance = new CrashHandler();
		}
		return mInstance;
	}

	public void init(Context context) {
		// The check keeps a second init from storing this handler as its own predecessor, which
		// would make uncaughtException call itself endlessly.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogCat.e(TAG, "uncaught exception in " + thread.getName() + ": " + android.util.Log.getStackTraceString(ex));
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
