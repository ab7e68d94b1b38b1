/*
 * showDialog builds an AlertDialog and shows it at once, sending button clicks to the listener. A
 * null listener is allowed, and the buttons then only close the dialog.
 */
package com.synoro.qwizard.android.core.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message dialog with an OK button and, if asked, a Cancel button
 */
public class DialogConfirmation {

    public static void showDialog(Context ctx, String title, String message, String okLabel,
            String cancelLabel, boolean cancelable, boolean isShowNegativeBtn,
            final IDialogOnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);
        builder.setMessage(message);
        // With cancelable true, back or an outside tap closes the dialog without calling either
        // listener method.
        builder.setCancelable(cancelable);
        builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Guarded because callers may pass no listener.
                if (listener != null) listener.onPositiveClick();
            }
        });
        // When false, cancelLabel is ignored and the dialog has only the OK button.
        if (isShowNegativeBtn) {
            builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) listener.onNegativeClick();
                }
            });
        }
        builder.show();
    }

    /**
     * Callers need to implement only onPositiveClick.
     */
    public interface IDialogOnClickListener {
        void onPositiveClick();

        /** Optional: the Cancel button only closes the dialog unless overridden */
        default void onNegativeClick() {
        }
    }
}
