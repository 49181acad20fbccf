/*
 * Signal-strength indicator made of two SignalBarView cells with identical settings. One cell is
 * pinned top-left and the other top-right, and setRssi gives both the same level. Cell width comes
 * from the signal-on drawable, narrowed in landscape and scaled by a device ratio on WVGA screens.
 */
package com.htc.fm.ap.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.htc.fm.R;
import com.htc.fm.uiutil.FmRadioUtil;

public class SignalBar extends RelativeLayout {
    private SignalBarView[] cells = new SignalBarView[2];

    public SignalBar(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public SignalBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        initCells(context, attrs);
    }

    private void initCells(final Context context, final AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SignalBar);
        // The level count defaults to 9 when the attribute is absent.
        int totalLevels = a.getInt(R.styleable.SignalBar_signalLevels, 9);

        final Resources res = context.getResources();
        int gap = res.getDimensionPixelOffset(R.dimen.margin_s);
        int onId = a.getResourceId(R.styleable.SignalBar_signalOn, R.drawable.fmradio_signal_on);
        int offId = a.getResourceId(R.styleable.SignalBar_signalOff, R.drawable.fmradio_signal_off);
        a.recycle();

        // Size comes from the default on drawable, even when a custom signalOn resource is given.
        final Drawable d = res.getDrawable(R.drawable.fmradio_signal_on);
        int width = d.getMinimumWidth();
        int height = res.getDrawable(R.drawable.fmradio_signal_on).getIntrinsicHeight();
        final int ori = res.getConfiguration().orientation;

        // In landscape, cells keep 80 percent of the width.
        width = (Configuration.ORIENTATION_LANDSCAPE == ori) ? (int)(width * 0.8f + 0.0f) : width;

        int ratio = FmRadioUtil.isWvgaDevice(context) ?
                this.getResources().getInteger(R.integer.assets_ratio_WVGA) : 100;

        // The ratio is a percentage; for example, a 20-pixel width becomes 16 in landscape, and a
        // ratio of 75 then makes it 12.
        width = (int) (width * (ratio / 100.0f));

        for (int i = 0; i < cells.length; i++) {
            // True for index 0, which goes on the left; index 1 goes on the right.
            boolean odd = (i % 2 == 0);
            cells[i] = new SignalBarView(this, context, totalLevels, gap, onId, offId, width,
                    height);

            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            l.addRule(ALIGN_PARENT_TOP);

            if (odd) {
                l.addRule(ALIGN_PARENT_LEFT);
            } else {
                l.addRule(ALIGN_PARENT_RIGHT);
            }

            if (Configuration.ORIENTATION_LANDSCAPE == ori) {
                // In landscape, height is scaled by the same 0.8 as the width.
                cells[i].setScaleY(0.8f);
            }

            addView(cells[i], l);
        }
    }

    public void setRssi(int rssi) {
        for (SignalBarView cell : cells) {
            cell.setLevel(rssi);
        }
    }
}
