/*
 * Builds two simple alert dialogs from static helpers. One is a recovery notice that cannot be
 * cancelled and reports its only button through ConfirmListener. The other is a message box whose
 * one button just closes it.
 */
package com.elravan.gallerylock.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.elravan.gallerylock.R;

/**
 * 常用提醒dialog
 */

public class AlertDialogs {

    /**
     * Static and never reset here, so the recovery dialog appears at most once per process.
     */
    private static boolean recoveryShown = false;

    public interface ConfirmListener {
        void onConfirm();
    }

    public static void showRecoveryDialog(Context context, final ConfirmListener listener) {
        if (recoveryShown) return;
        recoveryShown= true;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false)
                .setMessage(R.string.recoveryYet)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onConfirm();
                    }
                });

        builder.create().show();
    }

    public static void showMessage(Context context, String message) {
        try {
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setNegativeButton(R.string.sure, null)
                    .create().show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

    }
}
