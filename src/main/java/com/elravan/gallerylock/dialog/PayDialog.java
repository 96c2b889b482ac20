/*
 * Shows a payment prompt 90% of the screen wide with a cancel text that only closes it and a pay
 * text that notifies Listener and then closes it. setListener may be called before or after
 * show(), since the pay handler reads the field on each tap.
 */
package com.elravan.gallerylock.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elravan.gallerylock.R;
import com.elravan.gallerylock.util.DisplayUtils;

public class PayDialog {
    private Context context;
    private Dialog dialog;
    private View payView;
    private TextView cancelText;
    private TextView payText;
    private Listener listener;

    private View.OnClickListener dismissListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if (dialog != null) dialog.dismiss();
        }
    };

    /**
     * The listener is called before dismiss(); with no listener set, the tap just closes the
     * dialog.
     */
    private View.OnClickListener payListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) listener.onPay();
            if (dialog != null) dialog.dismiss();
        }
    };


    public PayDialog(Context context) {
        this.context = context;
    }


    public PayDialog show() {
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();

        payView = LayoutInflater.from(context).inflate(R.layout.layout_pay_dialog, null);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Truncated to int: a screen width of 1080 pixels from DisplayUtils gives 972.
        lp.width = (int)(DisplayUtils.getScreenWidth(context) * 0.9);
        lp.gravity = Gravity.CENTER;

        window.setContentView(payView, lp);
        // Transparent, so only the inflated layout's own drawing shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        cancelText = (TextView)payView.findViewById(R.id.cancel);
        payText = (TextView)payView.findViewById(R.id.pay);

        // Cancel dismisses without calling the listener.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        payText.setOnClickListener(payListener);
        return this;
    }

    public interface Listener {
        public void onPay();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
