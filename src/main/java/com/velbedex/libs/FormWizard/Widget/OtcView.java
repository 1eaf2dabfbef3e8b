/*
 * Builds a vertical form widget made of a green, centred info line above a single full-width
 * button that opens the Activity_Trees screen. The caller supplies a JSON array through
 * setArrayValue, which also rewrites the info line with the array's length. A click serialises
 * that array into the intent and starts the screen for a result with codeTag as the request code.
 * setActivity must be called before any click, because the intent and the launch both go through
 * the stored activity.
 */
package com.velbedex.libs.FormWizard.Widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velbedex.libs.FormWizard.Activity_Trees;
import com.velbedex.libs.FormWizard.R;

import org.json.JSONArray;

public class OtcView extends LinearLayout {

    /**
     * Request code passed to startActivityForResult; the host activity receives it in
     * onActivityResult and can use it to tell this widget's result apart from others.
     */
    int codeTag = 0;
    Activity activity;
    String aliasTitle;
    RippleView btnManager;
    LinearLayout layoutBtnBottom;
    TextView txtInfo;
    /**
     * Starts as an empty array, so getTreeCount returns 0 and a click sends "[]" until
     * setArrayValue is called.
     */
    JSONArray value = new JSONArray();

    public OtcView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Left without text until setArrayValue fills in the count.
        txtInfo = new TextView(context, null);
        LayoutParams paramsInfo = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        paramsInfo.setMargins(10, 30, 10, 20);

        txtInfo.setTextColor(ContextCompat.getColor(context, R.color.green_500));
        txtInfo.setLayoutParams(paramsInfo);
        txtInfo.setLineSpacing(1.2f, 1.2f);
        txtInfo.setGravity(android.view.Gravity.CENTER);

        layoutBtnBottom = new LinearLayout(context, null);
        LayoutParams paramsBottom = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramsBottom.setMargins(9, 10, 9, 10);
        layoutBtnBottom.setLayoutParams(paramsBottom);
        layoutBtnBottom.setOrientation(LinearLayout.HORIZONTAL);
        layoutBtnBottom.setGravity(android.view.Gravity.CENTER);

        LayoutParams paramsBtnOtc = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramsBtnOtc.setMargins(1, 0, 1, 0);
        // With weight 1 and MATCH_PARENT width, the only button takes the whole row.
        paramsBtnOtc.weight = 1.0f;

        btnManager = new RippleView(context, null);
        btnManager.setTextUppercase("Quản lý dữ liệu");
        btnManager.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        btnManager.setBackgroundResource(R.drawable.bg_button_ripple);
        btnManager.setRippleColor(ContextCompat.getColor(context, R.color.colorAccent), 0.8f);
        // A padding of 15 dp is converted to pixels through getDpi, so it scales with screen
        // density.
        btnManager.setPadding(getDpi(15), getDpi(15), getDpi(15), getDpi(15));
        btnManager.setHover(false);
        btnManager.setLayoutParams(paramsBtnOtc);
        btnManager.setTextSize(13);
        btnManager.setOnClickListener(btnViewClick);

        layoutBtnBottom.addView(btnManager);

        addView(txtInfo);
        addView(layoutBtnBottom);

        setOrientation(LinearLayout.VERTICAL);
    }

    public void setCodeTag(int codeTag) {
        this.codeTag = codeTag;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public RippleView getBtnManager() {
        return btnManager;
    }

    public void setAliasTitle(String aliasTitle) {
        this.aliasTitle = aliasTitle;
    }

    /**
     * Keeps the given reference without copying, so later edits to that array show up in
     * getTreeCount and in the next click; a null argument fails at value.length().
     */
    public void setArrayValue(JSONArray value) {
        this.value = value;

        txtInfo.setText("Tổng số cây đã đo: "+ value.length());
    }

    public int getTreeCount() {
        return this.value.length();
    }

    public JSONArray getTreeValue() {
        return this.value;
    }

    // Opens the tree list screen with the current data; the result comes back under codeTag
    View.OnClickListener btnViewClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears any validation error left on the button before leaving the form.
            getBtnManager().setError(null);

            // Building the intent needs a non-null context, so setActivity must have run before
            // the first click.
            Intent intent = new Intent(getActivity(), Activity_Trees.class);
            intent.putExtra(Activity_Trees.RESULT_KEY_INPUT, value.toString());

            getActivity().startActivityForResult(intent, codeTag);
        }
    };

    /**
     * Multiplies by the screen density and truncates to an int; for example, 15 dp at density 2.75
     * gives 41.25, which becomes 41 px.
     */
    public int getDpi(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
