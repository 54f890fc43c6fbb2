/*
 * A Drawable that paints its bitmap through a BitmapShader into a circle placed in the bitmap's
 * top-left square. Its intrinsic size is that square's side, and alpha and color filter go to the
 * same paint.
 */
package com.zallelin.nologin.customview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Shows a bitmap cut to a circle, its diameter the bitmap's shorter side.
 */
public class MyCicleView extends Drawable {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int diameter;

	public MyCicleView(Bitmap bitmap) {
		// The shader maps the bitmap from the canvas origin, so a 200 by 300 bitmap shows its top
		// 200 rows in a circle of diameter 200.
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		diameter = Math.min(bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	public void draw(Canvas canvas) {
		// Drawn from the canvas origin; getBounds is not used.
		canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return diameter;
	}

	@Override
	public int getIntrinsicHeight() {
		return diameter;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// The corners outside the circle stay transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
