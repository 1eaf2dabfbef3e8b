package com.velbedex.libs.FormWizard.Utility.Iconify;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

public class MaterialCustomModule implements IconFontDescriptor {

    // Subset of the Material Design Icons font shipped by android-iconify-material-community (own name:
    // Iconify registers one module per font file).
    @Override
    public String ttfFileName() {
        return "iconify/android-iconify-material-custom.ttf";
    }

    @Override
    public Icon[] characters() {
        return MaterialCustomIcons.values();
    }
}
