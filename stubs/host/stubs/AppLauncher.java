/*
 * Runs CoviMobileApp under Robolectric from the command line. main() hands the steps to one JUnit
 * test through a system property. launch() opens the launcher screen, then plays each step and
 * calls settle(), which runs the main looper and step() until nothing changes for a moment. step()
 * builds each activity the app started, reports closed screens and passes their results to
 * CoviMobileApp, and prints new dialogs, toasts and wipes. pageLoads() replays the URLs that
 * ShownWebView records.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ValdaRex.drbworld.CoviMobileApp;
import com.ValdaRex.drbworld.FCMIDService;
import com.ValdaRex.drbworld.FCMService;
import com.ValdaRex.drbworld.Lib;
import com.ValdaRex.drbworld.MsgHistory;
import com.ValdaRex.drbworld.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

/**
 * The start command's host (not the app): starts the stand-ins, then opens CoviMobileApp under
 * Robolectric as a device's launcher does ({@link Device} is the device's part; files under
 * stubs-state/sdcard/ are put on the device's storage), and plays each step given after it as
 * the user, the page or the device would, printing what the user sees: the screens that open and
 * close, their texts and buttons (again when they change), each URL a WebView is handed and each
 * page it moves back or forward to (each page then finishes loading), dialogs, toasts and a wipe.
 * Steps, one argument each:
 * <pre>
 *   offline                       (first) start without the stand-ins
 *   ask                           (first) the phone-state permission is not granted yet: the app asks
 *   tap ID | ok | cancel | back   the user taps a view, a dialog's button, back
 *   allow | deny                  the user answers the app's last permission request
 *   fill ID TEXT                  the user types into a field
 *   item TEXT | check TEXT        the user taps a list row, or its check box
 *   open URL                      the user follows a link in the page
 *   page METHOD ARG...            the page's script calls HybridApp.METHOD
 *   push LINK|- TEXT              the push service hands over a message; the user taps it
 *   token                         the push service refreshes the install's token
 *   history                       the user opens Message history from the launcher
 *   location GET|LOST|WipeExecute GPS TIME
 *                                 the device reports its location, or the wipe starts
 *   wait SECONDS                  time passes
 * </pre>
 */
public class AppLauncher {

    public static void main(String[] args) {
        System.setProperty("launcher.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(Launch.class);
        System.setSecurityManager(null); // the launcher's own exit, not the app's
        for (Failure failure : result.getFailures()) {
            System.out.println("stopped: " + failure.getException());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = {DeviceCamera.class, DeviceMicrophone.class, AppLauncher.ShownWebView.class})
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {

        private Application app;
        private CoviMobileApp main;
        private final List<Activity> screens = new ArrayList<Activity>();
        private final Map<Activity, Intent> started = new HashMap<Activity, Intent>();
        private final Set<Object> seen = new HashSet<Object>();
        private final Map<Activity, String> shown = new HashMap<Activity, String>();
        private final Map<WebView, Integer> pagesSeen = new HashMap<WebView, Integer>();
        private int toasts = 0;
        private long wipes = 0;

        @Test
        public void launch() throws Exception {
            List<String> steps = new ArrayList<String>(Arrays.asList(System.getProperty("launcher.args", "").split("\n")));
            steps.remove("");
            app = RuntimeEnvironment.getApplication();
            File state = new File(System.getProperty("standins.state", "stubs-state"));
            if (!steps.isEmpty() && steps.get(0).equals("offline")) {
                steps.remove(0);
            } else {
                StandIns.start(Integer.parseInt(app.getString(R.string.Uri_PORT)), state);
            }
            boolean ask = !steps.isEmpty() && steps.get(0).equals("ask");
            if (ask) {
                steps.remove(0);
            }
            String deviceId = System.getProperty("device.id", "device-1");
            System.out.println("stand-ins: " + state.getAbsolutePath() + ", device " + deviceId);
            Device.prepare(app, deviceId, !ask);
            final File appFolder = new File(Environment.getExternalStorageDirectory(), "DRBMobile");
            // On a device System.exit ends the app's process at once; here the exit first prints
            // what is left in the app's folder, then goes ahead, since checkExit does not throw.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkExit(int status) {
                    System.out.println("the app exits (" + status + "); left in its folder: " + Arrays.toString(appFolder.list()));
                }

                @Override
                public void checkPermission(java.security.Permission perm) {
                }
            });
            copy(new File(state, "sdcard").toPath(), Environment.getExternalStorageDirectory().toPath());

            app.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, CoviMobileApp.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            settle();
            for (String step : steps) {
                System.out.println("> " + step);
                play(step.split(" "));
                settle();
                Activity top = top();
                if (shown.containsKey(top) && !shown.get(top).equals(screen(top))) {
                    System.out.print("== " + top.getClass().getSimpleName() + "\n" + screen(top));
                    shown.put(top, screen(top));
                }
            }
        }

        private static void copy(Path from, Path to) throws Exception {
            if (Files.isDirectory(from)) {
                try (Stream<Path> files = Files.walk(from)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        Path target = to.resolve(from.relativize(file).toString());
                        if (Files.isDirectory(file)) {
                            Files.createDirectories(target);
                        } else {
                            Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }

        private static String rest(String[] words, int from) {
            return String.join(" ", Arrays.copyOfRange(words, Math.min(from, words.length), words.length));
        }

        private void play(String[] w) throws Exception {
            switch (w[0]) {
                case "tap":
                    find(w[1]).performClick();
                    break;
                case "fill":
                    ((EditText) find(w[1])).setText(rest(w, 2));
                    break;
                case "ok":
                case "cancel":
                    ShadowAlertDialog.getLatestAlertDialog().getButton(w[0].equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                    break;
                case "back":
                    top().onBackPressed();
                    break;
                case "allow":
                case "deny":
                    ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
                    int[] results = new int[request.requestedPermissions.length];
                    Arrays.fill(results, w[0].equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                    if (w[0].equals("allow")) {
                        shadowOf(app).grantPermissions(request.requestedPermissions);
                    }
                    // On a device the framework clears this flag once a request is answered.
                    // Activity.requestPermissions starts no new request while the flag is set, so
                    // it is cleared here by hand.
                    ReflectionHelpers.setField(Activity.class, main, "mHasCurrentPermissionsRequest", false); // answered
                    // The answer always goes to CoviMobileApp, and only its own last request is
                    // read, even when another screen asked.
                    main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                    break;
                case "item":
                case "check":
                    Dialog dialog = topDialog();
                    ListView list = list(dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView());
                    int row = rowOf(list, rest(w, 1));
                    // A tap on a device hits the row view that the list shows. This step instead
                    // acts on a fresh view from the adapter that is not attached to the list.
                    View view = list.getAdapter().getView(row, null, list);
                    if (w[0].equals("item")) {
                        list.performItemClick(view, row, row);
                    } else {
                        checkBoxOf(view).performClick();
                    }
                    break;
                case "open":
                    if (!shadowOf(main.webvw).getWebViewClient().shouldOverrideUrlLoading(main.webvw, w[1])) {
                        main.webvw.loadUrl(w[1]);
                    }
                    break;
                case "page":
                    System.out.println("  returns: " + callPage(w));
                    break;
                case "push":
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("body", rest(w, 2));
                    if (!w[1].equals("-")) {
                        data.put("link", w[1]);
                    }
                    // Each message gets a newly built FCMService whose onMessageReceived runs on
                    // this thread, whereas Firebase calls it on a background thread.
                    Robolectric.buildService(FCMService.class).create().get().onMessageReceived(new RemoteMessage("push-service", data));
                    List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
                    if (!shown.isEmpty() && seen.add(shown.get(shown.size() - 1))) {
                        Notification notification = shown.get(shown.size() - 1);
                        System.out.println("  notification: " + shadowOf(notification).getContentTitle() + " | " + shadowOf(notification).getContentText() + " (tapped)");
                        // The newest notification not seen before is tapped at once by sending its
                        // content intent, as if the user did.
                        notification.contentIntent.send();
                    } else {
                        System.out.println("  no notification; badge count " + android.preference.PreferenceManager.getDefaultSharedPreferences(app).getInt("BADGE_COUNT_UPDATE", 0));
                    }
                    break;
                case "token":
                    // A newly built FCMIDService gets the refresh call directly, with no token
                    // having changed.
                    Robolectric.buildService(FCMIDService.class).create().get().onTokenRefresh();
                    break;
                case "history":
                    app.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                            .setClassName(app, MsgHistory.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case "location":
                    System.out.println("  returns: " + Lib.SendLocation(w[1], w[2], rest(w, 3), app));
                    break;
                case "wait":
                    // The looper's clock moves in 100 ms jumps, one after each 100 ms sleep, so
                    // callbacks run up to 100 ms late. A wait of 2.5 runs about 25 rounds of
                    // step().
                    for (long end = System.currentTimeMillis() + (long) (Double.parseDouble(w[1]) * 1000); System.currentTimeMillis() < end; ) {
                        Thread.sleep(100);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                        step();
                    }
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + w[0]);
            }
        }

        private Object callPage(String[] w) throws Exception {
            Object hybridApp = shadowOf(main.webvw).getJavascriptInterface("HybridApp");
            for (Method method : hybridApp.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (method.getName().equals(w[1]) && types.length == w.length - 2 && method.isAnnotationPresent(JavascriptInterface.class)) {
                    Object[] args = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        args[i] = types[i] == int.class ? (Object) Integer.parseInt(w[i + 2]) : w[i + 2];
                    }
                    method.setAccessible(true);
                    return method.invoke(hybridApp, args);
                }
            }
            throw new IllegalArgumentException("no HybridApp." + w[1] + " with " + (w.length - 2) + " arguments");
        }

        private Activity top() {
            for (int i = screens.size() - 1; i >= 0; i--) {
                if (!screens.get(i).isFinishing()) {
                    return screens.get(i);
                }
            }
            return main;
        }

        /** The dialog showing over the top screen, if any. */
        private Dialog topDialog() {
            Dialog dialog = ShadowDialog.getLatestDialog();
            Context owner = dialog == null ? null : dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            return dialog != null && dialog.isShowing() && (owner == top() || !(owner instanceof Activity)) ? dialog : null;
        }

        /** The first shown view with this id name: in the dialog over the top screen, else on the screens from the top down. */
        private View find(String name) {
            int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
            List<View> roots = new ArrayList<View>();
            if (topDialog() != null) {
                roots.add(topDialog().getWindow().getDecorView());
            }
            for (int i = screens.size() - 1; i >= 0; i--) {
                if (!screens.get(i).isFinishing()) {
                    roots.add(screens.get(i).getWindow().getDecorView());
                }
            }
            for (View root : roots) {
                for (View view : views(root)) {
                    if (view.getId() == id && view.isShown()) {
                        return view;
                    }
                }
            }
            throw new IllegalArgumentException("no view " + name + " on the screen");
        }

        /** A view and all views within it, in order. */
        private static List<View> views(View root) {
            List<View> views = new ArrayList<View>();
            views.add(root);
            for (int c = 0; root instanceof ViewGroup && c < ((ViewGroup) root).getChildCount(); c++) {
                views.addAll(views(((ViewGroup) root).getChildAt(c)));
            }
            return views;
        }

        private static ListView list(View root) {
            for (View view : views(root)) {
                if (view instanceof ListView) {
                    return (ListView) view;
                }
            }
            throw new IllegalArgumentException("no list on the screen");
        }

        private static int rowOf(ListView list, String text) {
            for (int row = 0; row < list.getAdapter().getCount(); row++) {
                if (texts(list.getAdapter().getView(row, null, list)).contains(text)) {
                    return row;
                }
            }
            throw new IllegalArgumentException("no row " + text);
        }

        private static List<String> texts(View view) {
            List<String> texts = new ArrayList<String>();
            if (view.getVisibility() != View.VISIBLE) {
                return texts;
            } else if (view instanceof TextView && !(view instanceof CheckBox)) {
                texts.add(((TextView) view).getText().toString());
            } else if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(c)));
                }
            }
            return texts;
        }

        private static CheckBox checkBoxOf(View view) {
            if (view instanceof CheckBox) {
                return (CheckBox) view;
            }
            for (int c = 0; view instanceof ViewGroup && c < ((ViewGroup) view).getChildCount(); c++) {
                CheckBox box = checkBoxOf(((ViewGroup) view).getChildAt(c));
                if (box != null) {
                    return box;
                }
            }
            return null;
        }

        /**
         * Lets the app and its background work run until nothing changes for a moment and the app's
         * AsyncTask queue has run past a mark put at its end, printing what shows.
         */
        private void settle() throws Exception {
            final AtomicInteger passed = new AtomicInteger();
            int marks = 0;
            for (long quiet = System.currentTimeMillis(); ; Thread.sleep(100)) {
                shadowOf(Looper.getMainLooper()).idle();
                if (step()) {
                    quiet = System.currentTimeMillis();
                }
                if (passed.get() == marks) {
                    if (System.currentTimeMillis() - quiet >= 1500) {
                        return;
                    }
                    marks++;
                    AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                        public void run() {
                            passed.incrementAndGet();
                        }
                    });
                }
            }
        }

        private boolean step() throws Exception {
            boolean changed = false;
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
                changed = true;
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                    System.out.println("opens: " + next + (next.getData() != null ? " " + next.getData() : ""));
                    continue;
                }
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(screen, next).setup().get();
                screens.add(activity);
                started.put(activity, next);
                Device.createSurfaces(activity.getWindow().getDecorView());
                shadowOf(Looper.getMainLooper()).idle();
                shown.put(activity, screen(activity));
                System.out.print("== " + screen.getSimpleName() + "\n" + shown.get(activity));
                if (activity instanceof CoviMobileApp) {
                    main = (CoviMobileApp) activity;
                }
                pageLoads();
            }
            for (Activity screen : screens) {
                if (screen.isFinishing() && seen.add(screen)) {
                    changed = true;
                    System.out.println("closes: " + screen.getClass().getSimpleName());
                    if (screen != main && main != null && !main.isFinishing()) {
                        try {
                            // A device returns the result to whichever activity started the
                            // screen; here it always goes to CoviMobileApp. receiveResult throws
                            // when no matching request for a result was made, and that case is
                            // skipped.
                            shadowOf(main).receiveResult(started.get(screen), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                        } catch (RuntimeException notStartedForResult) {
                            // a screen that returns nothing
                        }
                    }
                }
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && seen.add(dialog)) {
                    changed = true;
                    if (dialog instanceof AlertDialog) {
                        System.out.println("  dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " | " + shadowOf((AlertDialog) dialog).getMessage());
                    } else {
                        StringBuilder out = new StringBuilder("  dialog:\n");
                        print(dialog.getWindow().getDecorView(), "    ", out);
                        System.out.print(out);
                    }
                }
            }
            long wiped = shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).getWipeCalledTimes();
            if (wiped > wipes) {
                changed = true;
                wipes = wiped;
                System.out.println("  the device is wiped");
            }
            if (ShadowToast.shownToastCount() > toasts) {
                changed = true;
                toasts = ShadowToast.shownToastCount();
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
            return pageLoads() || changed;
        }

        /**
         * Each page a shown screen's WebView was handed or moved to since the last look: printed, and
         * a web page loads and finishes, as a device's WebView tells its client.
         */
        private boolean pageLoads() {
            boolean changed = false;
            for (Activity screen : new ArrayList<Activity>(screens)) {
                for (View view : screen.isFinishing() ? new ArrayList<View>() : views(screen.getWindow().getDecorView())) {
                    if (!(view instanceof WebView)) {
                        continue;
                    }
                    WebView webView = (WebView) view;
                    List<String> pages = ((ShownWebView) shadowOf(webView)).pages;
                    for (int i = pagesSeen.containsKey(webView) ? pagesSeen.get(webView) : 0; i < pages.size(); i++) {
                        changed = true;
                        pagesSeen.put(webView, i + 1);
                        String url = pages.get(i).substring(pages.get(i).indexOf(": ") + 2);
                        System.out.println("  web view " + pages.get(i));
                        // A device's WebView calls onPageStarted and then onPageFinished for each
                        // page. Here only http and https pages get a call, and only
                        // onPageFinished; file, data and other URLs get none.
                        if (url.startsWith("http") && shadowOf(webView).getWebViewClient() != null) {
                            if (pages.get(i).startsWith("loads")) {
                                // Only a fresh load adds a history entry; moving back or forward
                                // uses the entries already kept.
                                shadowOf(webView).pushEntryToHistory(url);
                            }
                            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
                        }
                    }
                }
            }
            return changed;
        }

        /** What a screen shows (its web pages are printed as they load). */
        private static String screen(Activity activity) {
            StringBuilder out = new StringBuilder();
            print(activity.getWindow().getDecorView(), "  ", out);
            return out.toString();
        }

        private static void print(View view, String indent, StringBuilder out) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof EditText) {
                out.append(indent + "field " + name(view) + ": " + ((EditText) view).getHint()).append("\n");
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(indent + (view.isClickable() ? "button " + name(view) + ": " : "text: ") + ((TextView) view).getText()).append("\n");
            } else if (view instanceof ImageView && view.isClickable() && view.getId() != View.NO_ID) {
                out.append(indent + "button " + name(view)).append("\n");
            } else if (view instanceof ListView) {
                ListView list = (ListView) view;
                for (int row = 0; row < list.getAdapter().getCount(); row++) {
                    out.append(indent + "row: " + String.join(" | ", texts(list.getAdapter().getView(row, null, list)))).append("\n");
                }
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent, out);
                }
            }
        }

        private static String name(View view) {
            return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        }
    }

    /** The WebView as a device's shows it: each URL it is handed and each page it moves back or forward to, in order. */
    @Implements(WebView.class)
    public static class ShownWebView extends ShadowWebView {

        final List<String> pages = new ArrayList<String>();

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            super.loadUrl(url, headers);
            pages.add("loads: " + url);
        }

        @Implementation
        protected void goBack() {
            if (canGoBack()) {
                super.goBack();
                pages.add("moves back to: " + getUrl());
            }
        }

        @Implementation
        protected void goForward() {
            if (canGoForward()) {
                super.goForward();
                pages.add("moves forward to: " + getUrl());
            }
        }
    }
}
