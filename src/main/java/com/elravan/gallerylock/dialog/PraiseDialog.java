/*
 * Shows a rating prompt with a close icon and two choices. Each control calls its matching
 * Callback method and then dismisses the dialog. This class registers itself as the dismiss
 * listener, so every dismissal ends with onDismissed receiving the result flag. That includes the
 * back key, since the dialog stays cancelable. The flag is false after the close icon and true
 * after either choice.
 */
package com.elravan.gallerylock.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravan.gallerylock.R;
import com.elravan.gallerylock.util.DisplayUtils;

public class PraiseDialog implements DialogInterface.OnDismissListener {
    private Context context;
    private Dialog dialog;
    private View contentView;
    private Callback listener;

    private ImageView cancelButton;
    private TextView unlikeText;
    private TextView praiseText;

    /**
     * Starts false, so a first dismissal with no tap, such as the back key, reports false; it is
     * not reset when show() is called again.
     */
    private boolean result = false;

    public interface Callback {
        void onCancel();
        void onUnlike();
        void onPraise();
        void onDismissed(boolean result);
    }

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            result = false;
            if (listener != null) listener.onCancel();
            if (dialog != null) dialog.dismiss();
        }
    };

    private View.OnClickListener unlikeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike counts as an answer just as praise does, so both set true; the Callback
            // method runs before dismiss() leads to onDismissed.
            result = true;
            if (listener != null) listener.onUnlike();
            if (dialog != null) dialog.dismiss();
        }
    };

    private View.OnClickListener praiseListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            result = true;
            if (listener != null) listener.onPraise();
            if (dialog != null) dialog.dismiss();
        }
    };

    public PraiseDialog(Context context) {
        this.context = context;
    }


    public PraiseDialog show() {
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window dialogWindow = dialog.getWindow();

        contentView = LayoutInflater.from(context).inflate(R.layout.layout_praise, null);
        // lp is the window's current attribute object; 80% of a 1080-pixel screen width gives 864.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int)(DisplayUtils.getScreenWidth(context) * 0.8);
        lp.gravity = Gravity.CENTER;

        dialogWindow.setContentView(contentView);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        cancelButton = (ImageView) contentView.findViewById(R.id.cancel);
        unlikeText = (TextView) contentView.findViewById(R.id.unlike);
        praiseText = (TextView) contentView.findViewById(R.id.praise);

        cancelButton.setOnClickListener(cancelListener);
        unlikeText.setOnClickListener(unlikeListener);
        praiseText.setOnClickListener(praiseListener);
        // Registers this object, so onDismiss below runs after each button's own callback and also
        // when the dialog is cancelled.
        dialog.setOnDismissListener(this);

        return this;
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismissed(result);
        }
    }
}
