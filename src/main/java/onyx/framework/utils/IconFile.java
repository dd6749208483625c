package onyx.framework.utils;

/**
 * An icon file (e.g. a Windows .ico) named by a theme; Customizer.getIcon looks them up.
 */
public class IconFile {
    private final String name;

    public IconFile(String name) {
        this.name = name;
    }

    /** The name of the file in the theme. */
    public String getName() {
        return name;
    }
}
