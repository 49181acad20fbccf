/*
 * Shows a frequency as four flipping digit images, each an ImageSwitcher whose view ids, digit
 * drawables and flip side come from a subclass. initWithFreq must run after the child switchers
 * exist and before rotateSwitcher or setInterpolatorType, since it fills the per-position arrays.
 * rotateSwitcher then changes one position at a time. It sets durations and interpolators before
 * updateDigit, so the switch animates with them.
 */
package com.htc.fm.ap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.htc.fm.uiutil.LogHelper;

public abstract class FreqRollBarBase extends LinearLayout implements
	ViewSwitcher.ViewFactory {
    public FreqRollBarBase(Context context) {
	this(context, (AttributeSet) null);
    }

    public FreqRollBarBase(Context context, AttributeSet attrs) {
	super(context, attrs);
	this.context = context;
    }

    protected Context context;
    /**
     * Index 0 holds the units digit of frequency / 100, and index 3 holds the leading digit.
     */
    protected ImageSwitcher[] switchers = new ImageSwitcher[4];
    /**
     * Holds the digit value 0 to 9 shown at each position, which also indexes
     * getNumberResourceId().
     */
    protected int currentIndex[] = new int[4];
    protected int freq;
    protected FlipAnimation inAnimations[] = new FlipAnimation[4];
    protected FlipAnimation outAnimations[] = new FlipAnimation[4];
    protected FlipAnimation inAltAnimations[] = new FlipAnimation[4];
    protected FlipAnimation outAltAnimations[] = new FlipAnimation[4];

    private void updateDigit(int position) {
	// The leading digit is hidden when it is zero
	if (3 == position) {
	    if (currentIndex[position] == 0)
		switchers[position].setVisibility(View.INVISIBLE);
	    else
		switchers[position].setVisibility(View.VISIBLE);
	}
	// setImageResource swaps the switcher's two views and plays whichever in and out animations
	// are attached at that moment.
	int id = getNumberResourceId()[currentIndex[position]];
	switchers[position].setImageResource(id);
    }

    public void initWithFreq(int frequency) {
	freq = frequency;
	LogHelper.logDebug("[AP]FreqRollBarBase", (new StringBuilder()).append(
		"onCreate() freq: ").append(frequency).toString());
	// The last two digits are dropped and the rest are split least significant first: 10570 gives
	// 105, so positions 0 to 3 hold 5, 0, 1, 0 and the leading position is hidden. Only the lowest
	// four digits of the quotient are kept.
	int freqMHz = frequency / 100;
	for (int i = 0; i < 4; i++) {
	    switchers[i] = (ImageSwitcher) findViewById(getSwitcherId()[i]);
	    switchers[i].setFactory(this);

	    currentIndex[i] = freqMHz % 10;
	    freqMHz /= 10;

	    inAnimations[i] = new FlipAnimation(context, 0, isReversed());
	    // A zero duration makes the first digit appear at once. rotateSwitcher sets the real
	    // duration later.
	    inAnimations[i].setDuration(0L);
	    inAnimations[i].setFillAfter(false);
	    inAnimations[i]
		    .setInterpolator(new DecelerateInterpolator(2.0F));
	    outAnimations[i] = new FlipAnimation(context, 1, isReversed());
	    outAnimations[i].setDuration(0L);
	    outAnimations[i].setFillAfter(false);
	    outAnimations[i]
		    .setInterpolator(new DecelerateInterpolator(2.0F));
	    inAltAnimations[i] = new FlipAnimation(context, 2, isReversed());
	    inAltAnimations[i].setDuration(0L);
	    inAltAnimations[i].setFillAfter(false);
	    inAltAnimations[i]
		    .setInterpolator(new DecelerateInterpolator(2.0F));
	    outAltAnimations[i] = new FlipAnimation(context, 3, isReversed());
	    outAltAnimations[i].setDuration(0L);
	    outAltAnimations[i].setFillAfter(false);
	    outAltAnimations[i]
		    .setInterpolator(new DecelerateInterpolator(2.0F));

	    // isReversed picks the alternate pair, which flips from the opposite side. The same flag
	    // was passed to each FlipAnimation, where true gives a depth of 0.
	    if (isReversed()) {
		switchers[i].setInAnimation(inAltAnimations[i]);
		switchers[i].setOutAnimation(outAltAnimations[i]);
	    } else {
		switchers[i].setInAnimation(inAnimations[i]);
		switchers[i].setOutAnimation(outAnimations[i]);
	    }
	    updateDigit(i);
	}
    }

    public abstract boolean isReversed();

    /**
     * Type 0 gives linear timing and type 1 gives deceleration with factor 2; any other value
     * leaves the current interpolators in place.
     */
    public void setInterpolatorType(int position, int interpolatorType) {
	switch (interpolatorType) {
	case 0:
	    inAnimations[position].setInterpolator(new LinearInterpolator());
	    outAnimations[position].setInterpolator(new LinearInterpolator());
	    inAltAnimations[position].setInterpolator(new LinearInterpolator());
	    outAltAnimations[position]
		    .setInterpolator(new LinearInterpolator());
	    return;

	case 1:
	    inAnimations[position].setInterpolator(new DecelerateInterpolator(
		    2.0F));
	    outAnimations[position]
		    .setInterpolator(new DecelerateInterpolator(2.0F));
	    inAltAnimations[position].setInterpolator(new DecelerateInterpolator(
		    2.0F));
	    outAltAnimations[position]
		    .setInterpolator(new DecelerateInterpolator(2.0F));
	    break;
	}
    }

    /**
     * Returns the value stored by initWithFreq; rotateSwitcher does not change it.
     */
    public int getFreq() {
	return freq;
    }

    /**
     * Returns true when the position's image was replaced. A zero duration replaces it at once,
     * and tryToPlay forces that even for an unchanged digit. A nonzero duration animates only when
     * the digit differs and ignores tryToPlay.
     */
    public boolean rotateSwitcher(int position, int forwordCurrentNumber,
	    int duration, int interpolatorType, boolean tryToPlay) {
	boolean isNextExist = false;
	if (LogHelper.isDebugEnabled()) {
	    LogHelper.logDebug(
		    "[AP]FreqRollBarBase",
		    (new StringBuilder())
			    .append("rotateSwitcher() switcher: ")
			    .append(position)
			    .append(", forwordCurrentNumber: ")
			    .append(forwordCurrentNumber)
			    .append(", duration:")
			    .append(duration)
			    .append(", mCurrentIndex[switcher]: ")
			    .append(currentIndex[position]).toString());
	}
	if (duration == 0) {
	    // Switch the digit without animating by detaching the animations temporarily
	    if (currentIndex[position] != forwordCurrentNumber || tryToPlay) {
		currentIndex[position] = forwordCurrentNumber;
		// The current animations are saved and reattached after updateDigit, so later animated
		// calls still have them.
		Animation ani1 = switchers[position].getInAnimation();
		Animation ani2 = switchers[position].getOutAnimation();
		switchers[position].setInAnimation(null);
		switchers[position].setOutAnimation(null);
		updateDigit(position);
		switchers[position].setInAnimation(ani1);
		switchers[position].setOutAnimation(ani2);
		isNextExist = true;
	    }
	} else if (currentIndex[position] != forwordCurrentNumber) {
	    currentIndex[position] = forwordCurrentNumber;
	    // All four animations get the duration, not only the attached pair. This happens before
	    // updateDigit because setImageResource starts the animation.
	    inAnimations[position].setDuration(duration);
	    outAnimations[position].setDuration(duration);
	    inAltAnimations[position].setDuration(duration);
	    outAltAnimations[position].setDuration(duration);
	    setInterpolatorType(position, interpolatorType);
	    updateDigit(position);
	    isNextExist = true;
	}
	return isNextExist;
    }

    public abstract int[] getSwitcherId();

    public abstract int[] getNumberResourceId();

    @Override
    public View makeView() {
	ImageView i = new ImageView(context);
	i.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
	i.setLayoutParams(new android.widget.FrameLayout.LayoutParams(-1, -1));
	i.setDrawingCacheEnabled(true);
	return i;
    }

    public abstract void setFreq(int i);
}
