package com.tordedex.tv.sdk.utils;

/**
 * One screen of a J2ME-style screen stack, in design units (SW x SH).
 */
public abstract class Screen {
	/**
	 * The design size. TVSDKView scales by the real size over these.
	 */
	public static final int SW = 1280, SH = 720;
	public int screenId;
	/**
	 * Kept for whoever owns the screen; nothing in this class reads it.
	 */
	private boolean active = false;

	public Screen(int id) {
		screenId = id;
	}

	public abstract void init();

	public abstract void update();

	public abstract void draw(Graphics g);

	public abstract void clear();

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean getActive() {
		return active;
	}
}
