/*
 * Registers itself as the process-wide default handler for uncaught exceptions and keeps the
 * previous default. On a crash it logs the throwable, shows a notice dialog on a new looper
 * thread, waits three seconds and calls Utils.exit. init needs a usable Context before any crash
 * so the dialog can be built.
 */
package com.branezo.tourist.util;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.branezo.tourist.view.ContentDialog;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并弹出提示对话框.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{

	private static CrashHandler handler;// CrashHandler实例
	private Context context;// 程序的Context对象
	private Thread.UncaughtExceptionHandler sDefaultHandler;// 系统默认的UncaughtException处理类
	private ContentDialog dialog;

	/**
	 * 获取CrashHandler实例 ,单例模式
	 */
	public static CrashHandler getInstance()
	{
		if (handler == null) handler = new CrashHandler();
		return handler;
	}

	public void init(Context con)
	{
		context = con;
		// Saved before being replaced so uncaughtException can hand over to it.
		sDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable)
	{
		LogUtil.i("异常捕获 -------程序异常" + throwable.toString());

		// 如果未处理且存在系统默认Handler，则交给系统处理
		if (!handleException(throwable) && sDefaultHandler != null)
		{
			// 系统默认的Handler
			sDefaultHandler.uncaughtException(thread, throwable);
		}
		else
		{
			// 睡眠一段时间
			try
			{
				// handleException returns true for any non-null throwable, so this branch is the
				// usual path. The 3000 ms sleep gives the dialog thread time to show the notice
				// before Utils.exit runs.
				Thread.sleep(3000);
			} catch (InterruptedException e)
			{
				LogUtil.e("uncaughtException() InterruptedException:" + e);
			}
			// 程序退出
			Utils.exit();
		}
	}

	/**
	 * handleException自定义异常处理:弹出提示对话框. 若处理了该异常信息返回true;否则返回false.
	 */
	private boolean handleException(final Throwable throwable)
	{
		if (throwable == null)
		{
			return false;
		}
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Looper.prepare and Looper.loop give this new thread a message queue, which the
				// dialog needs; loop keeps the thread running until the process ends.
				Looper.prepare();
				dialog = new ContentDialog(context, listener, "温馨提示", "不好意思，程序出现问题，我们将尽快处理,感谢您的使用。", false);
				dialog.show();
				Looper.loop();
			}
		}).start();
		return true;
	}

	/**
	 * Button listener for the dialog: it calls Utils.exit and then kills this process.
	 */
	private View.OnClickListener listener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			Utils.exit();
			android.os.Process.killProcess(android.os.Process.myPid());
			dialog.dismiss();
		}
	};

}
