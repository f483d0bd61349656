/*
 * Draws a hue ring around a filled preview circle, with a black-to-color-to-white gradient bar
 * below it, and lets the user pick a color by touching the ring or the bar. Drawing and touch use
 * the same origin: the ring's center, moved up by the bar height. Touch handling writes the picked
 * color into the preview paint; onDraw reads that color back and getColor returns it. The bar's
 * middle stop is copied from the preview color only while a touch that began on the ring is
 * active, so picks on the bar shade the hue last chosen on the ring.
 */
package com.synezo.fooldreamlib.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint({"ClickableViewAccessibility", "DrawAllocation"})
public class ColorPickerView extends View {
	private Paint paint;
	private Paint centerPaint;
	private final int[] circleColors;
	private final int[] rectColors;
	private int width, height;
	// downInCircle starts true, so the first draw copies the initial color into the bar's middle
	// stop.
	private boolean downInCircle = true, downInRect, highlightCenter,
			highlightCenterLittle;

	public ColorPickerView(Context context, int color, int height, int width) {
		super(context);

		// The stored size is offset from the arguments and is used for the drawing origin, the
		// touch shift and onMeasure.
		this.height = height - 36;
		this.width = width + 350;
		setMinimumHeight(height - 36);
		setMinimumWidth(width + 350);

		circleColors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
				0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
		Shader circleShader = new SweepGradient(0, 0, circleColors, null);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(circleShader);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(50);
		// Uses the width argument, not the widened field, and width / 2 is integer division: with
		// width 400, radius = 200 * 0.7 - 25 = 115.
		radius = width / 2 * FACTOR - paint.getStrokeWidth() * 0.5f;

		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(color);
		centerPaint.setStrokeWidth(5);
		// With radius 115 this gives (115 - 25) * 0.7 = 63, leaving a gap between the preview
		// circle and the inner edge of the ring.
		centerRadius = (radius - paint.getStrokeWidth() / 2) * FACTOR;

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.parseColor("#72A1D1"));
		linePaint.setStrokeWidth(4);

		rectColors = new int[] { 0xFF000000, centerPaint.getColor(), 0xFFFFFFFF };
		rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rectPaint.setStrokeWidth(5);
		// The bar is as wide as the ring's outer diameter and is centered on x = 0.
		// interpRectColor relies on rectLeft being -rectRight.
		rectLeft = -radius - paint.getStrokeWidth() * 0.5f;
		rectTop = radius + paint.getStrokeWidth() * 0.5f
				+ linePaint.getStrokeMiter() * 0.5f + 15;
		rectRight = radius + paint.getStrokeWidth() * 0.5f;
		rectBottom = rectTop + RECT_HEIGHT;
	}

	// These fields are declared after the constructor, but instance initializers run before the
	// constructor body, so FACTOR and RECT_HEIGHT already hold their values there.
	private float radius, centerRadius, rectLeft, rectTop, rectRight,
			rectBottom;
	private Shader rectShader;
	private Paint linePaint;
	private Paint rectPaint;
	private final int RECT_HEIGHT = 50;
	private final float FACTOR = 0.7f;

	@Override
	protected void onDraw(Canvas canvas) {
		// This origin must match the shift in onTouchEvent.
		canvas.translate(width / 2, height / 2 - RECT_HEIGHT);
		canvas.drawCircle(0, 0, centerRadius, centerPaint);

		// Draws a ring of the preview color just outside the preview circle: fully opaque while
		// the finger is on the center, faint (alpha 0x90) once it has slid off.
		if (highlightCenter || highlightCenterLittle) {

			int c = centerPaint.getColor();
			centerPaint.setStyle(Paint.Style.STROKE);

			if (highlightCenter) {
				centerPaint.setAlpha(0xFF);
			} else if (highlightCenterLittle) {
				centerPaint.setAlpha(0x90);

			}
			canvas.drawCircle(0, 0, centerRadius + centerPaint.getStrokeWidth(),
					centerPaint);

			centerPaint.setStyle(Paint.Style.FILL);
			// setAlpha changed the stored color, so restoring the saved color also restores its
			// original alpha.
			centerPaint.setColor(c);
		}

		canvas.drawOval(new RectF(-radius, -radius, radius, radius), paint);
		if (downInCircle) {
			rectColors[1] = centerPaint.getColor();

		}

		// Rebuilt on every draw because the middle stop may have changed since the last frame.
		rectShader = new LinearGradient(rectLeft, 0, rectRight, 0, rectColors,
				null, Shader.TileMode.MIRROR);

		rectPaint.setShader(rectShader);
		canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, rectPaint);
		// Each border line is shifted by half its stroke so that it sits just outside the bar
		// instead of covering its edge.
		float offset = linePaint.getStrokeWidth() / 2;
		canvas.drawLine(rectLeft - offset, rectTop - offset * 2, rectLeft
				- offset, rectBottom + offset * 2, linePaint);
		canvas.drawLine(rectLeft - offset * 2, rectTop - offset, rectRight
				+ offset * 2, rectTop - offset, linePaint);
		canvas.drawLine(rectRight + offset, rectTop - offset * 2, rectRight
				+ offset, rectBottom + offset * 2, linePaint);
		canvas.drawLine(rectLeft - offset * 2, rectBottom + offset, rectRight
				+ offset * 2, rectBottom + offset, linePaint);
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Applies the same shift as the translate in onDraw, so x and y are measured from the
		// ring's center.
		float x = event.getX() - width / 2;
		float y = event.getY() - height / 2 + RECT_HEIGHT;
		// The hit band is radius plus or minus half the stroke width, exactly the painted stroke
		// of the ring.
		boolean inCircle = inColorCircle(x, y, radius
				+ paint.getStrokeWidth() / 2, radius - paint.getStrokeWidth()
				/ 2);
		boolean inCenter = inCenter(x, y, centerRadius);
		boolean inRect = inRect(x, y);
		// ACTION_DOWN deliberately falls through to ACTION_MOVE, so the first touch already picks
		// a color.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag keeps picking only from the element where it started; sliding from the ring
			// onto the bar changes nothing.
			downInCircle = inCircle;
			downInRect = inRect;
			highlightCenter = inCenter;
		case MotionEvent.ACTION_MOVE:
			if (downInCircle && inCircle) {
				// Screen y points down. A touch at (0, 100) gives atan2 = π/2, and unit = 0.25.
				float angle = (float) Math.atan2(y, x);
				// 将角度[-Pi, Pi]转化为[0, 1)
				float unit = (float) (angle / (2 * Math.PI));
				if (unit < 0) {
					unit += 1;
				}
				// With 7 stops, unit 0.25 gives p = 1.5: halfway between the second and third
				// stops.
				centerPaint.setColor(interpCircleColor(circleColors, unit));

			} else if (downInRect && inRect) {
				centerPaint.setColor(interpRectColor(rectColors, x));

			}
			// Only a touch that started on the center can highlight it. Leaving the center
			// switches to the faint highlight, and coming back restores the full one.
			if ((highlightCenter && inCenter)
					|| (highlightCenterLittle && inCenter)) {
				highlightCenter = true;
				highlightCenterLittle = false;
			} else if (highlightCenter || highlightCenterLittle) {
				highlightCenter = false;
				highlightCenterLittle = true;
			} else {
				highlightCenter = false;
				highlightCenterLittle = false;
			}
			invalidate();
			break;
		// Clearing downInCircle freezes the bar's middle stop until the next touch on the ring.
		case MotionEvent.ACTION_UP:
			if (downInCircle) {
				downInCircle = false;
			}
			if (downInRect) {
				downInRect = false;
			}
			if (highlightCenter) {
				highlightCenter = false;
			}
			if (highlightCenterLittle) {
				highlightCenterLittle = false;
			}
			invalidate();
			break;
		}

		return true;
	}

	// Comparing π r² values is the same as comparing squared distances. Points exactly on either
	// edge count as outside.
	private boolean inColorCircle(float x, float y, float outRadius,
			float inRadius) {
		double outCircle = Math.PI * outRadius * outRadius;
		double inCircle = Math.PI * inRadius * inRadius;
		double fingerCircle = Math.PI * (x * x + y * y);
		return fingerCircle < outCircle && fingerCircle > inCircle;
	}

	private boolean inCenter(float x, float y, float centerRadius) {
		double centerCircle = Math.PI * centerRadius * centerRadius;
		double fingerCircle = Math.PI * (x * x + y * y);
		return fingerCircle < centerCircle;
	}

	// Unlike the circle tests, the bar's edges are inclusive.
	private boolean inRect(float x, float y) {
		return x <= rectRight && x >= rectLeft && y <= rectBottom
				&& y >= rectTop;
	}

	private int interpCircleColor(int colors[], float unit) {
		if (unit <= 0) {
			return colors[0];
		}
		if (unit >= 1) {
			return colors[colors.length - 1];
		}
		// Finds segment i and the fraction within it. For unit 0.25 over 7 colors, p = 1.5, so i =
		// 1 and p = 0.5.
		float p = unit * (colors.length - 1);
		int i = (int) p;
		p -= i;
		int c0 = colors[i];
		int c1 = colors[i + 1];
		int a = ave(Color.alpha(c0), Color.alpha(c1), p);
		int r = ave(Color.red(c0), Color.red(c1), p);
		int g = ave(Color.green(c0), Color.green(c1), p);
		int b = ave(Color.blue(c0), Color.blue(c1), p);
		return Color.argb(a, r, g, b);
	}

	// Left of center the color blends black into the middle stop; right of center it blends the
	// middle stop into white. For x = -rectRight / 2, p = 0.5: halfway from black to the middle
	// color. At x = 0, p = 0 and the middle color is returned.
	private int interpRectColor(int colors[], float x) {
		int a, r, g, b, c0, c1;
		float p;
		if (x < 0) {
			c0 = colors[0];
			c1 = colors[1];
			p = (x + rectRight) / rectRight;
		} else {
			c0 = colors[1];
			c1 = colors[2];
			p = x / rectRight;
		}
		a = ave(Color.alpha(c0), Color.alpha(c1), p);
		r = ave(Color.red(c0), Color.red(c1), p);
		g = ave(Color.green(c0), Color.green(c1), p);
		b = ave(Color.blue(c0), Color.blue(c1), p);
		return Color.argb(a, r, g, b);
	}

	// Linear blend of one channel, rounded. For s = 0, d = 255 and p = 0.5: 0 + round(127.5) =
	// 128.
	private int ave(int s, int d, float p) {
		return s + Math.round(p * (d - s));
	}

	public int getColor() {
		return centerPaint.getColor();
	}
}
