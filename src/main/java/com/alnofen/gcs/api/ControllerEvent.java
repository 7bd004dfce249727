package com.alnofen.gcs.api;

/**
 * What the controller service and its clients exchange, as android.os.Message: "what" is one of
 * the kinds below, arg1 the player number and arg2 the code's ordinal; an ANALOG message carries
 * the stick or trigger position under X and Y in its data.
 */
public final class ControllerEvent {
	public static final int REGISTER = 1;      // client to service, replyTo is the client
	public static final int UNREGISTER = 2;    // client to service
	public static final int CONNECTED = 3;
	public static final int DISCONNECTED = 4;
	public static final int PRESSED = 5;
	public static final int RELEASED = 6;
	public static final int ANALOG = 7;

	public static final String X = "x";
	public static final String Y = "y";

	public enum CommonCodes {
		A_BUTTON, B_BUTTON, X_BUTTON, Y_BUTTON,
		START_BUTTON, BACK_BUTTON, HOME_BUTTON,
		R1_BUTTON, R2_BUTTON, R3_BUTTON, L1_BUTTON, L2_BUTTON, L3_BUTTON,
		DPAD_UP, DPAD_RIGHT, DPAD_DOWN, DPAD_LEFT,
		LEFT_ANALOG, RIGHT_ANALOG, L2_ANALOG, R2_ANALOG,
		LEFT_ANALOG_AS_DPAD_UP, LEFT_ANALOG_AS_DPAD_RIGHT, LEFT_ANALOG_AS_DPAD_DOWN, LEFT_ANALOG_AS_DPAD_LEFT,
		RIGHT_ANALOG_AS_DPAD_UP, RIGHT_ANALOG_AS_DPAD_RIGHT, RIGHT_ANALOG_AS_DPAD_DOWN, RIGHT_ANALOG_AS_DPAD_LEFT
	}
}
