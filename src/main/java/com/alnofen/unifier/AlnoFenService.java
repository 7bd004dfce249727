package com.alnofen.unifier;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.alnofen.gcs.api.ControllerEvent;
import com.alnofen.gcs.api.ControllerEvent.CommonCodes;

import java.util.HashMap;
import java.util.Map;

/**
 * Client of the controller service app: binds to it, hands the events it sends to the callbacks
 * below on the main thread, and can remap either stick to four d-pad buttons.
 */
public abstract class AlnoFenService {
	private static final String TAG = "AlnoFenService";
	private static final ComponentName CONTROLLER_SERVICE =
			new ComponentName("com.alnofen.gcs", "com.alnofen.gcs.ControllerService");

	/** A remapped stick presses a direction once pushed past this, and releases it at or below it. */
	private static final float REMAP_THRESHOLD = 0.5f;
	// In the order up, down, left, right; up is negative y.
	private static final CommonCodes[] LEFT_DIRECTIONS = {CommonCodes.LEFT_ANALOG_AS_DPAD_UP,
			CommonCodes.LEFT_ANALOG_AS_DPAD_DOWN, CommonCodes.LEFT_ANALOG_AS_DPAD_LEFT, CommonCodes.LEFT_ANALOG_AS_DPAD_RIGHT};
	private static final CommonCodes[] RIGHT_DIRECTIONS = {CommonCodes.RIGHT_ANALOG_AS_DPAD_UP,
			CommonCodes.RIGHT_ANALOG_AS_DPAD_DOWN, CommonCodes.RIGHT_ANALOG_AS_DPAD_LEFT, CommonCodes.RIGHT_ANALOG_AS_DPAD_RIGHT};

	private final Messenger client = new Messenger(new Handler(Looper.getMainLooper(), this::receive));
	private Messenger server = null;
	private boolean leftRemap = false;
	private boolean rightRemap = false;
	/** The directions that each player's remapped stick holds down. */
	private final Map<String, boolean[]> held = new HashMap<>();

	private final ServiceConnection connection = new ServiceConnection() {
		@Override public void onServiceConnected(ComponentName name, IBinder binder) {
			server = new Messenger(binder);
			send(ControllerEvent.REGISTER);
			ServiceStatus(true);
		}

		@Override public void onServiceDisconnected(ComponentName name) {
			server = null;
			ServiceStatus(false);
		}
	};

	protected abstract void ButtonAction(ControllerPlayer player, CommonCodes code, boolean pressed);
	protected abstract void AnalogEvent(ControllerPlayer player, CommonCodes code, float x, float y);
	protected abstract void ControllerAction(ControllerPlayer player, boolean connected);
	protected abstract void ServiceStatus(boolean connected);

	public boolean BindService(Context context) {
		return context.bindService(new Intent().setComponent(CONTROLLER_SERVICE), connection, Context.BIND_AUTO_CREATE);
	}

	public void UnbindService(Context context) {
		if (server != null) {
			send(ControllerEvent.UNREGISTER);
			server = null;
		}
		context.unbindService(connection);
	}

	public void addLeftRemap() { leftRemap = true; }
	public void removeLeftRemap() { leftRemap = false; }
	public void addRightRemap() { rightRemap = true; }
	public void removeRightRemap() { rightRemap = false; }

	public void hideSystemUI(Activity activity) {
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	private void send(int what) {
		Message msg = Message.obtain(null, what);
		msg.replyTo = client;
		try {
			server.send(msg);
		} catch (RemoteException e) {
			Log.w(TAG, "Controller service unreachable", e);
		}
	}

	private boolean receive(Message msg) {
		ControllerPlayer player = new ControllerPlayer(msg.arg1);
		CommonCodes code = CommonCodes.values()[msg.arg2];
		switch (msg.what) {
			case ControllerEvent.CONNECTED:
			case ControllerEvent.DISCONNECTED:
				ControllerAction(player, msg.what == ControllerEvent.CONNECTED);
				return true;
			case ControllerEvent.PRESSED:
			case ControllerEvent.RELEASED:
				ButtonAction(player, code, msg.what == ControllerEvent.PRESSED);
				return true;
			case ControllerEvent.ANALOG:
				float x = msg.getData().getFloat(ControllerEvent.X);
				float y = msg.getData().getFloat(ControllerEvent.Y);
				AnalogEvent(player, code, x, y);
				if (code == CommonCodes.LEFT_ANALOG && leftRemap) {
					remap(player, LEFT_DIRECTIONS, x, y);
				} else if (code == CommonCodes.RIGHT_ANALOG && rightRemap) {
					remap(player, RIGHT_DIRECTIONS, x, y);
				}
				return true;
			default:
				return false;
		}
	}

	private void remap(ControllerPlayer player, CommonCodes[] directions, float x, float y) {
		String key = player.getPlayerNumber() + directions[0].name();
		boolean[] down = held.get(key);
		if (down == null) {
			down = new boolean[4];
			held.put(key, down);
		}
		boolean[] now = {y < -REMAP_THRESHOLD, y > REMAP_THRESHOLD, x < -REMAP_THRESHOLD, x > REMAP_THRESHOLD};
		for (int i = 0; i < now.length; i++) {
			if (now[i] != down[i]) {
				down[i] = now[i];
				ButtonAction(player, directions[i], now[i]);
			}
		}
	}
}
