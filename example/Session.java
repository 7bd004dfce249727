/*
 * Example: one short session of the plug-in in its host. Robolectric plays Android, the
 * controller service stand-in plays player 1's controller, and Unity's stand-in logs what the game
 * gets. Run it with: mvn test -Dtest=Session
 */
import static com.alnofen.gcs.api.ControllerEvent.CommonCodes.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.alnofen.gcs.ControllerService;
import com.unity3d.player.UnityPlayer;
import com.veldavia.plugin.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Session {
    @Test
    public void play() {
        ControllerService controllers = Robolectric.setupService(ControllerService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.alnofen.gcs", ControllerService.class.getName()), controllers.onBind(null));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        idle();

        controllers.controller(1, true);
        controllers.button(1, A_BUTTON, true);
        controllers.button(1, A_BUTTON, false);
        controllers.analog(1, LEFT_ANALOG, 0f, -0.9f);
        controllers.analog(1, LEFT_ANALOG, 0f, 0f);
        controllers.analog(1, R2_ANALOG, 0.8f, 0f);
        idle();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        idle();
        Activity.disableAccelerometer();
        Activity.enableCutsceneMode();
        controllers.button(1, START_BUTTON, false);
        idle();
        Activity.disableCutsceneMode();
        controllers.controller(1, false);
        idle();

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println(item.msg);
        }
        System.out.println("toasts: " + ShadowToast.shownToastCount() + ", the last: " + ShadowToast.getTextOfLatestToast());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
