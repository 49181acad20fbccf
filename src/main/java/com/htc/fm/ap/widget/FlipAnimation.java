/*
 * Animates one digit image flipping about a horizontal axis. The constructor picks start and end
 * angles and the fade direction from one of four direction codes. Each frame, applyTransformation
 * combines a Camera X rotation, a vertical shift scaled by depth, and an alpha fade. initialize
 * must run first, since it creates the Camera.
 */
package com.htc.fm.ap.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.htc.fm.R;

public class FlipAnimation extends Animation {
    public FlipAnimation(Context context, int direction,
	    boolean isPakistanChannel) {
	this.direction = direction;
	// An unknown direction leaves both angles at 0 and fadeIn false, so the view only fades out
	// without turning.
	switch (this.direction) {
	case DirectionFlipIn:
	    fromDegrees = 90.0F;
	    toDegrees = 0.0F;
	    fadeIn = true;
	    break;

	case DirectionFlipOut:
	    fromDegrees = 0.0F;
	    toDegrees = -90F;
	    fadeIn = false;
	    break;

	case DirectionFlipAltIn:
	    fromDegrees = -90F;
	    toDegrees = 0.0F;
	    fadeIn = true;
	    break;

	case DirectionFlipAltOut:
	    fromDegrees = 0.0F;
	    toDegrees = 90F;
	    fadeIn = false;
	    break;
	}
	Drawable temp = context.getResources().getDrawable(
		R.drawable.fmradio_digit_0);
	// Pivot and shift distances come from the zero-digit drawable's intrinsic height, not from the
	// animated view's size.
	digitHeight = temp.getIntrinsicHeight();
	// Vertical offset factor applied while flipping
	if (isPakistanChannel) {
	    depth = 0.0F;
	} else {
	    depth = 0.6F;
	}
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
	// The angle moves linearly between the endpoints; for example, FlipIn at time 0.5 gives 90 +
	// (0 - 90) * 0.5 = 45 degrees.
	float degrees = fromDegrees + (toDegrees - fromDegrees)
		* interpolatedTime;
	float centerY = digitHeight;
	Camera camera = this.camera;
	Matrix matrix = t.getMatrix();
	if (fadeIn)
	    t.setAlpha(interpolatedTime);
	else
	    t.setAlpha(1.0F - interpolatedTime);
	camera.save();
	switch (direction) {
	default:
	    break;

	case DirectionFlipIn:
	    // With depth 0.6 the incoming digit starts offset by 0.6 * digitHeight, and the offset
	    // shrinks to 0 at the end; with depth 0 there is no shift.
	    camera.translate(0.0F, digitHeight * depth
		    * (1.0F - interpolatedTime), 0.0F);
	    break;

	case DirectionFlipOut:
	    camera.translate(0.0F, -(depth * centerY * interpolatedTime), 0.0F);
	    break;

	case DirectionFlipAltIn:
	    camera.translate(0.0F, -digitHeight * depth
		    * (1.0F - interpolatedTime), 0.0F);
	    break;

	case DirectionFlipAltOut:
	    camera.translate(0.0F, depth * centerY * interpolatedTime, 0.0F);
	    break;
	}
	camera.rotateX(degrees);
	camera.getMatrix(matrix);
	// Restoring discards this frame's translate and rotate, so they do not build up across frames.
	camera.restore();
	// Shifting by -centerY before and +centerY after makes the rotation pivot on the line y =
	// digitHeight instead of the top edge.
	matrix.preTranslate(-0.0F, -centerY);
	matrix.postTranslate(0.0F, centerY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
	    int parentHeight) {
	super.initialize(width, height, parentWidth, parentHeight);
	camera = new Camera();
    }

    public static final int DirectionFlipIn = 0;
    public static final int DirectionFlipOut = 1;
    public static final int DirectionFlipAltIn = 2;
    public static final int DirectionFlipAltOut = 3;
    private Camera camera;
    private float digitHeight;
    private float depth;
    private float fromDegrees;
    private float toDegrees;
    private boolean fadeIn;
    private int direction;
}
