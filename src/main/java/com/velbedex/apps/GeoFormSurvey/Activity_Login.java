/*
 * Runs a login screen that checks Google Play services, reads the server host and port from
 * preferences, and sends the typed account and password to that server as an HTTP GET. onCreate
 * loads the saved host and port into _ipDomain and _port. onConfig lets the user edit and save
 * those two fields, and onLogging builds the request URL from them and handles the JSON reply.
 * When login_result is true, the reply's login_data is stored in preferences and Activity_Main
 * opens after three seconds. The static isActived flag is set on create and resume and cleared on
 * pause, so request callbacks that arrive while the screen is in the background do nothing.
 */
package com.velbedex.apps.GeoFormSurvey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.shawnlin.preferencesmanager.PreferencesManager;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Login extends Activity {

    EditText _txtAccount;
    EditText _txtPassword;
    /**
     * Server host and port that onLogging puts into the URL. They are loaded in onCreate and
     * overwritten by the OK button in onConfig before its empty check runs.
     */
    String _ipDomain,_port;

    /**
     * Static, so it is shared by every instance of this activity. Both HTTP callbacks test it and
     * return early when it is false.
     */
    public static boolean isActived = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        isActived = true;

        // Only shows a dialog when services are missing, so the rest of onCreate still runs
        // whatever the status is.
        GooglePlayServiceCheck();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Resizes the window for the soft keyboard and keeps the keyboard hidden when the screen
        // first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Global.fontManagerApp.markAsIconContainer(getWindow().getDecorView().getRootView(), Global.typefaceApp);
        Global.fontManagerApp.markAsIconContainer(findViewById(R.id.txtAppNameTitle), Global.fontManagerApp.getTypeface(this, "fonts/Roboto-Thin.ttf"));

        ((ImageView)findViewById(R.id.imgLogin)).setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_account).colorRes(R.color.green_500).sizeDp(100));
        ((ImageView)findViewById(R.id.imgConfig)).setImageDrawable(new IconDrawable(this, MaterialIcons.md_settings).colorRes(R.color.red_500).sizeDp(100));

        _txtAccount=((EditText)findViewById(R.id.txtAccount));
        _txtPassword=((EditText)findViewById(R.id.txtPassword));

        _ipDomain=PreferencesManager.getString("PRE_KEY_SERVER_DOMAIN",Global.domain_default);
        _port=PreferencesManager.getString("PRE_KEY_SERVER_PORT",Global.port_default);

        // If either value is empty, for example when nothing is saved and the default is empty,
        // the server dialog opens right away.
        if(_ipDomain.length()==0 || _port.length()==0) onConfig();

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty after trimming, and the trimmed values are what
                // get sent, so " bob " logs in as "bob". A blank field shows the login_input_null
                // warning instead.
                if(_txtAccount.getText().toString().trim().length()>0 && _txtPassword.getText().toString().trim().length()>0) {
                    onLogging(_txtAccount.getText().toString().trim(),_txtPassword.getText().toString().trim());
                }else {

                    new MaterialStyledDialog(Activity_Login.this)
                            .setIcon(R.drawable.ic_geosurvey)
                            .setCancelable(true)
                            .withDialogAnimation(true, Duration.FAST)
                            .withDivider(true)
                            .setHeaderColor(R.color.alert_warning)
                            .setTitle(getResources().getString(R.string.app_alert))
                            .setDescription(getResources().getString(R.string.login_input_null))
                            .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .build().show();
                }
            }
        });

        findViewById(R.id.btnConfig).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfig();
            }
        });
    }

    @Override
    protected void onResume()
    {
        isActived = true;
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        isActived = false;
        super.onPause();
    }

    /**
     * Maps the Play services status to a prompt: SERVICE_VERSION_UPDATE_REQUIRED gives the update
     * text, SERVICE_DISABLED gives the activate text, and any other non-SUCCESS code gives the
     * download text. SUCCESS shows nothing.
     */
    public void GooglePlayServiceCheck(){
        GoogleApiAvailability gaa = GoogleApiAvailability.getInstance();
        int status = gaa.isGooglePlayServicesAvailable(this);

        if(status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            GooglePlayServiceDialog(getResources().getString(R.string.gms_update), getResources().getString(R.string.gms_action_update));
        }else if(status == ConnectionResult.SERVICE_DISABLED) {
            GooglePlayServiceDialog(getResources().getString(R.string.gms_active), getResources().getString(R.string.gms_action_active));
        }else {
            if(status != ConnectionResult.SUCCESS) {
                GooglePlayServiceDialog(getResources().getString(R.string.gms_download), getResources().getString(R.string.gms_action_download));
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so its only way out is the button, which dismisses it and
     * opens the Play Store page for Google Play services. The title parameter becomes the dialog's
     * description, while the header title is always app_alert.
     */
    public void GooglePlayServiceDialog(String title, String btn_title){
        new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setCancelable(false)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setHeaderColor(R.color.alert_warning)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription(title)
                .setPositive(btn_title, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();

                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
                        startActivity(i);
                    }
                })
                .build().show();
    }

    /**
     * The fields are prefilled from preferences, not from _ipDomain and _port. So when the dialog
     * reopens after a rejected entry, it shows the last saved values again, not what was typed.
     */
    public void onConfig() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_hosting, null);

        final EditText txtIpDomain = (EditText)dialogView.findViewById(R.id.txtIpDomain);
        txtIpDomain.setText(PreferencesManager.getString("PRE_KEY_SERVER_DOMAIN",Global.domain_default));

        final EditText txtPort = (EditText)dialogView.findViewById(R.id.txtPort);
        txtPort.setText(PreferencesManager.getString("PRE_KEY_SERVER_PORT",Global.port_default));

        Global.fontManagerApp.markAsIconContainer(dialogView, Global.typefaceApp);

        MaterialStyledDialog dialogOK = new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setCancelable(false)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setHeaderColor(R.color.alert_success)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription(getResources().getString(R.string.login_config_server))
                .setCustomView(dialogView)
                .setNeutral(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();

                        _ipDomain=txtIpDomain.getText().toString().trim();
                        _port=txtPort.getText().toString().trim();
                        if(_ipDomain.length()==0 || _port.length()==0) onConfig();
                        else {
                            PreferencesManager.putString("PRE_KEY_SERVER_DOMAIN",_ipDomain);
                            PreferencesManager.putString("PRE_KEY_SERVER_PORT",_port);
                        }
                    }
                })
                .build();
        dialogOK.show();
    }

    /**
     * The wait dialog cannot be cancelled and is dismissed only by the success or failure
     * callback. That dismissal happens before the isActived check, so it closes even when the
     * screen is paused.
     */
    public void onLogging(String account, String password) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_logging, null);

        MaterialStyledDialog dialog = new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setCancelable(false)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setHeaderColor(R.color.alert_success)
                .setTitle(getResources().getString(R.string.app_alert_wait))
                .setDescription(getResources().getString(R.string.login_logging))
                .setCustomView(dialogView)
                .build();

        dialog.show();

        // credentials are path segments, so they must be escaped
        final String url = "http://" + _ipDomain + ":" + _port + "/login/" + Uri.encode(account) + "/" + Uri.encode(password);

        // For example, an account of "a b" is sent as "a%20b", and a "/" inside the password
        // becomes "%2F", so neither can change the number of path segments.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setURLEncodingEnabled(false); // already escaped above
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                dialog.dismiss();

                // A reply that arrives while paused is dropped entirely: nothing is stored, and
                // even a successful login does not move to the main screen.
                if(isActived==false) return;
                try {
                    // The body is decoded with the platform default charset. Bad JSON, or a
                    // missing or mistyped login_result or login_data, throws JSONException and
                    // leads to the login_logging_error dialog below.
                    JSONObject json = new JSONObject(new String(response));
                    if(json.getBoolean("login_result")) {
                        // login_data is saved as a JSON string before the screen changes, so it is
                        // in preferences by the time Activity_Main starts.
                        PreferencesManager.putString("PRE_KEY_ACCOUNT_INFO", json.getJSONObject("login_data").toString());

                        // Swaps the login form for the unlock view during the three-second pause
                        // before navigation.
                        findViewById(R.id.avUnlock).setVisibility(View.VISIBLE);
                        findViewById(R.id.panelLogin).setVisibility(View.GONE);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The Handler is created inside a runnable passed to
                                // runOnUiThread, so it is bound to the main thread's Looper. After
                                // 3000 ms it starts Activity_Main, and finish() removes this
                                // screen from the back stack.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(new Intent(Activity_Login.this, Activity_Main.class));
                                        finish();
                                    }
                                }, 3000);
                            }
                        });
                    }else {
                        // A well-formed reply with login_result false means the server rejected
                        // the credentials, shown with the danger header and login_not_is_valid.
                        new MaterialStyledDialog(Activity_Login.this)
                                .setIcon(R.drawable.ic_geosurvey)
                                .setCancelable(true)
                                .withDialogAnimation(true, Duration.FAST)
                                .withDivider(true)
                                .setHeaderColor(R.color.alert_danger)
                                .setTitle(getResources().getString(R.string.app_alert))
                                .setDescription(getResources().getString(R.string.login_not_is_valid))
                                .setPositive(getResources().getString(R.string.app_ok), null)
                                .build().show();
                    }

                    } catch (JSONException e) {
                    new MaterialStyledDialog(Activity_Login.this)
                            .setIcon(R.drawable.ic_geosurvey)
                            .setCancelable(true)
                            .withDialogAnimation(true, Duration.FAST)
                            .withDivider(true)
                            .setHeaderColor(R.color.alert_danger)
                            .setTitle(getResources().getString(R.string.app_alert))
                            .setDescription(getResources().getString(R.string.login_logging_error))
                            .setPositive(getResources().getString(R.string.app_ok), null)
                            .build().show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when the request fails
                dialog.dismiss();
                // Any failed request gets the same login_logging_error message as a parse error,
                // with no difference by status code.
                if(isActived==false) return;

                new MaterialStyledDialog(Activity_Login.this)
                        .setIcon(R.drawable.ic_geosurvey)
                        .setCancelable(true)
                        .withDialogAnimation(true, Duration.FAST)
                        .withDivider(true)
                        .setHeaderColor(R.color.alert_danger)
                        .setTitle(getResources().getString(R.string.app_alert))
                        .setDescription(getResources().getString(R.string.login_logging_error))
                        .setPositive(getResources().getString(R.string.app_ok), null)
                        .build().show();
            }
        });
    }

}
