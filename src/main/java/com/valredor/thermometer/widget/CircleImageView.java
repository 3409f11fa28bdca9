/*
 * Shows the ImageView's picture clipped to a circle. onDraw lets the normal ImageView drawing
 * render into a reused offscreen bitmap, then fills a circle with that bitmap through a shader.
 */
package com.valredor.thermometer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按 CENTER_CROP 绘制到离屏位图，再裁成圆形画出
 */
public class CircleImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap mBitmap;
	private Canvas mCanvas;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (getDrawable() == null || w == 0 || h == 0) {
			return;
		}
		// The bitmap, its canvas and the shader are rebuilt together whenever the view size
		// changes, because the shader is bound to one bitmap.
		if (mBitmap == null || mBitmap.getWidth() != w || mBitmap.getHeight() != h) {
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			mPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		// The bitmap is reused between frames, so the previous frame must be cleared first.
		mBitmap.eraseColor(Color.TRANSPARENT);
		super.onDraw(mCanvas);
		// Centre of the padded content area: w=100 with paddingLeft 10 and paddingRight 0 gives
		// cx=55.
		float cx = (w + getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = (h + getPaddingTop() - getPaddingBottom()) / 2f;
		// Radius is half the shorter padded side, so the circle fits inside the padding.
		float r = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) / 2f;
		canvas.drawCircle(cx, cy, r, mPaint);
	}
}
