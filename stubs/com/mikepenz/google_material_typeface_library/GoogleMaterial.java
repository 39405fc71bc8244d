// Stand-in for the Google Material Design icon font for Iconics (com.mikepenz.google_material_typeface_library.GoogleMaterial), not served by any registry here:
// an ITypeface for the served iconics-core with only the icons the app names, each a solid
// square (iconfonts.SquareIconFont).
package com.mikepenz.google_material_typeface_library;

import com.mikepenz.iconics.typeface.ITypeface;

import iconfonts.SquareIconFont;

public class GoogleMaterial extends SquareIconFont {

    private static final GoogleMaterial FONT = new GoogleMaterial();

    public enum Icon implements SquareIcon {
        gmd_edit,
        gmd_file_download,
        gmd_movie,
        gmd_person_add,
        gmd_play_circle_filled,
        gmd_refresh,
        gmd_send;

        @Override
        public ITypeface getTypeface() {
            return FONT;
        }
    }

    public GoogleMaterial() {
        super("gmd", "GoogleMaterial", Icon.values());
    }
}
