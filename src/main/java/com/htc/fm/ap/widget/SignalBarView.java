/*
 * Draws a column of bars stacked from the bottom up. The first level + 1 bars use the active
 * drawable tinted with the theme bar color, and the rest use the inactive drawable. setLevel
 * stores the level and invalidates to redraw, while onMeasure sizes the view from bar size, count
 * and gap.
 */
package com.htc.fm.ap.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.htc.fm.uiutil.ThemeResources;

class SignalBarView extends View 
{
    SignalBarView(SignalBar signalbar, Context ctx, int count, int spacing, int activeResId, int inactiveResId, int width, int height)
    {
        super(ctx);
        bounds = new Rect();
        bar = signalbar;
        context = ctx;
        barCount = count;
        gap = spacing;
        activeDrawable = context.getResources().getDrawable(activeResId);
        inactiveDrawable = context.getResources().getDrawable(inactiveResId);
        // The tint is read once here, so later theme changes do not reach this view.
        tintColor = ThemeResources.getBarColor(context);
        // A level of -1 makes no bar active; barCount - 1 or more makes every bar active.
        level = -1;
        int w;
        int h;
        // A size of 0 falls back to the drawable's intrinsic size
        if(width == 0)
            w = activeDrawable.getIntrinsicWidth();
        else
            w = width;
        barWidth = w;
        if(height == 0)
            h = activeDrawable.getIntrinsicHeight();
        else
            h = height;
        barHeight = h;
        bounds.left = 0;
        bounds.right = barWidth;
    }
    
    final void setLevel(int newLevel)
    {
        level = newLevel;
        invalidate();
    }

    public int getContentHeight()
    {
        // Example: 5 bars of height 10 with gap 2 give 50 + 8 = 58.
        return barHeight * barCount + gap * (barCount - 1);
    }

    public int getBarWidth()
    {
        return barWidth;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int step = barHeight + gap;
        for(int j = 0; j < barCount; j++)
        {
            // Bar 0 sits at the bottom; with height 58 and step 12, bar 1 spans 36 to 46.
            bounds.bottom = getHeight() - j * step;
            bounds.top = bounds.bottom - barHeight;
            if(j <= level)
            {
                activeDrawable.setBounds(bounds);
                // Only the active drawable gets the MULTIPLY filter; the inactive one is drawn
                // unfiltered.
                activeDrawable.setColorFilter(tintColor, android.graphics.PorterDuff.Mode.MULTIPLY);
                activeDrawable.draw(canvas);
            } else
            {
                inactiveDrawable.setBounds(bounds);
                inactiveDrawable.draw(canvas);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The measure specs are ignored, so parent constraints do not change the reported size.
        int width = getBarWidth();
        int height = getContentHeight();
        setMeasuredDimension(width, height);
    }
    
    final SignalBar bar;
    private Rect bounds;
    private Context context;
    private Drawable activeDrawable;
    private Drawable inactiveDrawable;
    private int tintColor;
    private int barCount;
    private int barHeight;
    private int barWidth;
    private int gap;
    private int level;
}
