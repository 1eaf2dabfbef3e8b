package com.velbedex.apps.GeoFormSurvey;

import static com.velbedex.apps.GeoFormSurvey.SurveyData.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AboutHelpTest {

    @Test
    public void aboutShowsNameAndVersionAndItsLicenceOpensThePortal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.startFromLauncher();
        Activity about = AppHost.start(new Intent(app, Activity_About.class)).get();

        assertEquals("GeoFormSurvey", ((TextView) about.findViewById(R.id.txtAppNameTitle)).getText().toString());
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("Version " + version, ((TextView) about.findViewById(R.id.txtAppVersion)).getText().toString());

        about.findViewById(R.id.imgLicense).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://survey-portal.example/"), browser.getData());
    }

    /*
    - the viewer copies the asset to its cache and hands it to its native renderer, which cannot load on this host
      (the load ends in the viewer's "load pdf error")
     */
    @Test
    public void guideScreensOpenTheirPdfFromTheAssets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.startFromLauncher();
        Object[][] guides = {{Activity_Help.class, "app_guide.pdf"}, {Activity_How.class, "field_guide.pdf"}};
        for (Object[] guide : guides) {
            int errors = ShadowLog.getLogsForTag("PDFView").size();
            AppHost.start(new Intent(app, (Class<?>) guide[0]));
            waitFor(() -> ShadowLog.getLogsForTag("PDFView").size() > errors);
            byte[] asset;
            try (InputStream in = app.getAssets().open((String) guide[1])) {
                asset = in.readAllBytes();
            }
            assertArrayEquals(asset, Files.readAllBytes(new File(app.getCacheDir(), guide[1] + "-pdfview.pdf").toPath()));
        }
    }
}
