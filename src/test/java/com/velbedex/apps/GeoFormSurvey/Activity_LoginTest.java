/*
 * Drives the login screen against a local SurveyServer seeded with one account. For each test, a
 * fresh temporary folder gets an accounts.json, the server starts on a free port, and it is
 * stopped afterwards. The helpers reach login through the full launcher start, point the app at
 * the server through its settings dialog and type credentials. Outcomes are read from the server's
 * recorded requests, the latest dialog's description and the app's shared preferences. Login
 * answers arrive off the main thread, so checks on them wait on a condition instead of reading
 * state at once.
 */
package com.velbedex.apps.GeoFormSurvey;

import static com.velbedex.apps.GeoFormSurvey.SurveyData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import surveyserver.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class Activity_LoginTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Recreated for every test by startServer; stopServer ends it after each test, including one
     * that failed.
     */
    SurveyServer server;

    @Before
    public void startServer() throws Exception {
        File data = tmp.newFolder("server");
        Files.write(new File(data, "accounts.json").toPath(), ("[{\"f_account\":\"nva\",\"password\":\"Keo lai#2025\","
                + "\"f_name\":\"Nguyễn Văn A\",\"f_organ\":\"FIPI\",\"f_manager\":\"Trần B\"}]").getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server take any free port; the tests read it back with getPort when
        // filling the settings dialog.
        server = SurveyServer.start(0, data);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static SharedPreferences preferences() {
        // The same preferences file and mode 0 (MODE_PRIVATE) that AppHost.saveAccount writes, so
        // the tests can inspect what login saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("INBAR_BAMBOO_GLOBAL", 0);
    }

    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null both when no dialog was ever shown and when the latest one is dismissed, so a
        // message that is no longer on screen is not counted.
        if (dialog == null || !dialog.isShowing()) return null;
        TextView description = dialog.findViewById(R.id.msd_description);
        // A dialog without an msd_description view also gives null.
        return description == null ? null : description.getText().toString();
    }

    private Activity_Login onOpenLogin() {
        // No account is saved in this class, so the splash hands over to Activity_Login and the
        // cast made by start holds.
        return AppHost.<Activity_Login>start(AppHost.startFromLauncher()).get();
    }

    /*
    - the login screen's server dialog: type the domain and the port, press OK
     */
    private static MaterialDialog onServerSettings(Activity_Login login, String domain, String port) {
        login.findViewById(R.id.btnConfig).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtIpDomain)).setText(domain);
        ((EditText) dialog.findViewById(R.id.txtPort)).setText(port);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper before the dialog is
        // returned, so a reopened dialog is already the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void onLogIn(Activity_Login login, String account, String password) {
        ((EditText) login.findViewById(R.id.txtAccount)).setText(account);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void rightAccountOpensMainWithTheAccountInTheMenu() {
        Activity_Login login = onOpenLogin();
        onServerSettings(login, "127.0.0.1", String.valueOf(server.getPort()));
        onLogIn(login, "nva", "Keo lai#2025");
        // The login answer comes back on another thread, so the test waits until the login screen
        // has queued its next activity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        // the password goes escaped as it is typed: a '#' does not cut it short
        assertEquals("GET /login/nva/Keo%20lai%232025", server.getRequests().get(0));
        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Activity_Main.class.getName(), next.getComponent().getClassName());
        // Main is built from the very intent that login started, so whatever login put in that
        // intent reaches the screen.
        Activity_Main main = AppHost.<Activity_Main>start(next).get();
        assertEquals("Nguyễn Văn A", ((TextView) main._slidingMenu.findViewById(R.id.txtUserFullName)).getText().toString());
        // Only the ending is checked: the menu shows the account upper-cased, after whatever
        // prefix precedes it.
        assertTrue(((TextView) main._slidingMenu.findViewById(R.id.txtAccount)).getText().toString().endsWith("NVA"));
        // The saved account JSON holds at least the account name as it came back from the server.
        assertTrue(preferences().getString("PRE_KEY_ACCOUNT_INFO", "").contains("\"f_account\":\"nva\""));
    }

    @Test
    public void wrongPasswordEmptyFieldAndNoServerEachSayWhy() {
        Activity_Login login = onOpenLogin();
        onServerSettings(login, "127.0.0.1", String.valueOf(server.getPort()));

        // A blank password counts as empty: the message shows at once and no request reaches the
        // server.
        onLogIn(login, "nva", " ");
        assertEquals(login.getString(R.string.login_input_null), shownMessage());
        assertTrue(server.getRequests().isEmpty());

        onLogIn(login, "nva", "sai-mat-khau");
        // A wrong password does reach the server, exactly once, and the reply is shown as the
        // not-valid message.
        waitFor(() -> login.getString(R.string.login_not_is_valid).equals(shownMessage()));
        assertEquals(1, server.getRequests().size());

        // With the server stopped, the right credentials cannot connect, which yields the
        // logging-error message rather than the not-valid one.
        server.stop();
        onLogIn(login, "nva", "Keo lai#2025");
        waitFor(() -> login.getString(R.string.login_logging_error).equals(shownMessage()));

        // None of the three failures saved an account or left the login screen.
        assertEquals("", preferences().getString("PRE_KEY_ACCOUNT_INFO", ""));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void serverDialogSavesTheAddressAndReopensWhenAFieldIsEmpty() {
        Activity_Login login = onOpenLogin();
        // An empty port makes OK open the settings dialog again as a new instance instead of
        // saving.
        MaterialDialog first = onServerSettings(login, "127.0.0.1", "");
        MaterialDialog again = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        // Nothing is saved while either field is empty.
        assertNull(preferences().getString("PRE_KEY_SERVER_PORT", null));

        ((EditText) again.findViewById(R.id.txtIpDomain)).setText("127.0.0.1");
        ((EditText) again.findViewById(R.id.txtPort)).setText("8800");
        // With both fields filled, OK stores the domain and the port as strings under separate
        // keys.
        again.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("127.0.0.1", preferences().getString("PRE_KEY_SERVER_DOMAIN", null));
        assertEquals("8800", preferences().getString("PRE_KEY_SERVER_PORT", null));
    }
}
