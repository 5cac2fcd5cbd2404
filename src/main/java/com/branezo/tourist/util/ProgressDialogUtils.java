/*
 * Shows and hides one shared progress dialog and displays short toasts.
 */
package com.branezo.tourist.util;

import android.app.Activity;
import android.widget.Toast;

import com.branezo.tourist.view.ProgressDialog;

public class ProgressDialogUtils {
	private static ProgressDialog mProgressDialog;

	/**
	 * The dialog is built once, with the Activity from the first call, and later calls reuse it
	 * whatever Activity they pass.
	 */
	public static void showUploadProgressDialog(Activity activity) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(activity);
		}
		mProgressDialog.show();
	}

	public static void dismissUploadProgressDialog() {
		// Does nothing if show was never called.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * @param context
	 * @param msg
	 * @Description add a toast to screen...
	 */
	public static void showToast(Activity context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

}
