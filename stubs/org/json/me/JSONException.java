package org.json.me;

/**
 * STAND-IN for org.json.me.JSONException of the J2ME JSON library (org.json.me), which no
 * package registry serves here. Only the member the game calls: a checked exception with a
 * message, thrown by the game server's client when an answer cannot be read.
 */
public class JSONException extends Exception {
	public JSONException(String message) {
		super(message);
	}
}
