/*
 * Shows a static about screen with a back button and a licence button. It applies the app typeface
 * to the whole window, then a thin Roboto face to the title and version text. The back icon closes
 * the screen. The licence icon opens a non-cancelable styled dialog describing the app. The
 * dialog's neutral button dismisses it, and its positive button opens the project web page in
 * whatever app handles web links.
 */
package com.velbedex.apps.GeoFormSurvey;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;

public class Activity_About extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // The whole window is processed first and the title and version views afterwards, so the
        // thin face is the last one applied to those two views; swapping the order would let the
        // window-wide call run last.
        Global.fontManagerApp.markAsIconContainer(getWindow().getDecorView().getRootView(), Global.typefaceApp);
        Global.fontManagerApp.markAsIconContainer(findViewById(R.id.txtAppNameTitle), Global.fontManagerApp.getTypeface(this, "fonts/Roboto-Thin.ttf"));
        Global.fontManagerApp.markAsIconContainer(findViewById(R.id.txtAppVersion), Global.fontManagerApp.getTypeface(this, "fonts/Roboto-Thin.ttf"));

        //----------------toolbar----------------//
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        // The arrow is drawn from an icon font as a 50 dp white drawable, so no bitmap resource is
        // needed.
        imgBack.setImageDrawable(new IconDrawable(this, MaterialIcons.md_arrow_back).colorRes(R.color.white).sizeDp(50));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen closes without setting a result, so the caller only sees the default
                // cancelled result.
                finish();
            }
        });
        //---------------------------------------//
        ImageView imgLicense = (ImageView)findViewById(R.id.imgLicense);
        imgLicense.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_pound).colorRes(R.color.white).sizeDp(50));
        imgLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because the dialog cannot be cancelled, tapping outside it or pressing back does
                // not close it; only its two buttons do.
                MaterialStyledDialog dialogAbout = new MaterialStyledDialog(Activity_About.this).setIcon(R.drawable.ic_geosurvey).setCancelable(false);
                dialogAbout.withDialogAnimation(true, Duration.FAST).withDivider(true).setHeaderColor(R.color.alert_success).setTitle("Thông tin về ứng dụng").setDescription("Ứng dụng được phát triển trên nền tảng GeoSurvey. Vui lòng xem thêm chi tiết tại: \n\nhttp://survey-portal.example/")
                        .setNeutral(Activity_About.this.getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositive(Activity_About.this.getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // ACTION_VIEW with an http URI hands the address to an external
                                // app, so the user leaves this app while the dialog stays under
                                // it.
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://survey-portal.example/"));
                                startActivity(i);
                            }
                        }).build().show();
            }
        });
    }
}
