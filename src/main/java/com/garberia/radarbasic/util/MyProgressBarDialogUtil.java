package com.garberia.radarbasic.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * The one progress dialog of a set-up run: shown with a message, its message changed as the steps
 * go on, then dismissed, with or without a last message as a toast.
 */
public class MyProgressBarDialogUtil {

	private static ProgressDialog dialog;

	public static void show(Context context, int resId) {
		dismiss();
		dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setMessage(context.getString(resId));
		dialog.show();
	}

	public static void setMsg(int resId) {
		if (dialog != null) {
			dialog.setMessage(dialog.getContext().getString(resId));
		}
	}

	public static void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public static void dismiss2Msg(int resId) {
		if (dialog != null) {
			Toast.makeText(dialog.getContext(), resId, Toast.LENGTH_LONG).show();
		}
		dismiss();
	}
}
