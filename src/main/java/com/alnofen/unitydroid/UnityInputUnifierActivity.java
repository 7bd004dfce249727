/*
 * Bridges controller input from an AlnoFenService into a Unity scene. The inner service subclass
 * receives button, analog, connection and service-status callbacks, maps each controller code to a
 * short string tag, and sends it with UnityPlayer.UnitySendMessage to the game object named by
 * GAME_OBJECT_NAME. A static reference to the resumed instance lets static methods toggle button
 * remaps, system UI hiding, accelerometer suppression and a cutscene mode. Cutscene mode blocks
 * analog input and most buttons, and turns releases of a few buttons into a synthetic screen tap.
 * Accelerometer suppression finds Unity's sensor listener by reflection and unregisters it.
 */
package com.alnofen.unitydroid;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.alnofen.gcs.api.ControllerEvent.CommonCodes;
import com.alnofen.unifier.ControllerPlayer;
import com.alnofen.unifier.AlnoFenService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;

public class UnityInputUnifierActivity extends UnityPlayerActivity
{
	private static String GAME_OBJECT_NAME = "AlnoFenSingleton"; // match this to the game object that will host this class

	// -------------------------------------------
	// ---- Start Unity Message Signature Constants ----
	// match these to the public methods we will call in the unity class hosted by GameObject specified by GAME_OBJECT_NAME above.
	
	private static final String ButtonPress = "set_Button";
	private static final String ButtonRelease = "clear_Button";
	private static final String analogEvent = "analog_Event";
	private static final String controllerEvent = "controller_Event";
	private static final String serviceEvent = "service_Event";
	
	/**
	 * Button tags are appended directly to the player number, so player 2 pressing Start sends
	 * set_Button with "2ST".
	 */
	private static final String BUTTON_X = "X";
	private static final String BUTTON_Y = "Y";
	private static final String BUTTON_A = "A";
	private static final String BUTTON_B = "B";
	private static final String BUTTON_START = "ST";
	private static final String BUTTON_BACK = "SEL";
	private static final String BUTTON_ALNOFEN = "GT";  //alnofen button 
	private static final String BUTTON_R1 = "R1";
	private static final String BUTTON_L1 = "L1";
	private static final String BUTTON_R2 = "R2";
	private static final String BUTTON_L2 = "L2";
	private static final String BUTTON_R3 = "R3";
	private static final String BUTTON_L3 = "L3";
	private static final String DIRECTION_UP = "U";
	private static final String DIRECTION_LEFT = "L";
	private static final String DIRECTION_RIGHT = "R";
	private static final String DIRECTION_DOWN = "D";

	/**
	 * Analog tags go in the second comma-separated field of analog_Event messages; only LA and RA
	 * carry a y value.
	 */
	private static final String LEFT_ANALOG = "LA";  //left analog
	private static final String RIGHT_ANALOG = "RA"; //right analog
        private static final String L2_ANALOG = "L2A";   //L2 analog
        private static final String R2_ANALOG = "R2A";   //R2 Analog

    /**
     * Tags for analog sticks reported as digital directions; these arrive through button events,
     * not analog ones.
     */
    private static final String DIRECTION_LEFT_ANALOG_LEFT = "LAL";
    private static final String DIRECTION_LEFT_ANALOG_RIGHT = "LAR";
    private static final String DIRECTION_LEFT_ANALOG_UP = "LAU";
    private static final String DIRECTION_LEFT_ANALOG_DOWN = "LAD";

    private static final String DIRECTION_RIGHT_ANALOG_LEFT = "RAL";
    private static final String DIRECTION_RIGHT_ANALOG_RIGHT = "RAR";
    private static final String DIRECTION_RIGHT_ANALOG_UP = "RAU";
    private static final String DIRECTION_RIGHT_ANALOG_DOWN = "RAD";

    /**
     * Sent with controller_Event after the player number, for example "1XC" when player 1
     * connects.
     */
    private static final String CONTROLLER_DISCONNECTED = "XD";
	private static final String CONTROLLER_CONNECTED = "XC";

	// ---- End Unity Message Signature Constants ----
    // -------------------------------------------

    private boolean shouldKillAccelerometer = false;

    /**
     * Set in onCreate and onResume and cleared in onPause, so the static entry points below act
     * only on a created, unpaused instance and do nothing otherwise.
     */
    private static UnityInputUnifierActivity currentActivity = null;
	/**
	 * Holds the binding to the input service; it is created and bound in onCreate and unbound in
	 * onDestroy.
	 */
	private UnityService service = null;

    // Cutscene mode state, while this is true releasing the BACK, START, B
    // or HOME button is forwarded to the UnityPlayer view as a tap.
    private boolean inCutscene = false;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = this;
		service = new UnityService();
		service.BindService(this);
		// The service exists before any remap call can reach it, and the left remap is switched on
		// by default right after binding.
		service.addLeftRemap();
                service.hideSystemUI(this);
                // Reapplies a suppression requested earlier through disableAccelerometer.
                if (shouldKillAccelerometer)
                {
                    killAccelerometer();
                }
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Releases the binding made in onCreate; service is non-null here because onCreate always
		// creates it.
		service.UnbindService(this);
	}

	protected void onResume() {
		// Restores the static reference cleared in onPause before the superclass resume runs.
		currentActivity = this;
		super.onResume();
                service.hideSystemUI(this);
                // The listener is unregistered again on every resume while the flag is set, not
                // only once.
                if (shouldKillAccelerometer) {
                    killAccelerometer();
                }
	}

	protected void onPause() {
		// Static calls made while paused become no-ops until the next onResume.
		currentActivity = null;
		super.onPause();
	}
	
/**
 * Each static toggle checks both references because the activity may be paused or its service not
 * yet created.
 */
public static void addLeftButtonRemap(){
		if(currentActivity!=null && currentActivity.service!=null){
			currentActivity.service.addLeftRemap();
		}
	}
	
	public static void removeLeftButtonRemap(){
		if(currentActivity!=null && currentActivity.service!=null){
			currentActivity.service.removeLeftRemap();
		}
	}
	
	public static void addRightButtonRemap(){
		if(currentActivity!=null && currentActivity.service!=null){
			currentActivity.service.addRightRemap();
		}
	}
	
	public static void removeRightButtonRemap(){
		if(currentActivity!=null && currentActivity.service!=null){
			currentActivity.service.removeRightRemap();
		}
	}

        public static void hideAndroidSystemUI(){
            if(currentActivity!=null && currentActivity.service!=null){
                currentActivity.service.hideSystemUI(currentActivity);
            }
        }

    /**
     * Sets the flag first so later onCreate and onResume calls keep suppressing, then unregisters
     * at once.
     */
    public static void disableAccelerometer()
    {
        if (currentActivity != null)
        {
            currentActivity.shouldKillAccelerometer = true;
            currentActivity.killAccelerometer();
        }
    }

    /**
     * Registers nothing; it only stops the unregistering done on later creates and resumes.
     */
    public static void enableAccelerometer()
    {
        if (currentActivity != null) {
            currentActivity.shouldKillAccelerometer = false;
        }
    }

    /**
     * The flag is read on every callback by controllerButtonEvent and controllerAnalogEvent.
     */
    public static void enableCutsceneMode()
    {
        if (currentActivity != null) {
            currentActivity.inCutscene = true;
        }
    }

    public static void disableCutsceneMode()
    {
        if (currentActivity != null) {
            currentActivity.inCutscene = false;
        }
    }

    /**
     * Inner, non-static subclass, so its callbacks can forward to the enclosing activity's private
     * senders.
     */
    class UnityService extends AlnoFenService{
		@Override protected void ButtonAction(ControllerPlayer player, CommonCodes code, boolean pressed) {
			controllerButtonEvent(player, code, pressed);
		}
		
		@Override protected void AnalogEvent(ControllerPlayer player, CommonCodes code, float x, float y) {
			controllerAnalogEvent(player, code, x, y);
		}
		
		@Override protected void ControllerAction(ControllerPlayer player, boolean connected) {
			// Qualified with the outer class because this inner class declares a method of the
			// same name.
			UnityInputUnifierActivity.this.ControllerAction(player, connected ? CONTROLLER_CONNECTED : CONTROLLER_DISCONNECTED);
		}
		
		@Override protected void ServiceStatus(boolean connected) {
			// Unity is told first, then a short toast shows the new status.
			UnityInputUnifierActivity.this.ServiceStatus(connected);
            if(connected)
            {
                Toast.makeText(UnityInputUnifierActivity.this, "GCS connected", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(UnityInputUnifierActivity.this, "GCS DIS-connected", Toast.LENGTH_SHORT).show();
            }
		}
		
	}
	
	/**
	 * Centralizing controller event processing
	 */
	private void controllerAnalogEvent(ControllerPlayer player, CommonCodes code, float x, float y){
        // All analog input is dropped while in cutscene mode.
        if (inCutscene)
            return;

		// Codes not listed keep the empty name and are still sent, for example "1,,0.5," for
		// player 1.
		String codeName = "";
		// Only the two sticks have a second axis; triggers send x alone, so L2 at 0.8 for player 1
		// gives "1,L2A,0.8,".
		boolean sendY = false;
		switch(code){
			case LEFT_ANALOG:
				codeName = LEFT_ANALOG;
				sendY = true;
				break;
			case RIGHT_ANALOG:
				codeName = RIGHT_ANALOG;
				sendY = true;
				break;
			case R2_ANALOG:
				codeName = R2_ANALOG;
				break;
			case L2_ANALOG:
				codeName = L2_ANALOG;
				break;
		}

		AnalogEvent(player, codeName, x, y, sendY);
	}
	
	private void controllerButtonEvent(ControllerPlayer player, CommonCodes code, boolean press){
        // In cutscene mode no button reaches Unity except Home, which falls through to the normal
        // mapping below.
        if (inCutscene) {

            // Forward releases of the B, Start, Back and Home buttons to
            // the UnityView as a tap
            if (!press && (code.equals(CommonCodes.START_BUTTON)
                    || code.equals(CommonCodes.BACK_BUTTON)
                    || code.equals(CommonCodes.B_BUTTON)
                    || code.equals(CommonCodes.HOME_BUTTON)))
            {

                // Down and up are stamped 2 ms and 1 ms before now so the down comes first; both
                // are at coordinates (0,0) with no meta state and go through this activity's own
                // dispatchTouchEvent.
                MotionEvent touchDown = MotionEvent.obtain(SystemClock.uptimeMillis()-2,
                        SystemClock.uptimeMillis()-2, MotionEvent.ACTION_DOWN, 0, 0, 0);
                dispatchTouchEvent(touchDown);

                MotionEvent touchUp = MotionEvent.obtain(SystemClock.uptimeMillis()-1,
                        SystemClock.uptimeMillis()-1, MotionEvent.ACTION_UP, 0, 0, 0);
                dispatchTouchEvent(touchUp);
            }

            // Home both taps and still sends its GT message; the other cutscene buttons stop here
            // after the tap.
            if (!code.equals(CommonCodes.HOME_BUTTON))
                return;
        }
		
		// Stays null for any code not listed, and such events are dropped without a message.
		String buttonName = null;
		switch (code){
			case A_BUTTON:
				buttonName = BUTTON_A;
				break;
				
			case X_BUTTON: buttonName = BUTTON_X;
				break;
				
			case B_BUTTON:
				buttonName = BUTTON_B;
				break;
				
			case Y_BUTTON:
				buttonName = BUTTON_Y;
				break;
				
			case START_BUTTON:
				buttonName = BUTTON_START;
				break;
				
			case BACK_BUTTON:
				buttonName = BUTTON_BACK;
				break;
				
			case HOME_BUTTON:
				buttonName = BUTTON_ALNOFEN;
				break;
				
			case R1_BUTTON:
				buttonName = BUTTON_R1;
				break;
				
			case R2_BUTTON:
				buttonName = BUTTON_R2;
				break;
				
			case R3_BUTTON:
				buttonName = BUTTON_R3;
				break;
				
			case L1_BUTTON:
				buttonName = BUTTON_L1;
				break;
				
			case L2_BUTTON:
				buttonName = BUTTON_L2;
				break;
				
			case L3_BUTTON:
				buttonName = BUTTON_L3;
				break;
				
			case DPAD_UP:
				buttonName = DIRECTION_UP;
				break;
			case DPAD_RIGHT:
				buttonName = DIRECTION_RIGHT;
				break;
			case DPAD_DOWN:
				buttonName = DIRECTION_DOWN;
				break;
			case DPAD_LEFT:
				buttonName = DIRECTION_LEFT;
				break;

                // Stick directions reported as buttons get their own tags, separate from the
                // D-pad's U, R, D and L.
                case LEFT_ANALOG_AS_DPAD_UP:
                    buttonName = DIRECTION_LEFT_ANALOG_UP;
                    break;
                case LEFT_ANALOG_AS_DPAD_RIGHT:
                    buttonName = DIRECTION_LEFT_ANALOG_RIGHT;
                    break;
                case LEFT_ANALOG_AS_DPAD_DOWN:
                    buttonName = DIRECTION_LEFT_ANALOG_DOWN;
                    break;
                case LEFT_ANALOG_AS_DPAD_LEFT:
                    buttonName = DIRECTION_LEFT_ANALOG_LEFT;
                    break;

                case RIGHT_ANALOG_AS_DPAD_UP:
                    buttonName = DIRECTION_RIGHT_ANALOG_UP;
                    break;
                case RIGHT_ANALOG_AS_DPAD_RIGHT:
                    buttonName = DIRECTION_RIGHT_ANALOG_RIGHT;
                    break;
                case RIGHT_ANALOG_AS_DPAD_DOWN:
                    buttonName = DIRECTION_RIGHT_ANALOG_DOWN;
                    break;
                case RIGHT_ANALOG_AS_DPAD_LEFT:
                    buttonName = DIRECTION_RIGHT_ANALOG_LEFT;
                    break;

			}
		
			if(buttonName!=null){
				ButtonAction(player, buttonName, press);
			}
	}
	
	/**
	 * The body is the player number followed directly by the tag, so player 1 releasing R2 sends
	 * clear_Button with "1R2".
	 */
	private void ButtonAction(ControllerPlayer player, String name, boolean press){
		UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, (press ? ButtonPress : ButtonRelease), Integer.toString(player.getPlayerNumber()) + name);
	}

	/**
	 * <p> Send an analog event to Unity as "player,name,x,y"<p/>
	 * @param sendY whether y is included; otherwise the last field is empty
	 */

	private void AnalogEvent(ControllerPlayer player, String name, float x, float y, boolean sendY){
		// TextUtils.join always yields four fields, so an omitted y leaves a trailing comma rather
		// than dropping the field.
		UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, analogEvent, TextUtils.join(",", 
			new String[] {Integer.toString(player.getPlayerNumber()), name, Float.toString(x), (sendY ? Float.toString(y) : "")}));
	}
		
	/**
	 * For example player 3 disconnecting sends controller_Event with "3XD".
	 */
	private void ControllerAction(ControllerPlayer player, String name){
		UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, controllerEvent, Integer.toString(player.getPlayerNumber())+name);
	}
	
	private void ServiceStatus(boolean connected){
		// The body is the text "true" or "false".
		UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, serviceEvent, Boolean.toString(connected));
	}

    /**
     * Finds Unity's sensor listener through reflection and unregisters it
     * from the SensorManager.
     */
    private void killAccelerometer()
    {
        // The search has two steps: the UnityPlayer field on UnityPlayerActivity, then a field of
        // the named listener type on that player.
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        try
        {
            if (sensorManager != null)
            {
                UnityPlayer player = null;
                {
                    // Takes the first field declared directly on UnityPlayerActivity whose type is
                    // exactly UnityPlayer; inherited fields are not searched.
                    Field[] fields = UnityPlayerActivity.class.getDeclaredFields();
                    for (int i = 0; i < fields.length; i++)
                    {
                        if (fields[i].getType() == UnityPlayer.class)
                        {
                            fields[i].setAccessible(true);
                            // Read from this instance, because the field belongs to the superclass
                            // part of this activity.
                            player = (UnityPlayer) fields[i].get(this);
                            break;
                        }
                    }
                }

                if (player != null)
                {
                    SensorEventListener listener = null;
                    {
                        Field[] fields = UnityPlayer.class.getDeclaredFields();
                        for (int i = 0; i < fields.length; i++)
                        {
                            // Matched by type name string because that class is not referenced
                            // directly; the value found is cast to SensorEventListener.
                            if (fields[i].getType().getName().equals("com.unity3d.player.p"))
                            {
                                fields[i].setAccessible(true);
                                listener = (SensorEventListener)fields[i].get(player);
                                break;
                            }
                        }
                    }
                    // If either field is not found, nothing is unregistered and nothing is logged.
                    if (listener != null)
                        sensorManager.unregisterListener(listener);
                }
            }
        }
        catch (Exception e)
        {
            // Reflection errors, including a failed cast, are logged as a warning and otherwise
            // ignored, leaving the sensor listener as it was.
            Log.w("UnityInputUnifierActivity", "Exception during attempt to find sensor listener " + e.toString());
        }
    }
	
}
