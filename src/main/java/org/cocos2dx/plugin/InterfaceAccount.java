package org.cocos2dx.plugin;

/**
 * A single-method contract, so a lambda such as () -> true can implement it.
 */
public interface InterfaceAccount {
	/** Handles the player's exit; true when the plug-in took care of it. */
	public boolean Exitgame();
}
