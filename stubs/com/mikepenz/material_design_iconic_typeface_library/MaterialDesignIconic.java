// Stand-in for the Material Design Iconic icon font for Iconics (com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic),
// not served by any registry here: an ITypeface for the served iconics-core with only the
// icons the app names. The real font file is not available, so each icon is the solid square
// U+25A0 of the system typeface (Typeface.DEFAULT and its fallbacks), drawn by IconicsDrawable
// in the colour set on it.
package com.mikepenz.material_design_iconic_typeface_library;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;

public class MaterialDesignIconic implements ITypeface {

    private static final char SOLID_SQUARE = '\u25a0';
    private static final MaterialDesignIconic FONT = new MaterialDesignIconic();

    public enum Icon implements IIcon {
        gmi_comment_alt_text,
        gmi_crop,
        gmi_plus,
        gmi_search,
        gmi_undo;

        @Override
        public String getFormattedName() {
            return "{" + name() + "}";
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public char getCharacter() {
            return SOLID_SQUARE;
        }

        @Override
        public ITypeface getTypeface() {
            return FONT;
        }
    }

    @Override
    public IIcon getIcon(String key) {
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        HashMap<String, Character> characters = new HashMap<>();
        for (Icon icon : Icon.values()) {
            characters.put(icon.name(), icon.getCharacter());
        }
        return characters;
    }

    @Override
    public String getMappingPrefix() {
        return "gmi";
    }

    @Override
    public String getFontName() {
        return "MaterialDesignIconic";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public int getIconCount() {
        return Icon.values().length;
    }

    @Override
    public Collection<String> getIcons() {
        return getCharacters().keySet();
    }

    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getDescription() {
        return "Stand-in: every icon is a solid square";
    }

    @Override
    public String getLicense() {
        return "";
    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    @Override
    public Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }
}
