/*
 * Untitled dialog that asks for a new album name. Pressing OK hands the typed text to an
 * AlbumNameListener; pressing Cancel just closes the dialog.
 */
package com.elravan.gallerylock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elravan.gallerylock.util.DisplayUtils;
import com.elravan.gallerylock.R;

public class CreateAlbumDialog extends Dialog {
    private TextView cancelButton;
    private TextView okButton;
    private EditText nameInput;

    private AlbumNameListener listener = null;

    public CreateAlbumDialog(@NonNull Context context, AlbumNameListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the text field receive the soft keyboard, and
        // ALWAYS_VISIBLE opens the keyboard as soon as the window gains focus.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        this.listener = listener;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Nine tenths of the screen width in integer pixels, for example 972 on a 1080-pixel
        // screen.
        lp.width = DisplayUtils.getScreenWidth(getContext()) * 9 / 10;
        getWindow().setAttributes(lp);
        nameInput = findViewById(R.id.editText);
        cancelButton = findViewById(R.id.cancel);
        okButton = findViewById(R.id.ok);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the name is passed on. The text is sent as typed, so an
                // empty or blank name reaches the listener unchanged.
                dismiss();
                if (null != listener) {
                    listener.onNameEntered(nameInput.getText().toString());
                }
            }
        });

    }

    public interface AlbumNameListener {
        public void onNameEntered(String albumName);
    }
}
