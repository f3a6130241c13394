/*
 * Installs itself as the process-wide handler for uncaught exceptions. For each crash it writes
 * the thread name and stack trace to a timestamped file under the app's files/crash folder, then
 * passes the crash to the handler that was installed before it. getInstance returns the one shared
 * instance, and init must run before any crash because the report needs the stored context.
 */
package org.yx.helper;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理：把异常写入 files/crash/ 下的报告，再交给原来的处理器
 */
public class CrashHelper implements Thread.UncaughtExceptionHandler {
	private static CrashHelper instance = new CrashHelper();
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHelper() {
	}

	public static CrashHelper getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 再次初始化时不把自己当作原来的处理器
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(context.getFilesDir(), "crash");
			dir.mkdirs();
			String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The report is written before the earlier handler runs, because that handler may end the
		// process.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
