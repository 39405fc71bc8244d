// Stand-in for the Font Awesome icon font for Iconics (com.mikepenz.fontawesome_typeface_library.FontAwesome), not served by any registry here:
// an ITypeface for the served iconics-core with only the icons the app names, each drawn as the
// character that names it (iconfonts.GlyphIconFont): @ mail (envelope), W web (globe).
package com.mikepenz.fontawesome_typeface_library;

import com.mikepenz.iconics.typeface.ITypeface;

import iconfonts.GlyphIconFont;

public class FontAwesome extends GlyphIconFont {

    private static final FontAwesome FONT = new FontAwesome();

    public enum Icon implements GlyphIcon {
        faw_envelope('@'),
        faw_globe_americas('W');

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

    public FontAwesome() {
        super("faw", "FontAwesome", Icon.values());
    }
}
