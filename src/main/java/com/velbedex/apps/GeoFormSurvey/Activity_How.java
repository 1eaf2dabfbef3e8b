/*
 * Shows the bundled field_guide.pdf asset in a full-screen PDF viewer that pages horizontally by
 * swipe and supports double-tap. A back icon closes the screen.
 */
package com.velbedex.apps.GeoFormSurvey;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.github.barteksc.pdfviewer.PDFView;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

public class Activity_How extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how);

        Global.fontManagerApp.markAsIconContainer(getWindow().getDecorView()
                .getRootView(), Global.typefaceApp);

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setImageDrawable(new IconDrawable(this, MaterialIcons.md_arrow_back)
                .colorRes(R.color.white)
                .sizeDp(50));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        PDFView pdfView = (PDFView) findViewById(R.id.pdfView);
        pdfView.useBestQuality(true);
        // Opens on the first page with annotation rendering off, no password and no scroll handle.
        // Best-quality rendering is set before loading.
        pdfView.fromAsset("field_guide.pdf")
                .enableSwipe(true)
                .swipeHorizontal(true)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(false)
                .password(null)
                .scrollHandle(null)
                .load();
    }
}
