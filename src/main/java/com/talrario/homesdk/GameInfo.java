package com.talrario.homesdk;

/**
 * The game's description handed to the platform when the SDK is initialised.
 */
public class GameInfo {
	/**
	 * Nothing in this class reads the fields back; it only holds what the setters give.
	 */
	private int		gameCtrlId;
	private String	gameName;
	private int		minPlayers;
	private int		maxPlayers;

	public void setGameCtrlId(int gameCtrlId) {
		this.gameCtrlId = gameCtrlId;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public void setMinPlayers(int minPlayers) {
		this.minPlayers = minPlayers;
	}

	public void setMaxPlayers(int maxPlayers) {
		this.maxPlayers = maxPlayers;
	}
}
