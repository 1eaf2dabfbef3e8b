package com.velbedex.apps.GeoFormSurvey.dev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbedex.apps.GeoFormSurvey.AppHost;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/*
- starts the program in its host: the launcher starts Activity_Splash under Robolectric, permission prompts are
  answered "allow", the splash runs its course, and the screen it lands on is shown: its visible texts (and those of
  a dialog over it) on stdout, and a PNG screenshot in the file named by -Dstart.screenshot (default target/start-screen.png).
  -Dstart.account=NAME starts as a surveyor who logged in before (the saved login Activity_Login leaves).
  Run: mvn -B -q test-compile exec:java -Dexec.mainClass=com.velbedex.apps.GeoFormSurvey.dev.StartApp -Dexec.classpathScope=test
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Only the launch test is run, through JUnit, so that the Robolectric runner sets up its
     * sandbox.
     */
    public static void main(String[] args) {
        // Robolectric's preinstrumented Android jars are not used for this run.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Request.method(StartApp.class, "launch"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status tells the caller whether launch passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws IOException {
        // The empty default means no saved login, so the app starts as for a new user.
        String account = System.getProperty("start.account", "");
        if (!account.isEmpty()) {
            // The organisation and manager fields are saved empty.
            AppHost.saveAccount("{\"f_account\":\"" + account + "\",\"f_name\":\"" + account
                    + "\",\"f_organ\":\"\",\"f_manager\":\"\"}");
        }
        Intent landing = AppHost.startFromLauncher();
        // startFromLauncher returns the intent the splash ended with. The landed screen is started
        // from it.
        Activity screen = AppHost.start(landing).get();
        // let the screen settle (map ready, camera moves, first dialogs)
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }

        System.out.println("Landed on: " + screen.getClass().getSimpleName());
        StringBuilder texts = new StringBuilder();
        onCollectTexts(screen.getWindow().getDecorView(), texts);
        System.out.print(texts);
        // Only the most recent dialog, and only while it is shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogView = null;
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            dialogView = dialog.getWindow().getDecorView();
            StringBuilder dialogTexts = new StringBuilder();
            onCollectTexts(dialogView, dialogTexts);
            System.out.println("Dialog over it:");
            System.out.print(dialogTexts);
        }

        File png = new File(System.getProperty("start.screenshot", "target/start-screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        onScreenshot(screen.getWindow().getDecorView(), dialogView, png);
        System.out.println("Screenshot: " + png);
    }

    private static void onCollectTexts(View view, StringBuilder out) {
        // Hidden views are skipped together with everything inside them.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are left out. Newlines are flattened so each text prints on one line.
            if (text != null && text.toString().trim().length() > 0) {
                out.append("  ").append(text.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) onCollectTexts(group.getChildAt(i), out);
        }
    }

    /*
    - the activity's window, and a shown dialog's window centred over it behind a dim
     */
    private static void onScreenshot(View decor, View dialog, File png) throws IOException {
        // At least 1×1, since createBitmap refuses zero sizes in case the window has not been laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White first, so transparent areas don't come out empty in the PNG.
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        // A dialog with no size yet is not drawn.
        if (dialog != null && dialog.getWidth() > 0 && dialog.getHeight() > 0) {
            // A black dim at alpha 128 of 255, about half opaque.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            int save = canvas.save();
            // Centred, e.g. xhdpi w360dp gives a 720 px wide window; a 600 px dialog gets an
            // offset of (720 − 600) / 2 = 60.
            canvas.translate((decor.getWidth() - dialog.getWidth()) / 2f, (decor.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            // Undo the translation before anything else could draw.
            canvas.restoreToCount(save);
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
