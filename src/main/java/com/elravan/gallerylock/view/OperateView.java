/*
 * A floating action menu: tapping the main button fans up to three item layouts out along a
 * quarter circle, grows an overlay image behind them and turns the button 45°. A second tap, an
 * overlay tap or an item tap plays the reverse. onFinishInflate finds the child views and wires
 * every click. menuOpen decides whether a button tap expands or collapses, and expandMenu and
 * collapseMenu each cancel the other's set before building their own. Item taps collapse the menu,
 * then call the registered listener, while hide and show scale the whole view to or from the main
 * button's center.
 */
package com.elravan.gallerylock.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravan.gallerylock.util.DisplayUtils;
import com.elravan.gallerylock.R;
import com.elravan.gallerylock.util.AppUtils;

public class OperateView extends FrameLayout{

    /**
     * Callbacks for the three menu items; each runs after cancelOperateView, and only when a
     * listener has been set.
     */
    public interface OnOperateClickListener {

        void onAddAlbum();

        void onTakeNewPhoto();

        void onAddSystemPicture();


    }

    /**
     * Null until setOnButtonClickEventListener is called; item taps then collapse the menu but
     * notify nobody.
     */
    private OnOperateClickListener clickListener = null;

    //菜单是否已展开
    private boolean menuOpen = false;
    //是否显示添加相册
    private boolean showAddAlbum = true;
    //半径
    private int menuRadius = 64;

    //展开菜单动画
    private AnimatorSet expandAnimator;
    //关闭菜单动画
    private AnimatorSet collapseAnimator;

    /**
     * Scale-up set for show(); rebuilt on each call and cancelled when hide() starts.
     */
    private AnimatorSet showAnimator = null;
    /**
     * Scale-down set for hide(); null until the first hide, and cancelled when show() starts.
     */
    private AnimatorSet hideAnimator = null;

    public static final float COS = 0.87f;
    public static final float COS_45 = 0.81f;
    public static final float SIN = 0.5f;
    public static final float SIN_45 = 0.57f;

    //外部点击
    private ImageView scaleImage;

    //菜单项
    private LinearLayout photoLayout;
    private LinearLayout cameraLayout;
    private LinearLayout albumLayout;
    //展开按钮
    private ImageView operateButton;


    public OperateView(Context context) {
        super(context);
    }

    public OperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OperateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Read on every expand and collapse rather than stored per opening, so changing it while the
     * menu is open makes the collapse animate a different set of views than the expand did.
     */
    public void setIsShouldShowAddAlbum(boolean show){
        showAddAlbum = show;
    }

    public void setOnButtonClickEventListener(OnOperateClickListener l) {
        clickListener = l;
    }

    /**
     * Runs once the layout's children exist. All five ids must be present, since
     * bindClickListeners calls setOnClickListener on each without a null check. The pixel value
     * for 144 dp then replaces the field's default of 64 and sets how far the items travel; for
     * example, a 288 px radius moves the photo item 288 px left.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //外部点击
        scaleImage = (ImageView)findViewById(R.id.scaleImage);
        //菜单项
        photoLayout= (LinearLayout)findViewById(R.id.layoutPhoto);
        cameraLayout= (LinearLayout)findViewById(R.id.layoutCamera);
        albumLayout= (LinearLayout)findViewById(R.id.layoutAlbum);
        //展开按钮
        operateButton = (ImageView)findViewById(R.id.operateBtn);

        bindClickListeners();

        //动画  px个像素
        menuRadius = DisplayUtils.dpToPx(getContext(), 144.0f);
    }


    /**
     * 取消操作界面
     */
    public void cancelOperateView() {
        // Only an open menu is collapsed, so overlapping triggers such as an overlay tap and an
        // item tap start at most one collapse.
        if (menuOpen) {
            menuOpen = false;
            //关闭
            collapseMenu();

        }
    }

    /**
     * Shown instead of opening the menu while AppUtils reports a running task; the dialog's sure
     * button only dismisses it.
     */
    private void showWaitDialog(){

        // 创建构建器
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // 获得布局
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pleasewait, null);
        // 为id设置事件监听


        final TextView sureButton = (TextView) view.findViewById(R.id.newimages_sure);
        final Dialog dialog=builder.create();
        dialog.show();
        // The content view is set after show(). AlertDialog installs its own content while it is
        // first shown, so a view set earlier would be overwritten; the inflated layout then fills
        // the window, centered.
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        sureButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * menuOpen is flipped before the expand animation begins, so a second tap during the 200 ms
     * expand already collapses the menu.
     */
    private void bindClickListeners(){
        // Scaled up 2000-fold while the menu is open, the overlay catches taps around the items
        // and closes the menu.
        scaleImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelOperateView();
            }
        });

        operateButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(menuOpen){
                    cancelOperateView();
                }else{
                    Log.e("OperateView", "打开菜单");
                    // While a task runs, menuOpen stays false, so the next tap on the button tries to
                    // open the menu again.
                    if (AppUtils.isTaskRunning()) {


                        showWaitDialog();
                    }

                    else
                    {
                        menuOpen = true;
                        expandMenu();
                    }
                }
            }
        });

        /**
         * 添加系统相册照片
         */
        photoLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu collapses before the listener runs, so the callback sees a closed menu.
                cancelOperateView();
                if(clickListener != null){
                    clickListener.onAddSystemPicture();
                }
            }
        });

        /**
         * 拍摄新照片
         */
        cameraLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelOperateView();
                if(clickListener != null){
                    clickListener.onTakeNewPhoto();
                }
            }
        });

        /**
         * 添加相册
         */
        albumLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelOperateView();
                if(clickListener != null){
                    clickListener.onAddAlbum();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Only the two menu sets are released here; nulling them means the next expand or collapse
     * builds a new set.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        //释放所有动画
        cancelExpandAnimator();
        cancelCollapseAnimator();
    }

    /**
     * 释放展开动画
     * */
    private void cancelExpandAnimator(){
        if (expandAnimator != null) {
            expandAnimator.cancel();
            expandAnimator = null;
        }
    }

    /**
     * 释放关闭动画
     * */
    private void cancelCollapseAnimator(){
        if (collapseAnimator != null) {
            collapseAnimator.cancel();
            collapseAnimator = null;
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden item takes no layout space and receives no taps; a
     * null view is ignored.
     */
    private void setViewVisible(View view, boolean visible){
        if(view == null){
            return;
        }
        if(visible){
            view.setVisibility(View.VISIBLE);
        }else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 展开动画
     * */
    private void expandMenu() {
        // Nothing animates if any of the four animated views is missing.
        if(scaleImage == null || photoLayout == null || cameraLayout == null || albumLayout == null){
            return;
        }
        // Cancelling the collapse set also fires its end listener, which hides all items; this
        // set's start listener makes them visible again a moment later.
        cancelCollapseAnimator();

        // The overlay grows from zero to 2000 times its own size.
        ObjectAnimator scale_X = ObjectAnimator.ofFloat(scaleImage, View.SCALE_X, new float[]{0f,2000f});
        ObjectAnimator scale_Y = ObjectAnimator.ofFloat(scaleImage, View.SCALE_Y, new float[]{0f,2000f});

        ObjectAnimator photo_TranslationX = ObjectAnimator.ofFloat(photoLayout, View.TRANSLATION_X, new float[]{0f, -1 * menuRadius}); //向左
        ObjectAnimator camera_TranslationY = null;
        ObjectAnimator camera_TranslationX = null;
        ObjectAnimator album_TranslationY = null;

        // With the album item, items end left (photo), up-left (camera, 0.71 of the radius on each
        // axis, about cos 45°) and straight up (album). For example, a 288 px radius puts the
        // camera about 204.5 px left and 204.5 px up.
        if (showAddAlbum) {
            //设置相机和相册动画
            camera_TranslationY = ObjectAnimator.ofFloat(cameraLayout, View.TRANSLATION_Y, new float[]{0f, -1 * menuRadius * 0.71f});
            camera_TranslationX = ObjectAnimator.ofFloat(cameraLayout, View.TRANSLATION_X, new float[]{0f, -1 * menuRadius * 0.71f});
            album_TranslationY = ObjectAnimator.ofFloat(albumLayout, View.TRANSLATION_Y, new float[]{0f, -1 * menuRadius * 1});

        }else {
            // Without it, the camera layout takes the straight-up slot at the full radius, and the
            // start listener keeps albumLayout GONE.
            album_TranslationY = ObjectAnimator.ofFloat(cameraLayout, View.TRANSLATION_Y, new float[]{0f, -1 * menuRadius * 1});
        }

        //设置加号动画，从0°到45°
        ObjectAnimator add_Rotation = ObjectAnimator.ofFloat(operateButton, View.ROTATION, new float[]{0f, 45f});

        // Every collapse cancels and drops this set, so each expand builds a fresh one and its
        // listener is added once.
        if (expandAnimator == null) {
            expandAnimator = new AnimatorSet();
        }

        // The set's interpolator and duration apply to every child, so all parts move over the
        // same 200 ms, starting slowly and speeding up.
        expandAnimator.setInterpolator(new AccelerateInterpolator());
        expandAnimator.setDuration(200);

        // The play().with() chains start every animator at the same moment.
        if (showAddAlbum) {
            expandAnimator
                    .play(scale_X).with(scale_Y)
                    .with(photo_TranslationX)
                    .with(camera_TranslationX).with(camera_TranslationY)
                    .with(album_TranslationY)
                    .with(add_Rotation);
        } else {
            expandAnimator
                    .play(scale_X).with(scale_Y)
                    .with(photo_TranslationX)
                    .with(album_TranslationY)
                    .with(add_Rotation);
        }

        expandAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                //开始动画设置子控件可见
                setViewVisible(photoLayout, true);
                setViewVisible(cameraLayout, true);
                if(showAddAlbum){
                    setViewVisible(albumLayout, true);
                }else{
                    setViewVisible(albumLayout, false);
                }
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {

            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        expandAnimator.start();
    }

    /**
     * 关闭动画
     * */
    private void collapseMenu() {
        // Mirrors expandMenu with every from/to pair swapped, so each item returns to zero
        // translation and the button to 0°.
        if(scaleImage == null || photoLayout == null || cameraLayout == null || albumLayout == null){
            return;
        }
        // Cancelling the expand set leaves visibility alone, since that set's end and cancel
        // callbacks are empty.
        cancelExpandAnimator();

        ObjectAnimator scale_X = ObjectAnimator.ofFloat(scaleImage, View.SCALE_X, new float[]{2000f,0f});
        ObjectAnimator scale_Y = ObjectAnimator.ofFloat(scaleImage, View.SCALE_Y, new float[]{2000f,0f});

        ObjectAnimator photo_TranslationX = ObjectAnimator.ofFloat(photoLayout, View.TRANSLATION_X, new float[]{-1 * menuRadius, 0f}); //向右复位
        ObjectAnimator camera_TranslationY = null;
        ObjectAnimator camera_TranslationX = null;
        ObjectAnimator album_TranslationY = null;

        // This branch has to match the one expandMenu took, since the from-values assume the items
        // sit where that branch moved them.
        if (showAddAlbum) {
            camera_TranslationY = ObjectAnimator.ofFloat(cameraLayout, View.TRANSLATION_Y, new float[]{-1 * menuRadius * 0.71f, 0f});
            camera_TranslationX = ObjectAnimator.ofFloat(cameraLayout, View.TRANSLATION_X, new float[]{-1 * menuRadius * 0.71f, 0f});

            album_TranslationY = ObjectAnimator.ofFloat(albumLayout, View.TRANSLATION_Y, new float[]{-1 * menuRadius * 1, 0f});


        }else {
            album_TranslationY = ObjectAnimator.ofFloat(cameraLayout, View.TRANSLATION_Y, new float[]{-1 * menuRadius * 1, 0f});
        }

        //设置加号动画
        ObjectAnimator addBtn_Rotation = ObjectAnimator.ofFloat(operateButton, View.ROTATION, new float[]{45f, 0f});

        // Null whenever the menu was opened by expandMenu, which drops this set first, so the new
        // set carries only this call's listener.
        if (collapseAnimator == null) {
            collapseAnimator = new AnimatorSet();
        }

        //加速插值
        collapseAnimator.setInterpolator(new AccelerateInterpolator());
        //设置动画时间0.2秒
        collapseAnimator.setDuration(200);
        if (showAddAlbum) {
            collapseAnimator
                    .play(scale_X).with(scale_Y)
                    .with(photo_TranslationX)
                    .with(camera_TranslationY).with(camera_TranslationX)
                    .with(album_TranslationY)
                    .with(addBtn_Rotation);
        } else {
            collapseAnimator
                    .play(scale_X).with(scale_Y)
                    .with(photo_TranslationX)
                    .with(album_TranslationY)
                    .with(addBtn_Rotation);
        }
        // Items are hidden only at the end, so they stay visible while they slide back. A cancel
        // also calls onAnimationEnd, so a cancelled collapse hides them too.
        collapseAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                //动画结束设置子控件不可见
                setViewVisible(photoLayout, false);
                setViewVisible(cameraLayout, false);
                setViewVisible(albumLayout, false);
            }
            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        collapseAnimator.start();
    }

    /**
     * 隐藏
     *
     */
    public void hide(int duration) {

        // Stops a running scale-up so the two sets never drive the view's scale at once.
        try {
            if (showAnimator != null) {
                showAnimator.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The pivot is the main button's center in its parent's coordinates, so the view
            // shrinks toward the button; for example, a 56 px button at (300, 500) gives pivot
            // (328, 528). The catch only logs, leaving the previous pivot.
            setPivotX(operateButton.getX() + operateButton.getWidth() / 2);
            setPivotY(operateButton.getY() + operateButton.getHeight() / 2);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Both axes go from full size to zero over the caller's duration in milliseconds.
        final ObjectAnimator scale_X = ObjectAnimator.ofFloat(this, View.SCALE_X, new float[]{1f, 0.0f});
        ObjectAnimator scale_Y = ObjectAnimator.ofFloat(this, View.SCALE_Y, new float[]{1f, 0.0f});

        // A new set each call: a reused one keeps every earlier call's animators and listeners.
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        hideAnimator = new AnimatorSet();

        hideAnimator.play(scale_X).with(scale_Y);
        hideAnimator.setDuration(duration);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            // The view becomes GONE only after the shrink ends. A cancel from show() also reaches
            // here, and show's start listener then makes the view visible again.
            @Override
            public void onAnimationEnd(Animator animator) {
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        hideAnimator.start();
    }

    /**
     * Reverse of hide: scales the view from zero to full size about the same pivot.
     */
    public void show(int duration) {
        try {
            // Cancelling the hide set fires its end listener, which sets GONE until this set
            // starts.
            hideAnimator.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            setPivotX(operateButton.getX() + operateButton.getWidth() / 2);
            setPivotY(operateButton.getY() + operateButton.getHeight() / 2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final ObjectAnimator scale_X = ObjectAnimator.ofFloat(this, View.SCALE_X, new float[]{0f, 1.0f});
        ObjectAnimator scale_Y = ObjectAnimator.ofFloat(this, View.SCALE_Y, new float[]{0f, 1.0f});

        // A new set each call: a reused one keeps every earlier call's animators and listeners.
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        showAnimator = new AnimatorSet();

        showAnimator.play(scale_X).with(scale_Y);
        showAnimator.setDuration(duration);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Visibility comes back at the start, so the scale-up is seen from its first
                // frame.
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        showAnimator.start();
    }

    
}
