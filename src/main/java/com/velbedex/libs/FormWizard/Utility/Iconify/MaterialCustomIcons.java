package com.velbedex.libs.FormWizard.Utility.Iconify;

import com.joanzapata.iconify.Icon;

// Custom icons, drawn with the nearest glyph of the Material Design Icons font (see MaterialCustomModule).
public enum MaterialCustomIcons implements Icon {
    mdi_custom_playlist_check('\uf223'),            // check-all
    mdi_custom_check_circle('\uf229'),              // checkbox-marked-circle
    mdi_custom_check_circle_outline('\uf22a'),      // checkbox-marked-circle-outline
    mdi_custom_check_circle_outline_blank('\uf226'),// checkbox-blank-circle-outline
    mdi_custom_cloud_check('\uf256'),               // cloud-check
    mdi_custom_cloud_off('\uf25a'),                 // cloud-outline-off
    mdi_custom_cloud_sync('\uf25d'),                // cloud-upload
    mdi_custom_delete_forever('\uf2b5'),            // delete
    mdi_custom_google_map('\uf43f'),                // map
    mdi_custom_info('\uf3ef'),                      // information
    mdi_custom_map_layers('\uf41a'),                // layers
    mdi_custom_map_marker_plus('\uf440'),           // map-marker
    mdi_custom_shape_polygon_plus('\uf64d');        // vector-polygon

    char character;

    MaterialCustomIcons(char character) {
        this.character = character;
    }

    @Override
    public String key() {
        return name().replace('_', '-');
    }

    @Override
    public char character() {
        return character;
    }
}
