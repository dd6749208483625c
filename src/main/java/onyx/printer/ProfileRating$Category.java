package onyx.printer;

/**
 * This enumeration contains different profile rating categories as specified by
 * a given profile.
 */
public enum ProfileRating$Category
{
    /**
     * The constants load their strings and help text from resources when the enum is first used; a
     * missing help file only logs an error and leaves the description empty.
     */
    FINE_ART(PrintUtils.getString("fine_art"), PrintUtils.getHelpAsString("fineArt.html") ),
    CAD(PrintUtils.getString("cad"), PrintUtils.getHelpAsString("cad.html") ),
    SIGNAGE(PrintUtils.getString("signage"), PrintUtils.getHelpAsString("signage.html") ),
    POP(PrintUtils.getString("pop"), PrintUtils.getHelpAsString("pop.html") ),
    PROOFING(PrintUtils.getString("proofing"), PrintUtils.getHelpAsString("proofing.html") ),
    PHOTOGRAPHIC(PrintUtils.getString("photographic"), PrintUtils.getHelpAsString("photographic.html") );

    private String name, description;

    ProfileRating$Category(String name, String desc)
    {
        this.name = name;
        this.description = desc;
    }

    /**
     * Get an HTML formatted description of this rating suitable for display
     *
     * @return The help information for this category
     */
    public String getHelpDescription()
    {
        return description;
    }

    /**
     * Get the string representation of this category
     *
     * @return The localized name of this category
     */
    @Override
    public String toString()
    {
        // This returns the localized name, so the text depends on the active language and should
        // not be used as a stable key.
        return name;
    }
}
