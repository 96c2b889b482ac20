/*
 * Untitled dialog that takes a redemption code in a text field, with the keyboard shown. The play
 * button closes the dialog and passes the code to a RedeemListener; cancel only closes it.
 */
package com.elravan.gallerylock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.elravan.gallerylock.util.DisplayUtils;
import com.elravan.gallerylock.R;

public class RedemptionDialog extends Dialog implements View.OnClickListener {
    private EditText codeInput;
    private RedeemListener listener = null;

    public RedemptionDialog(Context context, RedeemListener listener) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the code field use the soft keyboard, and
        // ALWAYS_VISIBLE opens the keyboard once the window has focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        this.listener = listener;
    }

    private Context context;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Integer width of nine tenths of the screen, for example 972 pixels on a 1080-pixel
        // screen.
        lp.width = (DisplayUtils.getScreenWidth(context) * 9) / 10;
        getWindow().setAttributes(lp);
        codeInput = findViewById(R.id.editText);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.play).setOnClickListener(this);
    }

    public interface RedeemListener {
        public void onRedeem(String code);
    }

    @Override
    public void onClick(View v) {
        // One handler serves both buttons, telling them apart by view id. The dialog is dismissed
        // before the listener runs, and the listener gets null if no content has been set.
        switch (v.getId()) {
            case R.id.cancel:
                this.dismiss();
                break;
            case R.id.play:
                dismiss();
                if (null != this.listener) {
                    listener.onRedeem(codeInput == null ? null : codeInput.getText().toString());
                }
                break;
        }
    }
}
