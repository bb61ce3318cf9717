package com.tordedex.tv.sdk.utils;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A J2ME-style font: face and style as given, size in pixels.
 */
public class Font {
	public static final int STYLE_PLAIN = 0, STYLE_BOLD = 1;
	private final int face, style, size;

	private Font(int face, int style, int size) {
		this.face = face;
		this.style = style;
		this.size = size;
	}

	public static Font getFont(int face, int style, int size) {
		return new Font(face, style, size);
	}

	public int getFace() {
		return face;
	}

	public int getStyle() {
		return style;
	}

	public int getSize() {
		return size;
	}

	void apply(Paint paint) {
		paint.setTextSize(size);
		paint.setTypeface((style & STYLE_BOLD) != 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
	}

	public int stringWidth(String s) {
		Paint paint = new Paint();
		apply(paint);
		return (int) paint.measureText(s);
	}

	public int getHeight() {
		Paint paint = new Paint();
		apply(paint);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}
}
