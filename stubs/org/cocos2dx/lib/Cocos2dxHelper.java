package org.cocos2dx.lib;

import android.content.Context;

/**
 * STAND-IN for the cocos2d-x engine's Cocos2dxHelper, which is not part of this project: only the
 * context it keeps, set by Cocos2dxActivity and read by RecordStore.
 */
public class Cocos2dxHelper {
	public static Context sContext = null;
}
