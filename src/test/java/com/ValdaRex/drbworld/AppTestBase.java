/*
 * Base for Robolectric tests of the app. Before each test it wipes the state folder, starts
 * StandIns on the app's Uri_PORT with that folder, prepares the test device through Device and
 * resets static fields on Lib. Helpers read and write the files StandIns keeps there: device
 * properties, policy.json, settings.properties and mdm.log. Other helpers launch CoviMobileApp or
 * other screens and drain the main looper. The waiting helpers poll for up to 30 seconds and idle
 * the looper between checks, so they can see work that ends on background threads.
 */
package com.ValdaRex.drbworld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Properties;
import java.util.concurrent.Callable;

import stubs.Device;
import stubs.StandIns;

/** Starts the stand-ins with a fresh state and gives the device its part (as the launcher does). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Device id given to Device.prepare and used to find this device's properties file; the app
     * reports it as DvcId.
     */
    protected static final String DEVICE = "test-device";
    protected Application app;
    protected StandIns standIns;
    /**
     * Status passed to System.exit while trapExit is in effect, or null if no exit was attempted.
     */
    protected Integer exitStatus;

    @Before
    public void startDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File state = new File("target/test-stand-ins");
        // Deleting first means no file left by the previous test is seen by this one.
        delete(state);
        standIns = StandIns.start(Integer.parseInt(app.getString(R.string.Uri_PORT)), state);
        Device.prepare(app, DEVICE, true);
        // These static values are reset so one test's values do not carry into the next.
        Lib.dateg = null;
        Lib.iBack = 0;
        Lib.stg.clear();
    }

    @After
    public void stopTimers() {
        CoviMobileApp.ResetClose();
        // Removes the exit trap; passing null also works when trapExit was never called.
        System.setSecurityManager(null);
    }

    /** Records System.exit instead of ending the test JVM. */
    protected void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exitStatus = status;
                // Throwing keeps the exit from taking place, and the code that called exit sees a
                // SecurityException.
                throw new SecurityException("exit " + status);
            }

            // Every other permission check passes, so only exits are trapped.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
    }

    protected static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // Children go first because File.delete does not remove a non-empty folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    // ------------------------------------------------------------- stand-in state

    protected void device(String status) throws Exception {
        // device() reloads deviceProps and saveDevice writes that same object back, so the two
        // must be called in this order.
        device().setProperty("status", status);
        saveDevice();
    }

    private Properties deviceProps;

    /**
     * The file is read fresh on each call, and a missing file gives empty properties. The object
     * is kept in deviceProps for saveDevice.
     */
    protected Properties device() throws Exception {
        deviceProps = new Properties();
        File file = standIns.deviceFile(DEVICE);
        if (file.exists()) {
            FileReader reader = new FileReader(file);
            deviceProps.load(reader);
            reader.close();
        }
        return deviceProps;
    }

    protected void saveDevice() throws Exception {
        FileWriter writer = new FileWriter(standIns.deviceFile(DEVICE));
        deviceProps.store(writer, null);
        writer.close();
    }

    protected void policy(String key, Object value) throws Exception {
        File file = new File(standIns.state, "policy.json");
        // read gives an empty string for a missing file, and JSONObject cannot parse an empty
        // string, so policy.json must already exist.
        JSONObject policy = new JSONObject(read(file)).put(key, value);
        Files.write(file.toPath(), policy.toString().getBytes(StandardCharsets.UTF_8));
    }

    protected void setting(String line) throws Exception {
        // The whole file is replaced by the one line given, which drops any earlier settings.
        Files.write(new File(standIns.state, "settings.properties").toPath(), line.getBytes(StandardCharsets.UTF_8));
    }

    protected String mdmLog() throws Exception {
        return read(new File(standIns.state, "mdm.log"));
    }

    protected static String read(File file) throws Exception {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    // ------------------------------------------------------------- the app

    protected CoviMobileApp launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected CoviMobileApp launch(Intent intent) {
        CoviMobileApp.ResetClose(); // an earlier run's timer ends with its process
        intent.setClassName(app, CoviMobileApp.class.getName());
        CoviMobileApp main = Robolectric.buildActivity(CoviMobileApp.class, intent).setup().get();
        idle();
        return main;
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms up to a 30-second limit; a condition already true returns at once
        // without sleeping.
        for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs the main-thread callbacks that background work posted, before the next
            // check.
            idle();
        }
    }

    /** The next activity the app started, waited for. */
    protected Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The next activity of this kind the app started, waited for. */
    protected Intent nextStarted(Class<?> screen) throws Exception {
        Intent next = nextStarted();
        // Other activities started in the meantime, such as the splash, are discarded. The loop
        // waits until one of the requested class appears or the time limit ends.
        while (!next.getComponent().getClassName().equals(screen.getName())) {
            next = nextStarted();
        }
        return next;
    }

    protected static String loaded(CoviMobileApp main) {
        return shadowOf(main.webvw).getLastLoadedUrl();
    }

    /** Calls a HybridApp method as the page's script does. */
    protected static Object page(CoviMobileApp main, String name, Object... args) throws Exception {
        // Gets the object registered under the HybridApp name and calls the first public method
        // whose name and argument count match; overloads are told apart only by count.
        Object hybridApp = shadowOf(main.webvw).getJavascriptInterface("HybridApp");
        for (Method method : hybridApp.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                return method.invoke(hybridApp, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    protected static File appFolder() {
        return new File(Environment.getExternalStorageDirectory(), "DRBMobile");
    }

    protected static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage();
    }
}
