package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ValdaRex.drbworld.CoviMobileApp;
import com.ValdaRex.drbworld.CoviMobileAppReg;
import com.ValdaRex.drbworld.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The start command's host (not the app): starts the stand-ins, then opens CoviMobileApp under
 * Robolectric as a device's launcher does (the device's part is {@link Device}), follows the screens the app opens and prints what the user sees on each.
 * With "register USER PASSWORD [NOTE]" it fills the registration dialog as the user would.
 */
public class AppLauncher {

    public static void main(String[] args) {
        System.setProperty("launcher.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            failure.getException().printStackTrace();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {

        private final Set<Dialog> shown = new HashSet<Dialog>();

        @Test
        public void launch() throws Exception {
            String[] args = System.getProperty("launcher.args", "").split("\n");
            Application app = RuntimeEnvironment.getApplication();
            StandIns standIns = StandIns.start(Integer.parseInt(app.getString(R.string.Uri_PORT)),
                    new File(System.getProperty("standins.state", "stubs-state")));
            String deviceId = System.getProperty("device.id", "device-1");
            System.out.println("stand-ins: " + standIns.state.getAbsolutePath() + ", device " + deviceId);

            Device.prepare(app, deviceId);
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, CoviMobileApp.class.getName());
            Activity main = Robolectric.buildActivity(CoviMobileApp.class, launch).setup().get();
            show(main);

            for (Intent next = nextStarted(); next != null; next = nextStarted()) {
                System.out.println("opens: " + next);
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                    continue;
                }
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(screen, next).setup().get();
                show(activity);
                if (activity instanceof CoviMobileAppReg && args[0].equals("register")) {
                    register(activity, args);
                    shadowOf(main).receiveResult(next, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    show(main);
                }
            }
        }

        private static Intent nextStarted() {
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }

        /** The user taps the request button and fills the dialog. */
        private void register(Activity reg, String[] args) {
            reg.findViewById(R.id.imgbtnreg).performClick();
            Dialog input = ShadowDialog.getLatestDialog();
            ((EditText) input.findViewById(R.id.et_userid)).setText(args[1]);
            ((EditText) input.findViewById(R.id.et_pwd)).setText(args.length > 2 ? args[2] : "");
            ((EditText) input.findViewById(R.id.et_Note)).setText(args.length > 3 ? args[3] : "");
            System.out.println("  user fills the registration dialog and taps OK");
            input.findViewById(R.id.imgbtnreg_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            printToast();
        }

        private void show(Activity activity) {
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
            print(activity.getWindow().getDecorView(), activity);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (shown.add(dialog) && dialog instanceof AlertDialog) {
                    ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
                    System.out.println("  dialog: " + alert.getTitle() + " | " + alert.getMessage());
                }
            }
            printToast();
        }

        private static void printToast() {
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
            }
        }

        private static void print(View view, Activity activity) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof WebView) {
                System.out.println("  web view loads: " + shadowOf((WebView) view).getLastLoadedUrl());
            } else if (view instanceof EditText) {
                System.out.println("  field: " + ((EditText) view).getHint());
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  text: " + ((TextView) view).getText());
            } else if (view instanceof ImageView && view.isClickable() && view.getId() != View.NO_ID) {
                System.out.println("  button: " + activity.getResources().getResourceEntryName(view.getId()));
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), activity);
                }
            }
        }
    }
}
