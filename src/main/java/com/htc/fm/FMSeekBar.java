/*
 * Draws a horizontal tuning bar with a draggable thumb, optional scale labels and a highlight
 * under the thumb, and reports user input to an FMSeekBarTouchListener. Touch positions are
 * clamped to the track and turned into a frequency through piecewise-linear tables of
 * frequency/pixel pairs loaded from resources. Each frequency goes to setFreq, which turns it back
 * into a pixel, places the thumb drawables and picks the large or small highlight through map.
 * init must run before any drawing or conversion, because it loads the layout integers, paints and
 * tables; the constructor and setBand both call it. startMoveTo animates the thumb by reposting
 * mMoveTask on a Handler, and D-pad keys reach the listener only while the thumb is in its pressed
 * state.
 */
package com.htc.fm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class FMSeekBar extends View {

    private static final String TAG = "FMSeekBar";

    /**
     * Direction flag passed to onDpadChanged: DPAD_BACK (false) for the left key, DPAD_NEXT (true)
     * for the right key.
     */
    public static final boolean DPAD_BACK = false;
    public static final boolean DPAD_NEXT = true;

    /**
     * May stay null; every callback below is guarded by a null check.
     */
    private FMSeekBarTouchListener mListener;

    /**
     * Shadow paint: onDraw draws each label twice, this paint first at its own coordinates, then
     * mPaint on top.
     */
    private Paint mPaitShadow;

    /**
     * Starting values only; init replaces mStartX, mLeft, mRight, mTop and mWidth from resources
     * before the first draw.
     */
    private int mStartX = 0;
    private int mLeft = 0;
    private int mRight = 40;
    private int mTop = 33;
    /**
     * Track length in pixels; touch x is clamped to [mStartX, mStartX + mWidth].
     */
    private int mWidth = 187 - mLeft - mRight;
    /**
     * True while a touch or focus holds the thumb; it selects the pressed drawable and gates D-pad
     * forwarding.
     */
    private boolean mPressed = false;
    private Drawable mDrawThumb;
    private Drawable mDrawThumbPress;
    private Drawable mHighLight;
    private Drawable mHighLightSmall;
    private Drawable mHighLightDisable;
    private Drawable mHighLightSmallDisable;
    private int mThumbHeight;

    private Paint mPaint;
    private int mMax = 1000;
    Rect mThumbBounds = null;

    private int mThumbWidth;
    /**
     * Top and bottom of each highlight before the resource offsets are added in onDraw; set in
     * init.
     */
    private int mHighLightTop;
    private int mHighLightTop2;
    private int mHighLightBottom;
    private int mHighLightBottom2;
    /**
     * Eight label positions: odd-numbered ones are drawn with the shadow paint, even-numbered ones
     * with mPaint.
     */
    private int mText1x;
    private int mText2x;
    private int mText3x;
    private int mText4x;
    private int mText5x;
    private int mText6x;
    private int mText7x;
    private int mText8x;
    private int mText1y;
    private int mText2y;
    private int mText3y;
    private int mText4y;
    private int mText5y;
    private int mText6y;
    private int mText7y;
    private int mText8y;
    /**
     * Same layout as the mText fields, used by onDraw when mBand is not 0.
     */
    private int mTextJP1x;
    private int mTextJP2x;
    private int mTextJP3x;
    private int mTextJP4x;
    private int mTextJP5x;
    private int mTextJP6x;
    private int mTextJP7x;
    private int mTextJP8x;
    private int mTextJP1y;
    private int mTextJP2y;
    private int mTextJP3y;
    private int mTextJP4y;
    private int mTextJP5y;
    private int mTextJP6y;
    private int mTextJP7y;
    private int mTextJP8y;

    /**
     * Added to the thumb centre x and to the highlight top and bottom to build the highlight
     * bounds in onDraw.
     */
    private int mLargeHighOffsetLeft;
    private int mLargeHighOffsetTop;
    private int mLargeHighOffsetRight;
    private int mLargeHighOffsetBottom;
    private int mSmallHighOffsetLeft;
    private int mSmallHighOffsetTop;
    private int mSmallHighOffsetRight;
    private int mSmallHighOffsetBottom;

    private float mTextSize = 9;
    private boolean mIsJPBand = false;
    private boolean mIsLandScap = false;
    /**
     * Loaded from a resource integer (1 means shown); onDraw forces it to false when FMDef.ISFAKE
     * is set.
     */
    private boolean mIsFreqShown = false;
    /**
     * Parallel arrays read as consecutive pairs: entries i and i+1 hold the frequency range and
     * pixel range of one linear segment.
     */
    public int[] mFreqIndexs = null;
    public int[] mFreqIndexPixels = null;
    /**
     * Pixel positions the highlight snaps to; map finds the bracketing pair, which relies on
     * ascending order.
     */
    public int[] mMapIndex = null;
    /**
     * Members of mMapIndex that get the large highlight instead of the small one.
     */
    public int[] mLargeMapIndex = null;

    /**
     * 0 selects the default labels and label positions; any other value selects the JP set.
     */
    private int mBand = 0;

    private String mFreqLabelStart = "";
    private String mFreqLabelMiddle = "";
    private String mFreqLabelEnd = "";
    private String mFreqLabelEndX = "";

    /**
     * Milliseconds: a move sample updates mLastMoveX only after more than this has passed, and a
     * touch-up commits only if the press lasted longer.
     */
    private static int SAVE_MOVE_TIME_INTERVAL = 100;

    private int mMoveX = 0;
    private int mLastMoveX = 0;
    /**
     * Rebuilt on each touch event as the thumb bounds widened by 10 px on each side.
     */
    private Rect mCheckBound = new Rect(0, 0, 0, 0);
    private long mOnTouchDownTime = 0;
    /**
     * Time of the last sampled move; 0 means no sample has been taken yet.
     */
    private long prevMoveTime = 0;
    /**
     * Last value setFreq accepted, after clamping.
     */
    public int mFreq = -1;

    /**
     * Set by map, read by onDraw to choose the highlight size.
     */
    private boolean mIsLargeHighlght = false;

    private Handler mHandler = new Handler();

    /**
     * Animation state for mMoveTask; -1 in either end means no animation is armed, and mMoveDir is
     * true when stepping upward.
     */
    private int mToProgress = -1;
    private int mFromProgress = -1;
    private int mProgressOffset = -1;
    private boolean mMoveDir = true;

    /**
     * 150 / 10 gives 15 steps; startMoveTo divides the distance by this count.
     */
    private int mAnimationTime = 150;
    private int mAnimationInterval = 10;
    private int mAnimationCount = mAnimationTime / mAnimationInterval;

    /**
     * Each run adds mProgressOffset; once the target is passed it snaps to it, calls onMoveEnd and
     * stops reposting. Example: 1000 to 1100 gives offset 100/15 = 6; run 16 reaches 1096, run 17
     * gives 1102, which snaps to 1100. Landing exactly on the target does not stop it; the next
     * run overshoots, snaps back and ends.
     */
    private Runnable mMoveTask = new Runnable() {
        int degree = -1;
        @Override
        public void run() {
            if ( mFromProgress == -1 || mToProgress == -1 ) return;
            mFromProgress = mFromProgress + mProgressOffset;
            if ( mMoveDir ){
                if ( mFromProgress > mToProgress ){
                    mFromProgress = mToProgress;
                    FMLog.d("FMSeekBar", "!!!! @@@@ moving!");
                    setFreq(mFromProgress, false);
                    if ( mListener != null )
                        mListener.onMoveEnd();
                    return;
                }
            }else if ( mFromProgress < mToProgress ){
                mFromProgress = mToProgress;
                FMLog.d("FMSeekBar", "!!!! @@@@ moving!");
                setFreq(mFromProgress, false);
                if ( mListener != null )
                    mListener.onMoveEnd();
                return;
            }
            setFreq(mFromProgress, false);
            mHandler.postDelayed(this, mAnimationInterval);
        }
        
    };

    private int mSmallHighlightInterval = 23;
    
    /**
     * Reads an integer resource as stored, with no density scaling.
     */
    int getInt(int integer){
        return getContext().getResources().getInteger(integer);
    }

    public FMSeekBar(Context context) {
        this(context, null);
    }

    public FMSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public FMSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Loads the thumb in rest and pressed states plus the enabled and disabled large and small
        // highlights; dithering is turned off on each.
        mDrawThumb = context.getResources().getDrawable(R.drawable.indicator_rest);
        mDrawThumbPress = context.getResources().getDrawable(R.drawable.indicator_press);
        mHighLight = context.getResources().getDrawable(R.drawable.hightlight_large);
        mHighLightSmall = context.getResources().getDrawable(R.drawable.hightlight_small);
        mHighLightDisable = context.getResources().getDrawable(R.drawable.hightlight_large_disable);
        mHighLightSmallDisable = context.getResources().getDrawable(R.drawable.hightlight_small_disable);
        mDrawThumb.setDither(false);
        mDrawThumbPress.setDither(false);
        mHighLight.setDither(false);
        mHighLightSmall.setDither(false);
        mHighLightDisable.setDither(false);
        mHighLightSmallDisable.setDither(false);
        
        // Starts with the portrait layout; init(true) switches to landscape.
        init( false );
    }

    /**
     * Rebuilds paints, track geometry, label positions and tables for the given orientation. It
     * ends with setFreq(0, false), which clamps up to FMDef.FREQUENCE_START, so the thumb returns
     * to the start; callers that want to keep a position must call setFreq afterward.
     */
    public void init( boolean isLandscap ){
        mIsLandScap = isLandscap;
        if( !isLandscap )
            mTextSize = getInt(R.integer.fm_seekbar_text_size);
        else
            mTextSize = getInt(R.integer.fm_seekbar_text_size_land);
        
        
        // Paints are recreated on each call so the orientation's text size takes effect.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(mTextSize);
        int textColor = getContext().getResources().getColor(R.color.textColorFmSeekBar);
        mPaint.setColor(textColor);
        mPaint.setStyle(Paint.Style.FILL);

        mPaitShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaitShadow.setTextSize(mTextSize);
        textColor = getContext().getResources().getColor(R.color.textColorFmSeekBarShadow);
        mPaitShadow.setColor(textColor);
        mPaitShadow.setStyle(Paint.Style.FILL);

        setFocusable(true);
        setFocusableInTouchMode(true);
        
        // The rest drawable's size is also used for the pressed drawable and for centring in
        // setFreq.
        mThumbWidth = mDrawThumb.getIntrinsicWidth();
        mThumbHeight = mDrawThumb.getIntrinsicHeight();
        
        if( !isLandscap )
            mTop = getInt(R.integer.fm_seekbar_top);
        else
            mTop = getInt(R.integer.fm_seekbar_top_land);
        
        // Left end of the track. Example: thumb width 40 and shift 5 give mStartX = 15.
        if( !isLandscap )
            mStartX = mThumbWidth/2 - getInt(R.integer.fm_seekbar_startx_shift_left);            
        else
            mStartX = mThumbWidth/2 - getInt(R.integer.fm_seekbar_startx_shift_left_land); 
        
        // mLeft equals mStartX. Example: total width 300, mLeft 15 and right shift 20 give mRight
        // 35 and mWidth 300 - 15 - 35 = 250, so touches clamp to 15..265.
        mLeft = mStartX;
        mRight = mLeft + (!isLandscap?getInt(R.integer.fm_seekbar_right_shift_right):getInt(R.integer.fm_seekbar_right_shift_right_land));
        mWidth = (!isLandscap?getInt(R.integer.fm_seekbar_width):getInt(R.integer.fm_seekbar_width_land)) - mLeft - mRight;
        
        // Temporary bounds; setFreq at the end of init replaces them.
        mDrawThumb.setBounds(mLeft, mTop, mLeft + mThumbWidth, mThumbHeight+ mTop);
        mDrawThumbPress.setBounds(mLeft, mTop, mLeft + mThumbWidth, mThumbHeight + mTop);
        
        // Both highlights start at a fixed top of 12 px, and each bottom adds its own drawable's
        // intrinsic height.
        mHighLightTop = 12;
        mHighLightBottom = mHighLightTop + mHighLight.getIntrinsicHeight();
        
        mHighLightTop2 = 12;
        mHighLightBottom2 = mHighLightTop2 + mHighLightSmall.getIntrinsicHeight();
        
        // Must run before setFreq below, which needs the tables these methods load.
        if( !isLandscap )
            initBounds();
        else
            initBounds4Land();

        setFreq(0, false);
    }

    /**
     * Loads portrait label positions, highlight offsets and tables. The JP tables are chosen by
     * mIsJPBand, so that flag must be set before init runs.
     */
    private void initBounds(){

        mText1x = getInt( R.integer.fm_seekbar_text1_x );
        mText2x = getInt( R.integer.fm_seekbar_text2_x );
        mText3x = getInt( R.integer.fm_seekbar_text3_x );
        mText4x = getInt( R.integer.fm_seekbar_text4_x );
        mText5x = getInt( R.integer.fm_seekbar_text5_x );
        mText6x = getInt( R.integer.fm_seekbar_text6_x );
        mText7x = getInt( R.integer.fm_seekbar_text7_x );
        mText8x = getInt( R.integer.fm_seekbar_text8_x );
        mText1y = getInt( R.integer.fm_seekbar_text1_y );
        mText2y = getInt( R.integer.fm_seekbar_text2_y );
        mText3y = getInt( R.integer.fm_seekbar_text3_y );
        mText4y = getInt( R.integer.fm_seekbar_text4_y );
        mText5y = getInt( R.integer.fm_seekbar_text5_y );
        mText6y = getInt( R.integer.fm_seekbar_text6_y );
        mText7y = getInt( R.integer.fm_seekbar_text7_y );
        mText8y = getInt( R.integer.fm_seekbar_text8_y );
        

        mTextJP1x = getInt( R.integer.fm_jp_seekbar_text1_x );
        mTextJP2x = getInt( R.integer.fm_jp_seekbar_text2_x );
        mTextJP3x = getInt( R.integer.fm_jp_seekbar_text3_x );
        mTextJP4x = getInt( R.integer.fm_jp_seekbar_text4_x );
        mTextJP5x = getInt( R.integer.fm_jp_seekbar_text5_x );
        mTextJP6x = getInt( R.integer.fm_jp_seekbar_text6_x );
        mTextJP7x = getInt( R.integer.fm_jp_seekbar_text7_x );
        mTextJP8x = getInt( R.integer.fm_jp_seekbar_text8_x );

        mTextJP1y = getInt( R.integer.fm_jp_seekbar_text1_y );
        mTextJP2y = getInt( R.integer.fm_jp_seekbar_text2_y );
        mTextJP3y = getInt( R.integer.fm_jp_seekbar_text3_y );
        mTextJP4y = getInt( R.integer.fm_jp_seekbar_text4_y );
        mTextJP5y = getInt( R.integer.fm_jp_seekbar_text5_y );
        mTextJP6y = getInt( R.integer.fm_jp_seekbar_text6_y );
        mTextJP7y = getInt( R.integer.fm_jp_seekbar_text7_y );
        mTextJP8y = getInt( R.integer.fm_jp_seekbar_text8_y );
        

        mLargeHighOffsetLeft = getInt( R.integer.fm_seekbar_highlight_large_left_offset );
        mLargeHighOffsetTop = getInt( R.integer.fm_seekbar_highlight_large_top_offset );
        mLargeHighOffsetRight = getInt( R.integer.fm_seekbar_highlight_large_right_offset );
        mLargeHighOffsetBottom = getInt( R.integer.fm_seekbar_highlight_large_bottom_offset );
        mSmallHighOffsetLeft = getInt( R.integer.fm_seekbar_highlight_left_offset );
        mSmallHighOffsetTop = getInt( R.integer.fm_seekbar_highlight_top_offset );
        mSmallHighOffsetRight = getInt( R.integer.fm_seekbar_highlight_right_offset );
        mSmallHighOffsetBottom = getInt( R.integer.fm_seekbar_highlight_bottom_offset );
        
        // Any value other than 1 hides the labels.
        int val = getInt( R.integer.fm_is_freq_shown );
        mIsFreqShown = val==1;
        
        if ( !mIsJPBand ){

            mFreqIndexs = getContext().getResources().getIntArray(R.array.freq_index);
            mFreqIndexPixels = getContext().getResources().getIntArray(R.array.freq_pixel_index);
            mMapIndex = getContext().getResources().getIntArray(R.array.bar_map);
            mLargeMapIndex = getContext().getResources().getIntArray(R.array.large_bar_map);
        } else {
            mFreqIndexs = getContext().getResources().getIntArray(R.array.freq_index_jp);
            mFreqIndexPixels = getContext().getResources().getIntArray(R.array.freq_pixel_index_jp);
            mMapIndex = getContext().getResources().getIntArray(R.array.bar_map_jp);
            mLargeMapIndex = getContext().getResources().getIntArray(R.array.large_bar_map_jp);
        }
        
        
        
    }
    

    /**
     * Landscape counterpart of initBounds. Called on its own, it swaps positions and tables but
     * leaves text size, track geometry and thumb position as the last init set them.
     */
    public void initBounds4Land(){

        mText1x = getInt( R.integer.fm_seekbar_text1_x_land );
        mText2x = getInt( R.integer.fm_seekbar_text2_x_land );
        mText3x = getInt( R.integer.fm_seekbar_text3_x_land );
        mText4x = getInt( R.integer.fm_seekbar_text4_x_land );
        mText5x = getInt( R.integer.fm_seekbar_text5_x_land );
        mText6x = getInt( R.integer.fm_seekbar_text6_x_land );
        mText7x = getInt( R.integer.fm_seekbar_text7_x_land );
        mText8x = getInt( R.integer.fm_seekbar_text8_x_land );
        mText1y = getInt( R.integer.fm_seekbar_text1_y_land );
        mText2y = getInt( R.integer.fm_seekbar_text2_y_land );
        mText3y = getInt( R.integer.fm_seekbar_text3_y_land );
        mText4y = getInt( R.integer.fm_seekbar_text4_y_land );
        mText5y = getInt( R.integer.fm_seekbar_text5_y_land );
        mText6y = getInt( R.integer.fm_seekbar_text6_y_land );
        mText7y = getInt( R.integer.fm_seekbar_text7_y_land );
        mText8y = getInt( R.integer.fm_seekbar_text8_y_land );
        

        mTextJP1x = getInt( R.integer.fm_jp_seekbar_text1_x_land );
        mTextJP2x = getInt( R.integer.fm_jp_seekbar_text2_x_land );
        mTextJP3x = getInt( R.integer.fm_jp_seekbar_text3_x_land );
        mTextJP4x = getInt( R.integer.fm_jp_seekbar_text4_x_land );
        mTextJP5x = getInt( R.integer.fm_jp_seekbar_text5_x_land );
        mTextJP6x = getInt( R.integer.fm_jp_seekbar_text6_x_land );
        mTextJP7x = getInt( R.integer.fm_jp_seekbar_text7_x_land );
        mTextJP8x = getInt( R.integer.fm_jp_seekbar_text8_x_land );

        mTextJP1y = getInt( R.integer.fm_jp_seekbar_text1_y_land );
        mTextJP2y = getInt( R.integer.fm_jp_seekbar_text2_y_land );
        mTextJP3y = getInt( R.integer.fm_jp_seekbar_text3_y_land );
        mTextJP4y = getInt( R.integer.fm_jp_seekbar_text4_y_land );
        mTextJP5y = getInt( R.integer.fm_jp_seekbar_text5_y_land );
        mTextJP6y = getInt( R.integer.fm_jp_seekbar_text6_y_land );
        mTextJP7y = getInt( R.integer.fm_jp_seekbar_text7_y_land );
        mTextJP8y = getInt( R.integer.fm_jp_seekbar_text8_y_land );
        

        mLargeHighOffsetLeft = getInt( R.integer.fm_seekbar_highlight_large_left_offset_land );
        mLargeHighOffsetTop = getInt( R.integer.fm_seekbar_highlight_large_top_offset_land );
        mLargeHighOffsetRight = getInt( R.integer.fm_seekbar_highlight_large_right_offset_land );
        mLargeHighOffsetBottom = getInt( R.integer.fm_seekbar_highlight_large_bottom_offset_land );
        mSmallHighOffsetLeft = getInt( R.integer.fm_seekbar_highlight_left_offset_land );
        mSmallHighOffsetTop = getInt( R.integer.fm_seekbar_highlight_top_offset_land );
        mSmallHighOffsetRight = getInt( R.integer.fm_seekbar_highlight_right_offset_land );
        mSmallHighOffsetBottom = getInt( R.integer.fm_seekbar_highlight_bottom_offset_land );
        
        int val = getInt( R.integer.fm_is_freq_shown_land );
        mIsFreqShown = val==1;
        
        if ( !mIsJPBand ){

            mFreqIndexs = getContext().getResources().getIntArray(R.array.freq_index_land);
            mFreqIndexPixels = getContext().getResources().getIntArray(R.array.freq_pixel_index_land);
            mMapIndex = getContext().getResources().getIntArray(R.array.bar_map_land);
            mLargeMapIndex = getContext().getResources().getIntArray(R.array.large_bar_map_land);
        } else {
    
            mFreqIndexs = getContext().getResources().getIntArray(R.array.freq_index_jp_land);
            mFreqIndexPixels = getContext().getResources().getIntArray(R.array.freq_pixel_index_jp_land);
            mMapIndex = getContext().getResources().getIntArray(R.array.bar_map_jp_land);
            mLargeMapIndex = getContext().getResources().getIntArray(R.array.large_bar_map_jp_land);
        }
        
    }

    public void setOrangeMode( boolean isOrangeMode ) {
    }
    
    /**
     * Stores the band, sets the four labels and the JP flag, then reruns init in the current
     * orientation, which reloads the tables and resets the thumb to the start. Each label is
     * assigned twice in a branch, and only the later value is kept and drawn.
     */
    public void setBand(int band) {
        mBand = band;
        if (mBand == 0) {
            mFreqLabelStart = "91.5";
            mFreqLabelMiddle = "97.9";
            mFreqLabelEnd = "104.3";
            mFreqLabelEnd = "104.3";
            mFreqLabelStart = "90";
            mFreqLabelMiddle = "95";
            mFreqLabelEnd = "100";
            mFreqLabelEndX = "105";
            // Set before init, because initBounds reads it to choose the tables.
            mIsJPBand = false;
            init( mIsLandScap );
        } else {
            mFreqLabelStart = "78.8";
            mFreqLabelMiddle = "83.1";
            mFreqLabelEnd = "87.5";
            mFreqLabelEndX = "87.5";
            mFreqLabelStart = "79";
            mFreqLabelMiddle = "82";
            mFreqLabelEnd = "85";
            mFreqLabelEndX = "88";
            
            // Set before init so the JP tables are loaded.
            mIsJPBand = true;
            
            init( mIsLandScap );
            
        }
    }
    


    /**
     * Ignores all input while disabled or while FMUtils.HeadSetPlugged is false, yet still returns
     * true so the events are consumed. DOWN arms a gesture, MOVE tracks it and UP commits it; MOVE
     * and UP do nothing unless DOWN set mPressed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsEnabled || !FMUtils.HeadSetPlugged)
            return true;

        Rect seekbarBound = mDrawThumb.getBounds();

        // Widens the thumb's hit zone by 10 px on each side so a press on the thumb is accepted
        // even inside the edge zones.
        mCheckBound.left = seekbarBound.left - 10;
        mCheckBound.right = seekbarBound.right + 10;
        mCheckBound.top = seekbarBound.top;
        mCheckBound.bottom = seekbarBound.bottom;

        int moveAction = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Clamping happens before hit testing, so a press outside the track counts as a press at
        // its end.
        if (x < mStartX) {
            x = mStartX;
        }
        if (x > mWidth + mStartX) {
            x = mWidth + mStartX;
        }

        if (moveAction != MotionEvent.ACTION_UP) {
            mMoveX = x;
        }

        int freq=0;

        switch (moveAction) {
            // Example with mStartX 15 and mWidth 250: a press at x=20 away from the thumb lies in
            // the 15..30 zone and is ignored, while a press at x=100 is accepted and the thumb
            // jumps there at once.
            case MotionEvent.ACTION_DOWN: {

                // Touches in the edge zones are ignored unless they hit the thumb
                if (mCheckBound.contains(x, y)
                        || !((x >= mWidth + mStartX - 15 && x <= mWidth + mStartX)
                        || (x <= mStartX + 15 && x >= mStartX))) {

                    mPressed = true;
                    mOnTouchDownTime = System.currentTimeMillis();
                    freq = (int) pixel2Freq(x);
                    setFreq(freq, false);
                
                    if ( mListener != null ) {
                        mListener.onStartTrackingTouch(freq);
                    }
                    // Seeds the position that ACTION_UP checks, in case no move sample is taken.
                    mLastMoveX = x;
                }
            }
                break;

            // Commits only if the press lasted more than SAVE_MOVE_TIME_INTERVAL; then it cancels
            // any running animation, sets the frequency and reports it. onStopTrackingTouch is
            // called either way; when the commit is skipped, freq is still 0 there.
            case MotionEvent.ACTION_UP: {
                if (mPressed) {
                    FMLog.d(TAG, "[FMSeekBar] touch up!");
                    long now = System.currentTimeMillis();
                    // x is already clamped to the track and mLeft equals mStartX, so the bounds
                    // test matters only for mLastMoveX.
                    if (now - mOnTouchDownTime > SAVE_MOVE_TIME_INTERVAL
                            && mLastMoveX >= mLeft && mLastMoveX <= mLeft + mWidth) {
                            freq = (int) pixel2Freq(x);
                            mHandler.removeCallbacks( mMoveTask );
                            setFreq(freq, false);
                            if (mListener != null) {
                                mListener.onProgressChanged(freq);
                            }
                    }
                        
                    if (mListener != null && mPressed ) {
                        mListener.onStopTrackingTouch(freq);
                    }
                    mPressed = false;
                }
            }
      
                break;
            // Samples mLastMoveX at most once per SAVE_MOVE_TIME_INTERVAL, but updates the thumb
            // and notifies the listener on every move inside the track.
            case MotionEvent.ACTION_MOVE: {
                    if (mPressed) {
                        long now = System.currentTimeMillis();

                        if (prevMoveTime == 0) {
                            prevMoveTime = now;
                        } else {
                            if (now - prevMoveTime > SAVE_MOVE_TIME_INTERVAL) {

                                prevMoveTime = now;
                                mLastMoveX = x;

                            }
                        }
                        if (x >= mLeft && x <= mLeft + mWidth) {
                                freq = (int) pixel2Freq(x);
                                setFreq(freq, false);
                                if (mListener != null) {
                                    mListener.onProgressChanged(freq);
                                }
                            
                        }
                    }
                }
                break;
        }

        return true;
    }

    /**
     * Clamps to FMDef.FREQUENCE_START..FREQUENCE_END, converts to a pixel, and centres both thumb
     * drawables on it. With isMap true the pixel snaps to the nearest mMapIndex entry; otherwise
     * map runs only to update the highlight size.
     */
    public void setFreq(int freq, boolean isMap) {
        
        
        if (freq < FMDef.FREQUENCE_START) {
            freq = FMDef.FREQUENCE_START;
        }
        if (freq > FMDef.FREQUENCE_END) {
            freq = FMDef.FREQUENCE_END;
        }
        
        mFreq = freq;
        int pixel = (int) freq2Pixel(freq);
        if ( isMap ){
           
            pixel = map( pixel );// snap the pixel to the nearest map index
            
        } else 
            map( pixel );
        
        // Integer halving: a 41 px thumb gives 20 on each side, so the bounds are 40 px wide.
        int left = pixel - mThumbWidth / 2;
        int top = mTop;
        int right = pixel + mThumbWidth / 2;
        int bottom = mThumbHeight + mTop;
        
        mDrawThumb.setBounds(left, top, right, bottom);
        mDrawThumbPress.setBounds(left, top, right, bottom);

        invalidate();
        
    }

    /**
     * Returns the nearest mMapIndex entry, with ties going to the lower one, and records whether
     * it is a large index. Example with {10, 33, 56}: pixel 40 lies between 33 and 56 with
     * distances 7 and 16, so it gives 33; pixel 45 has distances 12 and 11, so it gives 56. Pixels
     * below the first or beyond the last entry return that end and leave the highlight small; a
     * null or empty table returns 0.
     */
    private int map (int pixel){
        int mapIndex = 0;
        mIsLargeHighlght = false;
        if( mMapIndex==null || mMapIndex.length==0 )
            return mapIndex;
            
        if( pixel < mMapIndex[0] )
            return mMapIndex[0];
        
        int len = mMapIndex.length - 1;

        int span1 = 0;
        int span2 = 0;
        for( int i = 0; i < len; ++i ){
            span1 = pixel - mMapIndex[i];
            span2 = pixel - mMapIndex[i+1];
            if ( span1 >= 0 && span2 <= 0 ){

                if ( span1 > mMapIndex[i+1] - pixel ){
                    mapIndex =  mMapIndex[i+1];
                    mIsLargeHighlght = isLargeIndex( mMapIndex[i+1] );
                } else {
                    mapIndex = mMapIndex[i];
                    mIsLargeHighlght = isLargeIndex( mMapIndex[i] );
                }
                
                return mapIndex;
            }
        }
        
        return mMapIndex[len];
    }

    /**
     * Linear search of mLargeMapIndex for an exact pixel match; a null table gives false.
     */
    private boolean isLargeIndex( int pix ){
        boolean isLarge = false;
        
        if ( mLargeMapIndex != null ){
            int len = mLargeMapIndex.length;
            for( int i = 0; i < len; ++i ){
                if ( mLargeMapIndex[i] == pix ){
                    isLarge = true;
                    break;
                }
            }
        }
        
        return isLarge;
    }
    
 
    
    /**
     * Draws the labels, then the highlight centred on the thumb, then the thumb on top of both.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Recovers the thumb centre from the bounds that setFreq set.
        int x = mDrawThumb.getBounds().left + mThumbWidth / 2;

        // Writes the field, so the labels stay hidden; the highlight draw below is also skipped
        // under ISFAKE.
        if ( FMDef.ISFAKE ) mIsFreqShown = false;
        
        // Band 0 uses the default label positions; any other band uses the JP positions.
        if ( mIsFreqShown && mBand == 0 ){
            canvas.drawText(mFreqLabelStart, mText1x, mText1y, mPaitShadow);
            canvas.drawText(mFreqLabelStart, mText2x, mText2y, mPaint);
            canvas.drawText(mFreqLabelMiddle, mText3x, mText3y, mPaitShadow);
            canvas.drawText(mFreqLabelMiddle, mText4x, mText4y, mPaint);
            canvas.drawText(mFreqLabelEnd, mText5x, mText5y, mPaitShadow);
            canvas.drawText(mFreqLabelEnd, mText6x, mText6y, mPaint);
            canvas.drawText(mFreqLabelEndX, mText7x, mText7y, mPaitShadow);
            canvas.drawText(mFreqLabelEndX, mText8x, mText8y, mPaint);
        } else if ( mIsFreqShown ){
            canvas.drawText(mFreqLabelStart, mTextJP1x, mTextJP1y, mPaitShadow);
            canvas.drawText(mFreqLabelStart, mTextJP2x, mTextJP2y, mPaint);
            canvas.drawText(mFreqLabelMiddle, mTextJP3x, mTextJP3y, mPaitShadow);
            canvas.drawText(mFreqLabelMiddle, mTextJP4x, mTextJP4y, mPaint);
            canvas.drawText(mFreqLabelEnd, mTextJP5x, mTextJP5y, mPaitShadow);
            canvas.drawText(mFreqLabelEnd, mTextJP6x, mTextJP6y, mPaint);
            canvas.drawText(mFreqLabelEndX, mTextJP7x, mTextJP7y, mPaitShadow);
            canvas.drawText(mFreqLabelEndX, mTextJP8x, mTextJP8y, mPaint);
        }
   
        
        Drawable drawLight = null;
        int left =0,top=0,right=0,bottom=0;
        // The large or small size comes from the last map call; the disabled drawable is used when
        // mIsEnabled is false.
        if ( mIsLargeHighlght ){
            left = x + mLargeHighOffsetLeft;
            top = mHighLightTop + mLargeHighOffsetTop;
            right = x + mLargeHighOffsetRight;
            bottom = mHighLightBottom + mLargeHighOffsetBottom;
            
            if( mIsEnabled )
                drawLight = mHighLight;
            else
                drawLight = mHighLightDisable;
        }else {
            left = x + mSmallHighOffsetLeft;
            top = mHighLightTop2 + mSmallHighOffsetTop;
            right = x + mSmallHighOffsetRight;
            bottom = mHighLightBottom2 + mSmallHighOffsetBottom;
            
            if( mIsEnabled )
                drawLight = mHighLightSmall;
            else
                drawLight = mHighLightSmallDisable;
        }
        
        // Bounds are updated even when drawing is skipped.
        drawLight.setBounds( left, top, right, bottom ); 
        if ( !FMDef.ISFAKE )  drawLight.draw(canvas);
         
        if (mPressed) {
            mDrawThumbPress.draw(canvas);
        } else {  
            mDrawThumb.draw(canvas);
        }
    }

    /**
     * Starts false, so touches are ignored and the disabled highlights are drawn until
     * setEnabled(true) is called.
     */
    private boolean mIsEnabled;

    /**
     * Does not call super, so View's own enabled state is unchanged; only this field gates touches
     * and highlight choice.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        mIsEnabled = isEnabled;
        invalidate();
    }

    public void setTouchListener(FMSeekBarTouchListener listener) {
        mListener = listener;
    }

    /**
     * Equal ends report onMoveEnd at once without posting. Otherwise the step is distance /
     * mAnimationCount, raised to ±1 when that rounds to 0. Example: 1000 to 990 gives -10/15 = 0,
     * so the step is -1 and the direction is downward. Any pending run is removed first, so only
     * one animation is active.
     */
    public void startMoveTo( int from, int to ){
        FMLog.i("SeekBar", "!!!! @@@@ startMoveTo(" + from + "," + to + ")");

        if( from == to ) {
            
            if ( mListener != null )
                mListener.onMoveEnd();
            
            return;
        }
        
        mFromProgress = from;
        mToProgress = to;
        int dis = to - from;
        mProgressOffset = dis / mAnimationCount;
        
        mMoveDir = true;
        if ( mProgressOffset == 0 ) {
            if ( dis < 0 )mProgressOffset = -1;
            else mProgressOffset = 1;
        }
        
        if ( mProgressOffset < 0 )
            mMoveDir = false;
        mHandler.removeCallbacks( mMoveTask );
        mHandler.postDelayed(mMoveTask, mAnimationInterval);
        
    }
    
    /*
     * Shows the thumb as pressed while the bar has focus, unless the focus
     * arrived from the left or right.
     * 
     * @see android.view.View#onFocusChanged(boolean, int,
     * android.graphics.Rect)
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        FMLog.i("SeekBar", "[FMSeekBar] focused(" + focused + ")  direction(" + direction + ")");

        // Focus arriving from the left or right leaves the thumb released, so D-pad keys keep
        // moving focus instead of being captured.
        if (focused && !mPressed && (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT)) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
            return;
        }
        
        if ( focused && !mPressed ) {
            mPressed = true;
            invalidate();
        }
        // Losing focus releases the pressed state, which also stops D-pad forwarding.
        if ( !focused && mPressed ) {
            mPressed = false;
            invalidate();
        }

        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
    
    /**
     * Only while pressed: left and right are consumed and forwarded with false for key-down; other
     * keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (!mPressed) {
            return super.onKeyDown(keyCode, event);
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if ( mListener != null )
                    mListener.onDpadChanged(DPAD_BACK, false);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if ( mListener != null )
                    mListener.onDpadChanged(DPAD_NEXT, false);
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Mirror of onKeyDown, forwarding left and right with true for key-up.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        
        if (!mPressed) {
            return super.onKeyUp(keyCode, event);
        }
        
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if ( mListener != null )
                    mListener.onDpadChanged(DPAD_BACK, true);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if ( mListener != null )
                    mListener.onDpadChanged(DPAD_NEXT, true);
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Finds the first segment whose pixel range holds the pixel and scales inside it. Pixels at or
     * before the first pixel entry give the start frequency, pixels at or past the last give the
     * end, and any other miss returns 0, which setFreq then clamps.
     */
    private int pixel2Freq(int pixel) {
        int freq = 0;
        int LOW_FREQ_IDX = 0;
        if( mFreqIndexs == null || mFreqIndexPixels == null )
            return FMDef.FREQUENCE_START;
            
        // Both tables need more than two entries, or the start frequency is returned.
        if ( mFreqIndexs.length <= LOW_FREQ_IDX+2 || mFreqIndexPixels.length <= LOW_FREQ_IDX+2 )
            return FMDef.FREQUENCE_START;
        
        // Steps by two, so entries i and i+1 bound one segment.
        for ( int i = 0; i < mFreqIndexs.length; ++i, ++i ) {
            int pStart = mFreqIndexPixels[i];
            int pEnd = mFreqIndexPixels[i + 1];
            if (pixel >= pStart && pixel <= pEnd) {
                int fStart = mFreqIndexs[i];
                int fEnd = mFreqIndexs[i + 1];
                return pixelScale2Freq( pixel, pStart, pEnd, fStart, fEnd );
            }
        }

        // Reached only when no segment matched, since a match returns early.
        if ( freq == 0 ) {
            if ( pixel <= mFreqIndexPixels[LOW_FREQ_IDX] )
                freq = FMDef.FREQUENCE_START;
            else if ( pixel >= mFreqIndexPixels[mFreqIndexPixels.length-1] )
                freq = FMDef.FREQUENCE_END;
        }
        return freq;
    }

    /**
     * Inverse of pixel2Freq: clamps the frequency, then scales it inside the first segment whose
     * frequency range holds it. If no segment holds it, the frequency value itself is returned as
     * the pixel.
     */
    private int freq2Pixel(int freq) {
        if( mFreqIndexs == null || mFreqIndexPixels == null )
            return 0;
        
        if ( freq < FMDef.FREQUENCE_START ) freq = FMDef.FREQUENCE_START;
        if ( freq > FMDef.FREQUENCE_END ) freq = FMDef.FREQUENCE_END;

        int pix = freq;
        for (int i = 0; i < mFreqIndexs.length; ++i, ++i) {
            int fStart = mFreqIndexs[i];
            int fEnd = mFreqIndexs[i + 1];
            if (freq >= fStart && freq <= fEnd) {
                int pStart = mFreqIndexPixels[i];
                int pEnd = mFreqIndexPixels[i + 1];
                pix = freqScale2Pixel( freq, fStart, fEnd, pStart, pEnd );
                break;
            }
        }
        
        
        return pix;
    }

    /**
     * Linear scaling with inclusive spans, truncated down to a multiple of 100. Example: pixels
     * [10,109] and frequencies [1000,2999]: pixel 60 gives 50/100 × 2000 = 1000, plus 1000 = 2000;
     * pixel 37 gives 540 + 1000 = 1540, cut to 1500.
     */
    private int pixelScale2Freq( int pixel, int pStart, int pEnd, int fStart, int fEnd ){
        int freq = 0;
        freq = (int) (( (double)(pixel - pStart ) /(pEnd - pStart + 1 )) * (fEnd - fStart + 1 ) );
        freq = freq + fStart;
        freq = (freq / 100) * 100;
        return freq;
    }
    
    /**
     * Inverse scaling with inclusive spans, truncated. Example: frequency 2000 in [1000,2999] with
     * pixels [10,109] gives 1000/2000 × 100 = 50, plus 10 = 60, matching pixelScale2Freq's
     * example.
     */
    private int freqScale2Pixel( int freq, int fStart, int fEnd, int pStart, int pEnd ){
       int pixel = (int) ((double) (freq-fStart)/(fEnd-fStart+1)*(pEnd-pStart+1));
       pixel += pStart;
       return pixel;
    }
}
