// The part the three Iconics icon font stand-ins (GoogleMaterial, MaterialDesignIconic, FontAwesome)
// share: an ITypeface for the served iconics-core whose every icon is one character of the bold
// system typeface (Typeface.DEFAULT_BOLD) that names it, such as C for crop or @ for mail, drawn by
// IconicsDrawable in the colour set on it. The real font files are not available.
package iconfonts;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;

public abstract class GlyphIconFont implements ITypeface {

    /**
     * What each font's Icon enum implements: its constant's name, drawn as the character that its
     * constant gives (getCharacter).
     */
    public interface GlyphIcon extends IIcon {
        String name();

        @Override
        default String getFormattedName() {
            return "{" + name() + "}";
        }

        @Override
        default String getName() {
            return name();
        }
    }

    private final String prefix;
    private final String fontName;
    private final IIcon[] icons;

    protected GlyphIconFont(String prefix, String fontName, IIcon[] icons) {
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
        return "Stand-in: every icon is the initial or sign that names it";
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
        return Typeface.DEFAULT_BOLD;
    }
}
