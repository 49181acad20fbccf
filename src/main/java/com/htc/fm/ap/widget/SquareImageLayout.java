/*
 * Sizes every child as a square and stacks the children over one another. In the default height
 * mode, the side is the available height less vertical padding. In width mode, it is the available
 * width less horizontal padding.
 */
package com.htc.fm.ap.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.htc.fm.R;

public class SquareImageLayout extends ViewGroup {

    /**
     * The matchMode attribute is compared with these; 0, the default when the attribute is absent,
     * selects height, and any other value selects width.
     */
    private static int MODE_HEIGHT = 0;
    private static int MODE_WIDTH = 1;
    private int matchMode = MODE_HEIGHT;


    public SquareImageLayout(Context context) {
        this(context, null);
    }

    public SquareImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SquareLayoutAttr, 0, 0);

        try {
            // The try block ensures the array is recycled even if the lookup throws.
            matchMode = a.getInteger(R.styleable.SquareLayoutAttr_matchMode, 0);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Each child spans the whole padded area at layout time, regardless of its measured
            // size.
            child.layout(
                    getPaddingLeft(),
                    getPaddingTop(),
                    r - l - getPaddingRight(),
                    b - t - getPaddingBottom());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        if (matchMode == MODE_HEIGHT) {
            // With a height of 300 and 10 pixels of top and bottom padding, each child is measured
            // exactly 280 by 280.
            int newWidth = height - getPaddingTop() - getPaddingBottom();
            int newMeasureSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY);

            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                child.measure(newMeasureSpec, newMeasureSpec);
            }

            this.setMeasuredDimension(heightMeasureSpec, heightMeasureSpec);
        } else {
            // Width mode mirrors this, using horizontal padding.
            int newWidth = width - getPaddingLeft() - getPaddingRight();
            int newMeasureSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY);

            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                child.measure(newMeasureSpec, newMeasureSpec);
            }

            this.setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
