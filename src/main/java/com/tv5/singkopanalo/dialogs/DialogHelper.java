/*
 * Shows confirmation dialogs titled with the app name and labelled with the app's OK and Cancel
 * strings, passing isShowNegativeBtn and the listener straight through to
 * DialogConfirmation.showDialog; the two overloads differ only in where the message comes from.
 */
package com.tv5.singkopanalo.dialogs;

import android.content.Context;

import com.synoro.qwizard.android.core.views.DialogConfirmation;
import com.tv5.singkopanalo.R;

/**
 * Helper class for regular dialogs
 * 
 */
public class DialogHelper {	
	
	/**
	 * The message text is looked up from the type through MessageResource, so only the types
	 * listed there can be shown this way.
	 */
	public static void showDlg(Context ctx, MessageResource.Type type,
			boolean isShowNegativeBtn, DialogConfirmation.IDialogOnClickListener listener) {
		DialogConfirmation.showDialog(ctx, ctx.getString(R.string.app_name),
				MessageResource.getResourceDlgMessage(ctx.getResources(), type),
				ctx.getString(R.string.dialogconfirmation_ok),
				ctx.getString(R.string.dialogconfirmation_cancel), true,
				isShowNegativeBtn, listener);
	}
	
	/**
	 * Shows the given text as is, for messages not covered by a MessageResource type, such as text
	 * supplied by a server response.
	 */
	public static void showDlg(Context ctx, String message,
			boolean isShowNegativeBtn,
			DialogConfirmation.IDialogOnClickListener listener) {
		DialogConfirmation.showDialog(ctx, ctx.getString(R.string.app_name),
				message,
				ctx.getString(R.string.dialogconfirmation_ok),
				ctx.getString(R.string.dialogconfirmation_cancel), true,
				isShowNegativeBtn, listener);
	}
}
