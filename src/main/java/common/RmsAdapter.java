/*
 * Exposes one shared store, created when the class loads under the database name
 * HappyToonGameInfo.
 */
package common;

/**
 * 游戏自己的存储，与TV SDK的存储分开
 */
public class RmsAdapter extends com.tordedex.tv.sdk.utils.RmsAdapter {
	private static RmsAdapter rms = new RmsAdapter("HappyToonGameInfo");

	public RmsAdapter(String dbName) {
		super(dbName);
	}

	public static RmsAdapter getInstance() {
		return rms;
	}
}
