/*
 * Lists map projections from ObjectProjection.getListProjections, filters them as the user types,
 * and saves the one the user confirms. On each text change, the adapter's projections field is
 * swapped between the full list and the result of onSearchProjection, and the adapter is told to
 * redraw. Tapping a row opens a confirm dialog; OK stores the projection in preferences, sets
 * Global.mapProjection and closes the screen. The search and clear icons switch the header between
 * the title and the search field and show or hide the keyboard.
 */
package com.velbedex.apps.GeoFormSurvey;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.libs.FormWizard.Projection.AdapterProjection;
import com.velbedex.libs.FormWizard.Projection.ObjectProjection;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.shawnlin.preferencesmanager.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class Activity_Projection extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher{

    ListView lvProjection;
    AdapterProjection adapterProjection;
    EditText txtSearchInput;
    ImageView imgBack, imgSearch, imgSearchClear;
    List<ObjectProjection> projections;
    Global global;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projection);

        Global.fontManagerApp.markAsIconContainer(findViewById(R.id.linearLayoutTop), Global.typefaceApp);

        // Instance used for getUnicodeConvert when filtering.
        global = new Global();

        projections = new ObjectProjection().getListProjections();

        adapterProjection = new AdapterProjection(Activity_Projection.this, projections);

        // Gives the adapter the id of the projection now held in Global.mapProjection.
        adapterProjection.setF_id_selected(Global.mapProjection.getF_id());
        lvProjection = (ListView)findViewById(R.id.lvProjection);
        lvProjection.setAdapter(adapterProjection);
        lvProjection.setOnItemClickListener(this);

        txtSearchInput = (EditText) findViewById(R.id.txtSearchInput);
        txtSearchInput.addTextChangedListener(this);

        imgBack = (ImageView)findViewById(R.id.imgBack);
        imgBack.setImageDrawable(new IconDrawable(this, MaterialIcons.md_arrow_back).colorRes(R.color.white).sizeDp(50));
        imgBack.setOnClickListener(this);

        imgSearch = (ImageView)findViewById(R.id.imgSearch);
        imgSearch.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_magnify).colorRes(R.color.white).sizeDp(50));
        imgSearch.setOnClickListener(this);

        imgSearchClear = (ImageView)findViewById(R.id.imgSearchClear);
        imgSearchClear.setImageDrawable(new IconDrawable(this, MaterialIcons.md_close).colorRes(R.color.grey_800).sizeDp(50));
        imgSearchClear.setOnClickListener(this);
    }

    /**
     * A projection matches if the search text appears in its name or region (each lower-cased,
     * then passed through getUnicodeConvert), or in the string form of its k value or meridian.
     * For example, if the meridian prints as "105.0", typing "105" matches. The else-if chain adds
     * each projection at most once, and the source order is kept. Empty text matches everything.
     */
    public List<ObjectProjection>  onSearchProjection(String text) {
        List<ObjectProjection> listProjection = new ArrayList<ObjectProjection>();

        for (final ObjectProjection prj : projections) {
            if (global.getUnicodeConvert(prj.getF_name().toLowerCase()).contains(text.toLowerCase())) {
                listProjection.add(prj);
            }else if (global.getUnicodeConvert(prj.getF_region().toLowerCase()).contains(text.toLowerCase())) {
                listProjection.add(prj);
            }else if (String.valueOf(prj.getF_k()).toLowerCase().contains(text.toLowerCase())) {
                listProjection.add(prj);
            }else if (String.valueOf(prj.getF_meridian()).toLowerCase().contains(text.toLowerCase())) {
                listProjection.add(prj);
            }
        }

        return listProjection;
    }

    public void onDialogProjection(final ObjectProjection prj){
        MaterialStyledDialog dialogOK = new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setCancelable(false)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setHeaderColor(R.color.alert_success)
                .setTitle(getResources().getString(R.string.app_confirm))
                .setDescription(getResources().getString(R.string.prj_selected)+"\n\""+prj.getF_name()+"\"")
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

                        // Saved under PRE_KEY_PROJECTION so the choice lasts beyond this session.
                        // Global.mapProjection is also set so other code sees it at once, before
                        // the screen closes.
                        PreferencesManager.putObject("PRE_KEY_PROJECTION", prj);
                        Global.mapProjection = prj;
                        finish();
                    }
                })
                .build();
        dialogOK.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Resolves the row through the ListView's adapter, which backs the rows currently shown,
        // rather than indexing the projections field directly.
        ObjectProjection prj = (ObjectProjection)lvProjection.getItemAtPosition(position);
        onDialogProjection(prj);
    }

    @Override
    public void onBackPressed()
    {
        // Leaving this way saves nothing, which is the same behaviour as the back icon.
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Empty text restores the full list and hides the clear icon. Other text filters on its
        // getUnicodeConvert form and shows the clear icon. Either way, notifyDataSetChanged is
        // needed because the list reference itself was replaced.
        if(charSequence.length()==0) {
            adapterProjection.projections = projections;
            imgSearchClear.setVisibility(View.GONE);
        }else {
            adapterProjection.projections = onSearchProjection(global.getUnicodeConvert(charSequence + ""));
            imgSearchClear.setVisibility(View.VISIBLE);
        }

        adapterProjection.notifyDataSetChanged();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgBack:{
                finish();
                break;
            }
            // Swaps the title for the search controls. The clear icon stays hidden until text is
            // typed, because onTextChanged is what shows it.
            case R.id.imgSearch: {
                findViewById(R.id.txtTitle).setVisibility(View.GONE);
                findViewById(R.id.layoutSearchControl).setVisibility(View.VISIBLE);

                imgSearch.setVisibility(View.GONE);
                imgSearchClear.setVisibility(View.GONE);

                txtSearchInput.requestFocus();
                new Global().showKeyboard(this, txtSearchInput);

                break;
            }
            case R.id.imgSearchClear:{
                // Clearing the text triggers onTextChanged with empty input, which restores the
                // full list before the title is shown again.
                txtSearchInput.setText("");

                findViewById(R.id.txtTitle).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutSearchControl).setVisibility(View.GONE);

                imgSearch.setVisibility(View.VISIBLE);

                new Global().hideKeyboard(this);
                break;
            }
        }
    }
}
