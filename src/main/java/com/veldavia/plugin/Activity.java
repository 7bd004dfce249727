/*
 * Adds system events to the controller-bridging activity: two broadcast receivers report low
 * battery and headset plug changes, and volume and power key presses are reported, all as
 * CustomEvent messages to the FRG_Android_Plugin game object. The receivers are registered before
 * the parent's onCreate and unregistered before its onDestroy.
 */
package com.veldavia.plugin;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alnofen.unitydroid.UnityInputUnifierActivity;
import com.unity3d.player.UnityPlayer;

public class Activity extends UnityInputUnifierActivity {
	private final BatteryLowReceiver batteryLowReceiver = new BatteryLowReceiver();
	private final HeadsetPlugReceiver headsetPlugReceiver = new HeadsetPlugReceiver();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both receivers are registered before super.onCreate runs the parent's setup, and each
		// registration is paired with an unregister in onDestroy.
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_LOW);
		this.registerReceiver(batteryLowReceiver, filter);
		
		filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		this.registerReceiver(headsetPlugReceiver, filter);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		this.unregisterReceiver(batteryLowReceiver);
		this.unregisterReceiver(headsetPlugReceiver);
		super.onDestroy();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN is reported, so a held key sends again on each repeated down event and
		// the release sends nothing; every key still goes on to the default dispatch.
		final int action = event.getAction();
		final int keyCode = event.getKeyCode();
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (action == KeyEvent.ACTION_DOWN) {
					UnityPlayer.UnitySendMessage("FRG_Android_Plugin", "CustomEvent", "KEYCODE_VOLUME_UP");
				}
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (action == KeyEvent.ACTION_DOWN) {
					UnityPlayer.UnitySendMessage("FRG_Android_Plugin", "CustomEvent", "KEYCODE_VOLUME_DOWN");
				}
				break;
			case KeyEvent.KEYCODE_POWER:
				if (action == KeyEvent.ACTION_DOWN) {
					UnityPlayer.UnitySendMessage("FRG_Android_Plugin", "CustomEvent", "KEYCODE_POWER");
				}
				break;
			default:
			break;
		}
		
		return super.dispatchKeyEvent(event);
	}
}
