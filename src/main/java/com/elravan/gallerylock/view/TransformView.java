/*
 * Hosts a looping Lottie animation, loaded from decrypt.json with images from images/crypt at
 * scale 0.2, that plays while the view is attached and stops on detach.
 */
package com.elravan.gallerylock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.elravan.gallerylock.R;

public class TransformView extends RelativeLayout {

    private LottieAnimationView lottieView;

    public TransformView(Context context) {
        super(context);
    }

    public TransformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransformView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Setup happens once after inflation; the layout must contain lottieUnlock, since it is used
     * without a null check.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        lottieView = (LottieAnimationView)findViewById(R.id.lottieUnlock);
        lottieView.setImageAssetsFolder("images/crypt");
        lottieView.setAnimation("decrypt.json");
        lottieView.setScale(0.2f);
        lottieView.loop(true);



    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            // Playback is tied to attachment. The reference is nulled on detach and found again
            // here, so the animation plays on every attach.
            lottieView = (LottieAnimationView)findViewById(R.id.lottieUnlock);
            lottieView.playAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling stops the looped playback when the view leaves the window; onAttachedToWindow
     * starts it again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(lottieView != null) {
            lottieView.cancelAnimation();
            lottieView = null;
        }
    }
}
