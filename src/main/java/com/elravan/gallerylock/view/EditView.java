/*
 * Top edit bar with a back button, a select button and a selected-count label, all found among its
 * inflated children. Button taps go to the single EditListener set through setOnMenuEventListener,
 * and setSelectNum updates the label. The layout must contain editBack, editSelectNum and
 * editSelect, because onFinishInflate wires listeners to them directly.
 */
package com.elravan.gallerylock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravan.gallerylock.R;

public class EditView extends LinearLayout {

    private ImageView backButton;
    private TextView selectNumView;
    private ImageView selectButton;
    /**
     * Null until the owner registers a listener; button clicks before then do nothing.
     */
    private EditListener menuListener = null;

    public EditView(Context context) {
        super(context);
    }


    public EditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children exist only after inflation completes, so the lookups happen here rather than in
        // the constructors.
        backButton = (ImageView) findViewById(R.id.editBack);
        selectNumView = (TextView) findViewById(R.id.editSelectNum);
        selectButton = (ImageView) findViewById(R.id.editSelect);

        // Swallow clicks so they don't reach views underneath
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onBackClick();
                }
            }
        });

        selectButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onSelectClick();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Each attach resets the label to zero selected, so the owner must call setSelectNum
        // afterwards to show any other count.
        selectNumView.setText("0" + getContext().getString(R.string.selected));

    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
    }

    public void setOnMenuEventListener(EditListener listener) {
        menuListener = listener;
    }

    /**
     * The null check covers calls made before inflation, when the label has not yet been found.
     */
    public void setSelectNum(int num) {
        if (selectNumView != null) {
            selectNumView.setText(num + getContext().getString(R.string.selected));
        }
    }

    /**
     * Callbacks for the bar's two buttons.
     */
    public interface EditListener {
        void onSelectClick();

        void onBackClick();
    }

}
