/*
 * Horizontal frequency tuner drawn as a single thumb bitmap whose left edge sits at position, a
 * pixel offset in 0..length. getFreq and setFreq convert between that offset and a frequency
 * through freqPerPixel, which spreads FmRadioUtil's start-to-stop band evenly over length. Touch
 * input moves the thumb and reports frequencies to a FreqTouchListener. Live updates are held back
 * until the drag has moved more than 100 away from its starting frequency.
 */
package com.htc.fm.ap.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.htc.fm.R;
import com.htc.fm.uiutil.FmRadioUtil;

import java.lang.ref.SoftReference;

public class FMSeekBar extends View {
    private int length = 0;
    private int halfThumbWidth = 0;
    private int position = 0;
    private int height = 0;
    private Drawable thumb;
    /**
     * Frequency span per pixel of travel; setLength recomputes it so it keeps matching length.
     */
    private double freqPerPixel = 0.0;
    private FreqTouchListener touchListener;
    private boolean dragging = false;
    private boolean enabled = false;
    /**
     * True from touch-down until the drag first moves more than 100 from lastFreq; while it is
     * set, moves send no onFreqChanged.
     */
    private boolean thresholdPending = false;
    private Paint paint = new Paint();
    private Context context;
    /**
     * Soft reference lets the decoded thumb be reclaimed under memory pressure; ensureBitmap
     * decodes it again before each draw.
     */
    private SoftReference<Bitmap> bitmap;
    private int thumbResId;
    private int lastFreq;

    public FMSeekBar(Context context) {
        this(context, null);
    }

    public FMSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public FMSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FMSeekBar);
        this.length = a.getInt(R.styleable.FMSeekBar_seekLength, 100);
        this.thumbResId = a.getResourceId(R.styleable.FMSeekBar_seekThumb, R.drawable.fmradio_tuner_divider);
        int offsetY = a.getInt(R.styleable.FMSeekBar_seekThumbOffsetY, 0);
        a.recycle();

        thumb = context.getResources().getDrawable(thumbResId);
        halfThumbWidth = thumb.getIntrinsicWidth() / 2;
        height = thumb.getIntrinsicHeight();
        // Height reserves the configured offset as extra space, though the bitmap is still drawn
        // at y 0.
        height += offsetY;

        freqPerPixel = (FmRadioUtil.stopFrequency - FmRadioUtil.startFrequency) * 1.0 / this.length;
        bitmap = new SoftReference<Bitmap>(BitmapFactory.decodeResource(
                this.getResources(), thumbResId));
    }

    private int positionFromX(int x) {
        // Centres the thumb under the finger and clamps to 0..length; with halfThumbWidth 10 and
        // length 100, x 5 gives 0 and x 150 gives 100.
        int p = x - halfThumbWidth;
        if (p < 0) {
            p = 0;
        }
        if (length < p) {
            p = length;
        }
        return p;
    }

    private void ensureBitmap() {
        if (bitmap.get() == null) {
            bitmap = new SoftReference<Bitmap>(BitmapFactory.decodeResource(
                    this.getResources(), thumbResId));
        }
    }

    public int getFreq() {
        int f = (int) (this.position * freqPerPixel + FmRadioUtil.startFrequency);
        if (FmRadioUtil.stopFrequency < f) {
            f = FmRadioUtil.stopFrequency;
        }
        if (FmRadioUtil.startFrequency > f) {
            f = FmRadioUtil.startFrequency;
        }
        // The value is clamped to the band, then truncated down to a multiple of 100, so a raw
        // 87650 becomes 87600.
        return f / 100 * 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ensureBitmap();

        canvas.drawBitmap(bitmap.get(), position, 0, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the travel plus one full thumb width, so the thumb still fits at position
        // length.
        setMeasuredDimension(this.length + this.thumb.getIntrinsicWidth(), this.height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, touches are left unconsumed.
        if (enabled == false) {
            return false;
        }

        final int action = event.getAction();
        final int x = (int) event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;

                position = positionFromX(x);
                thresholdPending = true;
                lastFreq = getFreq();

                if (null != touchListener) {
                    // Reports the starting frequency; lastFreq keeps this value until the
                    // threshold is passed.
                    touchListener.onTouchStart(lastFreq);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;

                    if (null != touchListener) {
                        // Reports lastFreq, which is still the touch-down frequency if the drag
                        // never passed the threshold.
                        touchListener.onTouchEnd(lastFreq);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    position = positionFromX(x);
                    int f = getFreq();

                    // The first move beyond 100 sends onTouchCancel once; from then on, this move
                    // and every later one reports its frequency.
                    if ((thresholdPending == true) && (Math.abs(f - lastFreq) > 100)) {
                        thresholdPending = false;

                        if (null != touchListener) {
                            touchListener.onTouchCancel();
                        }
                    }

                    if (thresholdPending == false) {
                        lastFreq = f;
                        if (null != touchListener) {
                            touchListener.onFreqChanged(lastFreq);
                        }
                    }

                }
                break;
        }

        // Redraws after every event, including ones that changed nothing, and consumes the event.
        invalidate();
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Clearing dragging drops any drag in progress, so a later ACTION_UP sends no onTouchEnd.
        this.dragging = false;
        invalidate();
    }

    public void setFreq(int freq) {
        // Inverse of getFreq, without clamping or rounding.
        position = (int) ((freq - FmRadioUtil.startFrequency) * 1.0 / freqPerPixel);
        invalidate();
    }

    public void setLength(int length) {
        this.length = length;
        freqPerPixel = (FmRadioUtil.stopFrequency - FmRadioUtil.startFrequency) * 1.0 / this.length;
    }

    public void setTouchListener(FreqTouchListener l) {
        touchListener = l;
    }
}
