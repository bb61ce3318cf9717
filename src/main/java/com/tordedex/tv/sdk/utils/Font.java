package com.tordedex.tv.sdk.utils;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A J2ME-style font: the default face, bold or plain by style, size in pixels.
 */
public class Font {
	public static final int STYLE_BOLD = 1;
	private final int style, size;

	/**
	 * face is not kept, so the typeface is always the default.
	 */
	private Font(int face, int style, int size) {
		this.style = style;
		this.size = size;
	}

	public static Font getFont(int face, int style, int size) {
		return new Font(face, style, size);
	}

	void apply(Paint paint) {
		// Set as given in pixels; Graphics' zoom does not scale it.
		paint.setTextSize(size);
		// Only the bold bit counts; any other style is plain.
		paint.setTypeface((style & STYLE_BOLD) != 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
	}
}
