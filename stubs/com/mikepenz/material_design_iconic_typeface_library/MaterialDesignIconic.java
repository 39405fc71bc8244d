// Stand-in for the Material Design Iconic icon font for Iconics (com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic), not served by any registry here:
// an ITypeface for the served iconics-core with only the icons the app names, each drawn as the
// character that names it (iconfonts.GlyphIconFont): M message (comment), C crop, + plus, S search,
// U undo.
package com.mikepenz.material_design_iconic_typeface_library;

import com.mikepenz.iconics.typeface.ITypeface;

import iconfonts.GlyphIconFont;

public class MaterialDesignIconic extends GlyphIconFont {

    private static final MaterialDesignIconic FONT = new MaterialDesignIconic();

    public enum Icon implements GlyphIcon {
        gmi_comment_alt_text('M'),
        gmi_crop('C'),
        gmi_plus('+'),
        gmi_search('S'),
        gmi_undo('U');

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

    public MaterialDesignIconic() {
        super("gmi", "MaterialDesignIconic", Icon.values());
    }
}
