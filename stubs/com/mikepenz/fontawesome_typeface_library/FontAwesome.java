// Stand-in for the Font Awesome icon font for Iconics (com.mikepenz.fontawesome_typeface_library.FontAwesome),
// not served by any registry here: an ITypeface for the served iconics-core with only the
// icons the app names. The real font file is not available, so each icon is the solid square
// U+25A0 of the system typeface (Typeface.DEFAULT and its fallbacks), drawn by IconicsDrawable
// in the colour set on it.
package com.mikepenz.fontawesome_typeface_library;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;

public class FontAwesome implements ITypeface {

    private static final char SOLID_SQUARE = '\u25a0';
    private static final FontAwesome FONT = new FontAwesome();

    public enum Icon implements IIcon {
        faw_envelope,
        faw_globe_americas;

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
        return "faw";
    }

    @Override
    public String getFontName() {
        return "FontAwesome";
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
