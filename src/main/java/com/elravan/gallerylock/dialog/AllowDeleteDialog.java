/*
 * Shows a centered confirmation dialog for deleting one media item and reports the choice through
 * a DeleteResultListener. The class is a plain wrapper, not a Dialog. show creates an AlertDialog
 * and replaces its window content with a custom layout holding the item's thumbnail and two text
 * buttons. It stores the created views in public fields, which stay null until show runs.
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
import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.tool.media.ThumbnailLoader;
import com.elravan.gallerylock.util.DisplayUtils;

public class AllowDeleteDialog implements DialogInterface.OnDismissListener {
    public Dialog dialog;
    public AllowDeleteListener listener;
    public View contentView;
    public ImageView imageView;
    public TextView rightText;
    public TextView leftText;
    public Context context;

    public AllowDeleteDialog(Context context) {
        this.context = context;
    }

    private View.OnClickListener alwaysAllowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != listener) {
                listener.onAlwaysAllow();
            }
            if (null != dialog)
                dialog.dismiss();
        }
    };

    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != dialog)
                dialog.dismiss();
        }
    };
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    private View.OnClickListener denyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != listener) {
                listener.onDeny();
            }
            if (null != dialog)
                dialog.dismiss();
        }
    };
    private View.OnClickListener allowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != listener) {
                listener.onAllow();
            }
            if (null != dialog) {
                dialog.dismiss();
            }
        }
    };

    public AllowDeleteDialog show(MediaItem item, DeleteResultListener resultListener) {
        // The dialog is shown before its window is configured, so the custom content replaces the
        // default AlertDialog content right after it appears.
        this.dialog = new AlertDialog.Builder(context).create();
        this.dialog.show();
        Window window = this.dialog.getWindow();
        this.contentView = LayoutInflater.from(context).inflate(R.layout.allow_delete_photo, null);
        WindowManager.LayoutParams p = window.getAttributes();
        // Takes 80 percent of the screen width, truncated: a 1080-pixel-wide screen gives 864.
        p.width = (int) (DisplayUtils.getScreenWidth(context) * 0.8);
        p.gravity = Gravity.CENTER;
        window.setAttributes(p);
        window.setContentView(contentView);
        // A transparent window background leaves only the inflated layout's own shapes visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.imageView = contentView.findViewById(R.id.allow_image);
        // Videos use the video thumbnail loader and everything else uses the default one; both
        // read item.path.
        if (item.isVideo) {
            ThumbnailLoader.loadVideoThumbnail(context, item.path, imageView);
        } else {
            ThumbnailLoader.loadDefaultThumbnail(context, item.path, imageView);
        }
        this.leftText = contentView.findViewById(R.id.allow_left_text);
        this.rightText = contentView.findViewById(R.id.allow_right_text);
        rightText.setOnClickListener(cancelListener);
        // The left text means no: the listener gets false before the dialog closes. With a null
        // listener, the tap only closes the dialog.
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultListener != null) {
                    resultListener.onResult(false);
                }
                if (null != dialog)
                    dialog.dismiss();
            }
        });
        // This listener replaces the one set just above, so the right text closes the dialog first
        // and then reports true.
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialog)
                    dialog.dismiss();
                if (resultListener != null) {
                    resultListener.onResult(true);
                }
            }
        });
        // Touches outside no longer close the dialog, but the back key can still cancel it. In
        // that case no result is reported.
        this.dialog.setCanceledOnTouchOutside(false);
        return this;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        if (null != listener) {
        }
    }


    public interface AllowDeleteListener {
        public void onAllow();

        public void onDeny();

        public void onAlwaysAllow();
    }


    /**
     * onResult receives true from the right text and false from the left. It is not called when
     * the dialog is cancelled.
     */
    public interface DeleteResultListener {
        public void onResult(Boolean confirm);
    }
}
