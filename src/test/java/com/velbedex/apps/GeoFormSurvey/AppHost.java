package com.velbedex.apps.GeoFormSurvey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

/*
- the host side of a start: what the launcher, the permission prompt (answered by the user) and the activity
  manager do; the app's own classes do the rest as they join each other
 */
public final class AppHost {

    private AppHost() {
    }

    /*
    - a saved login, as Activity_Login leaves it in the app's preferences
     */
    public static void saveAccount(String accountJson) {
        RuntimeEnvironment.getApplication().getSharedPreferences("INBAR_BAMBOO_GLOBAL", 0).edit()
                .putString("PRE_KEY_ACCOUNT_INFO", accountJson).commit();
    }

    /*
    - the launcher's intent for this package (Activity_Splash by the manifest)
     */
    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new IllegalStateException("the manifest names no launcher activity");
        return intent;
    }

    /*
    - starts an activity from the intent that asked for it
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) {
        try {
            // The class comes from the intent's component. An intent without one fails here with a
            // NullPointerException.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible, as a real
            // start would.
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /*
    - the launcher starts the app; every permission prompt is answered "allow"; the splash runs its course.
      Returns the intent of the screen the splash hands over to (Activity_Login or Activity_Main).
     */
    public static Intent startFromLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        // a new process: FileProvider's static cache holds no roots of an earlier test's folders
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        ActivityController<Activity> splash = start(launcherIntent());
        // The wait is bounded by wall time because the data copy runs on a real background thread.
        long deadline = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < deadline) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // The permission screen is answered and the loop goes on. Any other intent is the
                // hand-over and is returned.
                if (next.getComponent() != null && next.getComponent().getClassName().endsWith("TedPermissionActivity")) {
                    onAllowPermissions(start(next).get());
                    continue;
                }
                return next;
            }
            // the splash waits on the main thread's clock and copies its data on a background thread
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                // A short real sleep gives the background thread time, since idling the looper
                // does not advance it.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Fails fast when the splash finished without handing over, instead of waiting out the
            // full minute.
            if (splash.get().isFinishing() && shadowOf(app).peekNextStartedActivity() == null) {
                throw new IllegalStateException("the splash finished without starting a screen");
            }
        }
        throw new IllegalStateException("the splash did not hand over within a minute");
    }

    /*
    - the main looper runs what is due within the next 2 s (animations, posted work, answers handed back)
     */
    public static void idle() {
        // Uses a fixed 2 s window, so work due later stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /*
    - the map of a screen that hosts it as R.id.mapFragment (Main, Surveying, Drawing), with the stand-in's touch hooks
     */
    public static com.google.android.gms.maps.GoogleMap onMap(Activity activity) {
        return ((com.google.android.gms.maps.MapFragment) activity.getFragmentManager().findFragmentById(R.id.mapFragment)).getMap();
    }

    /*
    - the system's permission prompt that the activity asked for (taken off the started-activities queue)
     */
    public static ShadowActivity.PermissionsRequest onTakePermissionPrompt(Activity activity) {
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // Only a system prompt intent is removed from the queue, so any other started activity
        // stays for the caller.
        if (prompt != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(prompt.getAction())) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // This is null when the activity asked for no permission.
        return shadowOf(activity).getLastRequestedPermission();
    }

    /*
    - the user taps "allow" on the system's permission prompt
     */
    private static void onAllowPermissions(Activity activity) {
        // Lets the permission screen post its request before the request is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = onTakePermissionPrompt(activity);
        // With no request there is nothing to answer.
        if (request == null) return;
        // Granted at the application as well, so later permission checks pass and not just the
        // result callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Runs what the result callback posts before the launcher loop looks at the queue again.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
