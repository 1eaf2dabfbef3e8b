/*
 * Checks the About screen and the two guide screens under Robolectric. Each test first runs the
 * launcher start through AppHost, so the app's storage and preferences are prepared, then builds
 * the screen under test from an explicit intent and drives it by clicks. The About test reads the
 * version back from the package manager, so the expected text follows whatever the build declares.
 * It then follows the licence dialog's positive button to the view intent that the button fires.
 */
package com.velbedex.apps.GeoFormSurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
@RunWith(RobolectricTestRunner.class)
public class AboutHelpTest {

    @Test
    public void aboutShowsNameAndVersionAndItsLicenceOpensThePortal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs the splash to its hand-over first; the returned intent is not used here.
        AppHost.startFromLauncher();
        Activity about = AppHost.start(new Intent(app, Activity_About.class)).get();

        assertEquals("GeoFormSurvey", ((TextView) about.findViewById(R.id.txtAppNameTitle)).getText().toString());
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("Version " + version, ((TextView) about.findViewById(R.id.txtAppVersion)).getText().toString());

        // The licence image opens a MaterialDialog, and that dialog's positive button starts the
        // view intent read back below.
        about.findViewById(R.id.imgLicense).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://survey-portal.example/"), browser.getData());
    }

    /*
    - each guide screen shows its guide's title above the PDF; its back arrow closes it
     */
    @Test
    public void guideScreensShowTheirTitleAndBackClosesThem() {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.startFromLauncher();
        // Each row pairs a guide activity class with the string resource expected as its title;
        // the casts on guide[0] and guide[1] rely on that order.
        Object[][] guides = {{Activity_Help.class, R.string.soft_guide}, {Activity_How.class, R.string.field_guide}};
        for (Object[] guide : guides) {
            Activity screen = AppHost.start(new Intent(app, (Class<?>) guide[0])).get();
            View back = screen.findViewById(R.id.imgBack);
            // The title is taken as the second child of the back arrow's parent, so this assertion
            // depends on the layout placing the title right after the arrow in the same container.
            assertEquals(app.getString((Integer) guide[1]), ((TextView) ((ViewGroup) back.getParent()).getChildAt(1)).getText().toString());
            back.performClick();
            // isFinishing turns true once finish() has been called on the screen by the back
            // arrow's click.
            assertTrue(screen.isFinishing());
        }
    }
}
