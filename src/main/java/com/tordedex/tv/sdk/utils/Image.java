package com.tordedex.tv.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.InputStream;

/**
 * A J2ME-style image over a Bitmap. Images read from the app's assets are scaled by the zoom
 * given to setConfig; the sizes it reports are in design units.
 */
public class Image {
	private static boolean isZoom = false;
	private static float scaleW = 1, scaleH = 1;
	private static Context context;

	private final Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** A mutable offscreen image of w x h pixels. */
	public Image(int w, int h, boolean isMutable) {
		// isMutable is not used. The bitmap made here is always mutable and never zoomed.
		this(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
	}

	public static void setConfig(boolean zoom, float scaleWidth, float scaleHeight, Context ctx) {
		isZoom = zoom;
		scaleW = zoom ? scaleWidth : 1;
		scaleH = zoom ? scaleHeight : 1;
		context = ctx;
	}

	public static Image createImage(String path) throws IOException {
		if (context == null) {
			throw new IOException("no context for " + path);
		}
		// Asset paths take no leading slash, so one is dropped: /a/b.png reads a/b.png.
		InputStream in = context.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
		Bitmap bmp;
		try {
			bmp = BitmapFactory.decodeStream(in);
		} finally {
			// Closed even when decoding throws.
			in.close();
		}
		// decodeStream gives null for data that is not an image.
		if (bmp == null) {
			throw new IOException("not an image: " + path);
		}
		if (isZoom) {
			// Rounded and kept at least 1 px: a 1 px image at zoom 0.4 stays 1 px.
			bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scaleW)),
					Math.max(1, Math.round(bmp.getHeight() * scaleH)), true);
		}
		return new Image(bmp);
	}

	public static Image createImage(Bitmap bmp) {
		// null in gives null out.
		return bmp == null ? null : new Image(bmp);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Graphics getGraphics() {
		// Canvas needs a mutable bitmap, such as the one the w x h constructor makes.
		return new Graphics(new Canvas(bitmap));
	}
}
