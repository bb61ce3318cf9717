/*
 * Pauses the background player only while it plays and remembers that, so a restart resumes only
 * music that this class paused.
 */
package common;

import android.media.MediaPlayer;

/**
 * 背景音乐：画面销毁时暂停，重建时继续
 */
public class Sound {
	//由游戏页面设置的背景音乐
	public MediaPlayer bgSound;
	private boolean isBgPaused = false;

	public void pauseBgSound() {
		if (bgSound != null && bgSound.isPlaying()) {
			bgSound.pause();
			isBgPaused = true;
		}
	}

	public void restartBgSound() {
		if (bgSound != null && isBgPaused) {
			bgSound.start();
			isBgPaused = false;
		}
	}
}
