// Stand-in for the Font Awesome icon font for Iconics (com.mikepenz.fontawesome_typeface_library.FontAwesome), not served by any registry here:
// an ITypeface for the served iconics-core with only the icons the app names, each a solid
// square (iconfonts.SquareIconFont).
package com.mikepenz.fontawesome_typeface_library;

import com.mikepenz.iconics.typeface.ITypeface;

import iconfonts.SquareIconFont;

public class FontAwesome extends SquareIconFont {

    private static final FontAwesome FONT = new FontAwesome();

    public enum Icon implements SquareIcon {
        faw_envelope,
        faw_globe_americas;

        @Override
        public ITypeface getTypeface() {
            return FONT;
        }
    }

    public FontAwesome() {
        super("faw", "FontAwesome", Icon.values());
    }
}
