/*
 * Shows an import dialog that cannot be cancelled, in one of two states chosen in show():
 * importing, with a progress bar, status text and two cancel-style texts, or finished, with a
 * one-shot Lottie animation and a single closing text. Clicks are not handled here; each is
 * forwarded to ButtonListener as a number, and the caller decides when to call hide(). After
 * show() the caller drives the dialog through the setters and may show it again with redisplay().
 * Ads in the layout are removed when PayHelper reports the app as paid.
 */
package com.elravan.gallerylock.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.elravan.gallerylock.R;
import com.elravan.gallerylock.tool.PayHelper;

/**
 * 通用对话框，告诉用户添加即将发生，给用户提供确认或者取消
 */

public class ImportDialog implements DialogInterface.OnDismissListener {

    private Context context;
    private Dialog dialog;
    /**
     * Used only to read the default display's width when sizing the dialog.
     */
    private WindowManager windowManager;
    private TextView titleText;
    private ImageView cancelButton;
    private TextView cancelBackground;
    private TextView cancelDestroy;
    private TextView cancelEnd;
    private LottieAnimationView animationView;

    private boolean result = false;
    private boolean cancelled = false;

    private View contentView;
    private ImportCallback callback;

    private LinearLayout adContainer;

    /**
     * Receives 1 from the close icon or the background cancel text, 2 from the destroy text and 3
     * from the end text.
     */
    private ImportDialog.ButtonListener buttonListener;

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            result = false;
            if (callback != null) callback.onCancel();
            if (dialog != null) dialog.dismiss();
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            result = true;
            if (callback != null) callback.onConfirm();
            if (dialog != null) dialog.dismiss();
        }
    };

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            result = true;
            if (callback != null) callback.onRetry();
            if (dialog != null) dialog.dismiss();
        }
    };

    public interface ImportCallback {
        void onDismissed(boolean result);

        void onCancel();

        void onConfirm();

        void onRetry();
    }

    public interface ButtonListener {
        void onButtonClick(int btnNumber);
    }

    private ImageView importImage;
    private ProgressBar progressBar;
    private TextView centerText;
    private TextView tipsText;

    private FrameLayout successTop;

    /**
     * Builds nothing yet; every view field stays null until show() runs.
     */
    public ImportDialog(Context context, WindowManager windowManager) {
        this.context = context;
        this.windowManager = windowManager;
    }

    /**
     * @param importing true为正在导入，false为导入成功
     * @return this
     */
    public ImportDialog show(boolean importing, boolean isPremium, String str,
                             ImportDialog.ButtonListener listener) {

        // The click handlers set below read this field when tapped rather than capturing the
        // argument.
        this.buttonListener = listener;

        // Each call creates and shows a fresh AlertDialog and replaces this field, so hide() and
        // redisplay() act on the one from the latest call.
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();

        Window dialogWindow = dialog.getWindow();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is 80% of the default display width in pixels, truncated: a 1080-pixel display
        // gives 864. It is set after show(), once the dialog's window exists.
        lp.width = (int) (display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(lp);

        contentView = LayoutInflater.from(context).inflate(R.layout.layout_importdialog, null);

        // Replaces the AlertDialog's own content with the inflated layout; the fully transparent
        // ColorDrawable(0) leaves only the layout's own background visible.
        dialogWindow.setContentView(contentView);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));

        successTop = contentView.findViewById(R.id.success_top);
        animationView = contentView.findViewById(R.id.animation_view);
        // Plays once instead of repeating, and only starts in the finished state or through
        // showAnimation(). The image folder holds the bitmaps the JSON animation in assets refers
        // to.
        animationView.loop(false);
        animationView.setImageAssetsFolder("images/animation-w80-h80");
        animationView.setAnimation("animation-w80-h80.json");

        //Ads
        adContainer = contentView.findViewById(R.id.adContainer);

        titleText = contentView.findViewById(R.id.import_titlt);
        cancelButton = contentView.findViewById(R.id.import_cancel);
        cancelBackground = contentView.findViewById(R.id.import_cancel_background);
        cancelDestroy = contentView.findViewById(R.id.import_cancel_destory);
        cancelEnd = contentView.findViewById(R.id.import_cancel_end);

        importImage = contentView.findViewById(R.id.import_tu);
        progressBar = contentView.findViewById(R.id.import_pro);
        centerText = contentView.findViewById(R.id.import_center_text);
        tipsText = contentView.findViewById(R.id.import_tips);




        //Handle Cancel Button / Background Click
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // None of these handlers dismisses the dialog; the number alone tells the listener
                // which control was tapped, and a tap does nothing when no listener was given.
                if (buttonListener != null) {
                    buttonListener.onButtonClick(1);
                }
            }
        });

        // Shares number 1 with the close icon, so the listener cannot tell the two apart.
        cancelBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onButtonClick(1);
                }
            }
        });

        cancelDestroy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onButtonClick(2);
                }
            }
        });

        cancelEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onButtonClick(3);
                }
            }
        });

        // listener
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // With both false, neither the back key nor a touch outside closes the dialog; it stays
        // until code dismisses it, for example through hide().
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        //Set Tips
        setTips(context.getString(R.string.tips) + "\n" + context.getString(R.string.clicksidebarto) + "\n" + context.getString(R.string.incaseyourphotos));
        // The tips text is three string resources joined by newlines, shown in colour A16 at size
        // 10, which TextView.setTextSize reads as scaled pixels.
        setTipsColor(context.getResources().getColor(R.color.A16));
        setTipsSize(10);


        //调整ui
        if (importing) {
            //是否导入文件的时候
            if (isPremium) {
                // In the importing state the premium branch differs from the other only here: the
                // ad views are removed when PayHelper.isPaid returns true.
                if (PayHelper.isPaid(context)) {
                    adContainer.removeAllViews();
                }
                // Importing state: title, progress bar and centre text shown; the background and
                // destroy texts (numbers 1 and 2) shown, while the close icon and the end text are
                // hidden.
                successTop.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(context.getString(R.string.shareImporting));
                cancelButton.setVisibility(View.GONE);
                cancelBackground.setVisibility(View.VISIBLE);
                cancelDestroy.setVisibility(View.VISIBLE);
                cancelEnd.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                centerText.setVisibility(View.VISIBLE);
            } else {
                successTop.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(context.getString(R.string.shareImporting));
                cancelButton.setVisibility(View.GONE);
                cancelBackground.setVisibility(View.VISIBLE);
                cancelDestroy.setVisibility(View.VISIBLE);
                cancelEnd.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                centerText.setVisibility(View.VISIBLE);
            }
        } else {
            //是否导入成功的时候
            if (isPremium) {
                // As in the importing state, the premium path only adds this ad removal for paid
                // users.
                if (PayHelper.isPaid(context)) {
                    adContainer.removeAllViews();
                }
                // Finished state: the end text (number 3) is the only control left visible, the
                // progress bar and centre text are hidden, and the success animation plays once.
                titleText.setVisibility(View.VISIBLE);
                successTop.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                cancelBackground.setVisibility(View.GONE);
                cancelDestroy.setVisibility(View.GONE);
                cancelEnd.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                animationView.playAnimation();
                centerText.setVisibility(View.GONE);
            } else {
                titleText.setVisibility(View.VISIBLE);
                successTop.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                cancelBackground.setVisibility(View.GONE);
                cancelDestroy.setVisibility(View.GONE);
                cancelEnd.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                animationView.playAnimation();
                centerText.setVisibility(View.GONE);
            }
        }

        return this;
    }

    /**
     * Removes ads only once show() has created the container and PayHelper.isPaid is true.
     */
    public void clearAds(String str) {
        if (adContainer != null) {
            if (PayHelper.isPaid(context)) {
                adContainer.removeAllViews();
            }
        }
    }

    /**
     * Like the other setters, this does nothing before show(), since the views are null until
     * then; it also forces the title visible.
     */
    public void setTitle(String title){
        if (titleText != null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
    }

    /**
     * Visibility is forced on first so the animation shows even if it was hidden; with loop(false)
     * it plays a single time.
     */
    public void showAnimation(){
        if (animationView != null) {
            animationView.setVisibility(View.VISIBLE);
            animationView.playAnimation();
        }
    }

    public void setCenterText(String str){
        if (centerText != null) {
            centerText.setText(str);
        }
    }

    public void setImportImageVisible(boolean visible) {
        if (importImage != null) {
            if (visible) {
                importImage.setVisibility(View.VISIBLE);
            } else {
                importImage.setVisibility(View.GONE);
            }
        }
    }

    public void setTips(String str) {
        if (tipsText != null) {
            tipsText.setText(str);
        }
    }

    public void setTipsColor(int color) {
        if (tipsText != null) {
            tipsText.setTextColor(color);
        }
    }

    public void setTipsSize(int size) {
        if (tipsText != null) {
            tipsText.setTextSize(size);
        }
    }

    /**
     * ProgressBar clamps values outside its range, so they show as an empty or full bar.
     */
    public void setProgress(int num){
        if (progressBar != null) {
            progressBar.setProgress(num);
        }
    }

    /**
     * These visibility setters use GONE rather than INVISIBLE, so a hidden view also gives up its
     * space in the layout.
     */
    public void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            if (visible) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public void setSuccessTopVisible(boolean visible) {
        if (successTop != null) {
            if (visible) {
                successTop.setVisibility(View.VISIBLE);
            } else {
                successTop.setVisibility(View.GONE);
            }
        }
    }

    public void setCenterTextVisible(boolean visible) {
        if (centerText != null) {
            if (visible) {
                centerText.setVisibility(View.VISIBLE);
            } else {
                centerText.setVisibility(View.GONE);
            }
        }
    }

    public void setCancelVisible(boolean visible) {
        if (cancelButton != null) {
            if (visible) {
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.GONE);
            }
        }
    }

    public void setCancelBackgroundVisible(boolean visible) {
        if (cancelBackground != null) {
            if (visible) {
                cancelBackground.setVisibility(View.VISIBLE);
            } else {
                cancelBackground.setVisibility(View.GONE);
            }
        }
    }

    public void setCancelDestroyVisible(boolean visible) {
        if (cancelDestroy != null) {
            if (visible) {
                cancelDestroy.setVisibility(View.VISIBLE);
            } else {
                cancelDestroy.setVisibility(View.GONE);
            }
        }
    }

    public void setCancelEndVisible(boolean visible) {
        if (cancelEnd != null) {
            if (visible) {
                cancelEnd.setVisibility(View.VISIBLE);
            } else {
                cancelEnd.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dismisses without dropping the Dialog reference, so redisplay() can show it again; the log
     * line is written on every call that finds a dialog.
     */
    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
            Log.e("---------", "ImportImages_setDialogDissmiss");
        }
    }

    /**
     * Shows the same Dialog object again, so its views keep whatever state the setters last gave
     * them.
     */
    public void redisplay() {
        if (dialog != null) {
            dialog.show();
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        if (callback != null) {
            callback.onDismissed(result);
        }
        Log.e("onDismiss", " ondismiss");
    }




}
