/*
 * Shows the given text briefly as a short-duration toast on the context.
 */
package com.synoro.qwizard.android.core.utils.view;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showShortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
