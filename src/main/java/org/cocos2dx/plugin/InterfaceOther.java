/*
 * Contract for plugins of type 3 that receive Android activity results.
 */
package org.cocos2dx.plugin;

import android.content.Intent;

public interface InterfaceOther {
    int PluginType = 3;

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
