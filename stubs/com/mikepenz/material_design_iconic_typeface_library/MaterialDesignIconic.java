// Stand-in for the Material Design Iconic icon font for Iconics (com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic), not served by any registry here:
// an ITypeface for the served iconics-core with only the icons the app names, each a solid
// square (iconfonts.SquareIconFont).
package com.mikepenz.material_design_iconic_typeface_library;

import com.mikepenz.iconics.typeface.ITypeface;

import iconfonts.SquareIconFont;

public class MaterialDesignIconic extends SquareIconFont {

    private static final MaterialDesignIconic FONT = new MaterialDesignIconic();

    public enum Icon implements SquareIcon {
        gmi_comment_alt_text,
        gmi_crop,
        gmi_plus,
        gmi_search,
        gmi_undo;

        @Override
        public ITypeface getTypeface() {
            return FONT;
        }
    }

    public MaterialDesignIconic() {
        super("gmi", "MaterialDesignIconic", Icon.values());
    }
}
