/*
 * Draws text, images and filled rectangles on a Canvas. The x and y are multiplied by the shared
 * scale that setConfig sets, then shifted by the anchor bits. Each instance keeps one Paint, so
 * the color, alpha and font persist between calls.
 */
package com.tordedex.tv.sdk.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * J2ME-style drawing over an android Canvas. Coordinates are in design units, scaled to pixels
 * by the zoom given to setConfig; anchors combine HCENTER/LEFT/RIGHT with VCENTER/TOP/BOTTOM.
 */
public class Graphics {
	public static final int HCENTER = 1, VCENTER = 2, LEFT = 4, RIGHT = 8, TOP = 16, BOTTOM = 32, BASELINE = 64;
	/**
	 * Static, so one setConfig applies to every Graphics, including those over offscreen images.
	 */
	private static float scaleW = 1, scaleH = 1;

	private final Canvas canvas;
	private final Paint paint = new Paint();
	private int alpha = 255;

	public Graphics(Canvas canvas) {
		this.canvas = canvas;
		paint.setAntiAlias(true);
		setColor(0);
		setFont(Font.getFont(0, 0, 20));
	}

	public static void setConfig(boolean isZoom, float scaleWidth, float scaleHeight) {
		scaleW = isZoom ? scaleWidth : 1;
		scaleH = isZoom ? scaleHeight : 1;
	}

	public void setFont(Font f) {
		f.apply(paint);
	}

	public void setColor(int rgb) {
		// The top byte is forced to opaque and then the stored alpha is applied, so a later
		// setColor keeps an earlier setAlpha.
		paint.setColor(0xff000000 | rgb);
		paint.setAlpha(alpha);
	}

	public void setAlpha(int a) {
		alpha = Math.max(0, Math.min(255, a));
		paint.setAlpha(alpha);
	}

	public void drawString(String s, int x, int y, int anchor) {
		if (s == null) {
			return;
		}
		// Only the point is scaled; the text size comes from the font in pixels.
		float px = x * scaleW, py = y * scaleH;
		float w = paint.measureText(s);
		Paint.FontMetrics fm = paint.getFontMetrics();
		if ((anchor & HCENTER) != 0) {
			px -= w / 2;
		} else if ((anchor & RIGHT) != 0) {
			px -= w;
		}
		if ((anchor & VCENTER) != 0) {
			py -= (fm.ascent + fm.descent) / 2;
		} else if ((anchor & BOTTOM) != 0) {
			py -= fm.descent;
		} else if ((anchor & BASELINE) == 0) {
			py -= fm.ascent;
		}
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(s, px, py, paint);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		if (img == null) {
			return;
		}
		float px = x * scaleW, py = y * scaleH;
		// The bitmap's size is already in pixels, so these anchor offsets are not multiplied by
		// the scale; anchor 3 centres the image on both axes.
		int w = img.getBitmap().getWidth(), h = img.getBitmap().getHeight();
		if ((anchor & HCENTER) != 0) {
			px -= w / 2f;
		} else if ((anchor & RIGHT) != 0) {
			px -= w;
		}
		if ((anchor & VCENTER) != 0) {
			py -= h / 2f;
		} else if ((anchor & BOTTOM) != 0) {
			py -= h;
		}
		canvas.drawBitmap(img.getBitmap(), px, py, paint);
	}

	public void fillRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.FILL);
		// Both corners are scaled, so the width and height scale as well.
		canvas.drawRect(x * scaleW, y * scaleH, (x + w) * scaleW, (y + h) * scaleH, paint);
	}
}
