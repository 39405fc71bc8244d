// Stand-in for the Google Material Design icon font for Iconics (com.mikepenz.google_material_typeface_library.GoogleMaterial), not served by any registry here:
// an ITypeface for the served iconics-core with only the icons the app names, each drawn as the
// character that names it (iconfonts.GlyphIconFont): E edit, D download, A ad (movie), + add a person,
// P play, R refresh, S send.
package com.mikepenz.google_material_typeface_library;

import com.mikepenz.iconics.typeface.ITypeface;

import iconfonts.GlyphIconFont;

public class GoogleMaterial extends GlyphIconFont {

    private static final GoogleMaterial FONT = new GoogleMaterial();

    public enum Icon implements GlyphIcon {
        gmd_edit('E'),
        gmd_file_download('D'),
        gmd_movie('A'),
        gmd_person_add('+'),
        gmd_play_circle_filled('P'),
        gmd_refresh('R'),
        gmd_send('S');

        private final char character;

        Icon(char character) {
            this.character = character;
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public ITypeface getTypeface() {
            return FONT;
        }
    }

    public GoogleMaterial() {
        super("gmd", "GoogleMaterial", Icon.values());
    }
}
