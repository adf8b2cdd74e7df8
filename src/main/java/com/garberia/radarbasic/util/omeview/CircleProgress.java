/*
 * Draws a blue three-quarter ring that keeps turning once startAnim is called: the animator's
 * updates write startAngle and invalidate, and onDraw reads startAngle to place the arc.
 */
package com.garberia.radarbasic.util.omeview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc, shown while a scan runs.
 */
public class CircleProgress extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float startAngle;
	private ValueAnimator animator;

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		// 4 dp in pixels, e.g. 8 px at density 2.
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
	}

	public void startAnim() {
		// Built once and reused, so repeated calls restart the same 0-to-360 sweep, one turn per
		// second without end.
		if (animator == null) {
			animator = ValueAnimator.ofFloat(0, 360);
			animator.setDuration(1000);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.addUpdateListener(a -> {
				startAngle = (Float) a.getAnimatedValue();
				invalidate();
			});
		}
		animator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (animator != null) {
			// Cancelling on detach stops updates reaching a view no longer shown.
			animator.cancel();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insetting by the stroke width keeps the stroke, which straddles the oval's edge, inside
		// the view.
		float inset = paint.getStrokeWidth();
		oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(oval, startAngle, 270, false, paint);
	}
}
