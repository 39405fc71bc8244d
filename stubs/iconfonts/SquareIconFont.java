// The part the three Iconics icon font stand-ins (GoogleMaterial, MaterialDesignIconic, FontAwesome)
// share: an ITypeface for the served iconics-core whose every icon is the solid square U+25A0 of
// the system typeface (Typeface.DEFAULT and its fallbacks), drawn by IconicsDrawable in the colour
// set on it. The real font files are not available.
package iconfonts;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;

public abstract class SquareIconFont implements ITypeface {

    /** What each font's Icon enum implements: its constant's name, drawn as a solid square. */
    public interface SquareIcon extends IIcon {
        String name();

        @Override
        default String getFormattedName() {
            return "{" + name() + "}";
        }

        @Override
        default String getName() {
            return name();
        }

        @Override
        default char getCharacter() {
            return '\u25a0';
        }
    }

    private final String prefix;
    private final String fontName;
    private final IIcon[] icons;

    protected SquareIconFont(String prefix, String fontName, IIcon[] icons) {
        this.prefix = prefix;
        this.fontName = fontName;
        this.icons = icons;
    }

    @Override
    public IIcon getIcon(String key) {
        for (IIcon icon : icons) {
            if (icon.getName().equals(key)) {
                return icon;
            }
        }
        throw new IllegalArgumentException("No icon " + key + " in " + fontName);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        HashMap<String, Character> characters = new HashMap<>();
        for (IIcon icon : icons) {
            characters.put(icon.getName(), icon.getCharacter());
        }
        return characters;
    }

    @Override
    public String getMappingPrefix() {
        return prefix;
    }

    @Override
    public String getFontName() {
        return fontName;
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public int getIconCount() {
        return icons.length;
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
