/*
 * Forwards each received broadcast to Unity as ACTION_HEADSET_PLUG without reading the intent, so
 * plugging and unplugging look alike.
 */
package com.veldavia.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

class HeadsetPlugReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
		UnityPlayer.UnitySendMessage("FRG_Android_Plugin", "CustomEvent", "ACTION_HEADSET_PLUG");
    }
}
