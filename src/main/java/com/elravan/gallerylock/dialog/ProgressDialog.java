/*
 * Progress dialog that cannot be cancelled. Its bar and message are updated through null-guarded
 * setters once setContentView has looked up their views.
 */
package com.elravan.gallerylock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elravan.gallerylock.R;

public class ProgressDialog extends Dialog {
    private ProgressBar progressBar;

    private TextView progressText;

    public ProgressDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public ProgressDialog(@NonNull Context context, int themeResId) {
        // This constructor does not call init, so the window keeps its default background and the
        // dialog stays cancelable.
        super(context, themeResId);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        progressText = findViewById(R.id.progressTxt);
        progressBar = findViewById(R.id.progressBar);
    }

    public void init() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither the back key nor an outside touch closes the dialog, so the owner has to dismiss
        // it in code.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setMaxProgress(int max) {
        if (null != progressBar) {
            progressBar.setMax(max);
        }
    }

    public void setProgress(int progress) {

        if (null != progressBar) {
            progressBar.setProgress(progress);
        }
    }

    public void setProgressText(String message) {
        // Null or empty messages are ignored, and the previous text stays on screen.
        if (null != progressText && !TextUtils.isEmpty(message)) {
            progressText.setText(message);
        }
    }
}
