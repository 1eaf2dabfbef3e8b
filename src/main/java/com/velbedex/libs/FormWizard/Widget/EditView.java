package com.velbedex.libs.FormWizard.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

// EditText that also keeps the JSON data of the value it shows (province, commune, forest type, ...).
public class EditView extends EditText {

    String jsonData = "";

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData == null ? "" : jsonData;
    }
}
