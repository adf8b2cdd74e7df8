/*
 * Paints the current progress as a number centred at the thumb's horizontal position, in a text
 * size and colour the caller sets.
 */
package com.garberia.radarbasic.util.omeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar that writes its progress number on the thumb.
 */
public class NumberSeekBar extends SeekBar {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextSize(float size) {
		paint.setTextSize(size);
		invalidate();
	}

	public void setTextColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Progress fraction of the padded width, e.g. width 200, progress 25, max 100 gives
		// paddingLeft + 50; max 0 keeps it at the left.
		float x = getPaddingLeft() + (getMax() == 0 ? 0 : width * getProgress() / (float) getMax());
		// Ascent is negative, so this centres the glyphs vertically.
		float y = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2;
		canvas.drawText(String.valueOf(getProgress()), x, y, paint);
	}
}
