/*
 * Shows an update prompt with a close icon, an update text and a later text. Only the update text
 * calls Listener.onUpdate, and all three then dismiss the dialog. The dialog keeps the default
 * cancelable behaviour, and its window width is left as AlertDialog sets it.
 */
package com.elravan.gallerylock.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravan.gallerylock.R;

public class UpdateDialog {
    private Context context;
    private Dialog dialog;
    private View contentView;
    private Listener listener;

    private ImageView cancelButton;
    private TextView updateText;
    private TextView laterText;

    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialog != null) dialog.dismiss();
        }
    };

    /**
     * onUpdate runs before dismiss(); if no listener is set, the tap only closes the dialog.
     */
    private View.OnClickListener updateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) listener.onUpdate();
            if (dialog != null) dialog.dismiss();
        }
    };

    public UpdateDialog(Context context) {
        this.context = context;
    }


    public UpdateDialog show() {

        dialog = new AlertDialog.Builder(context).create();
        dialog.show();

        contentView = LayoutInflater.from(context).inflate(R.layout.layout_update, null);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(contentView);
        // Transparent, so only the inflated layout's own background shows around its content.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        cancelButton = (ImageView) contentView.findViewById(R.id.cancel);
        // The update and later texts are looked up by the ids praise and unlike in layout_update.
        updateText = (TextView) contentView.findViewById(R.id.praise);
        laterText = (TextView) contentView.findViewById(R.id.unlike);

        // Close and later share one handler that only dismisses and calls no listener.
        cancelButton.setOnClickListener(dismissListener);
        updateText.setOnClickListener(updateListener);
        laterText.setOnClickListener(dismissListener);

        return this;
    }

    public interface Listener {
        void onUpdate();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

}
