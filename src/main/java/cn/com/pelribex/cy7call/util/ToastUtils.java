/*
 * Shows toasts through one Toast that is made against the application and reused. A new message
 * replaces the text of the current toast instead of queueing another one.
 */
package cn.com.pelribex.cy7call.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import cn.com.pelribex.cy7call.base.MyApplication;

public class ToastUtils {

	private static Toast toast;

	private static boolean enabled = true;

	@SuppressLint("StaticFieldLeak")
	private static Context context = MyApplication.getInstance();

	public static void show(CharSequence text) {
		if (!enabled) {
			return;
		}
		if (toast == null) {
			// Created on the first show, which needs MyApplication.getInstance() to be set by
			// then.
			toast = Toast.makeText(MyApplication.getInstance(), "", Toast.LENGTH_SHORT);
		}
		toast.setText(text);
		toast.show();
	}

}
