package com.elravan.gallerylock.tool.google;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elravan.gallerylock.R;
import com.elravan.gallerylock.util.DisplayUtils;

public class GuideDialog extends Dialog {

    public GuideDialog(Context context) {
        super(context);
        setupWindow();
    }

    public GuideDialog(Context context, int themeResId) {
        super(context, themeResId);
        setupWindow();
    }

    private void setupWindow() {
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Full screen width. The transparent background lets the layout draw its own shape.
        wl.width = DisplayUtils.getScreenWidth(this.getContext());
        wl.gravity = Gravity.CENTER | Gravity.CENTER_HORIZONTAL;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    TextView cancelButton;

    /**
     * Only this overload wires the cancel button. The layout must contain R.id.cancel or
     * findViewById returns null and this throws.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
