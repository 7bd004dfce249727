/*
 * Forwards each received broadcast, whatever its intent holds, to Unity as the ACTION_BATTERY_LOW
 * custom event.
 */
package com.veldavia.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

class BatteryLowReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
		UnityPlayer.UnitySendMessage("FRG_Android_Plugin", "CustomEvent", "ACTION_BATTERY_LOW");
    }
}
