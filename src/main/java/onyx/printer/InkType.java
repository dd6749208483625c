package onyx.printer;

/**
 * An ink type of a printer: the type key, the ink's name and its durability.
 */
public class InkType
{
    private String type;
    private String name;
    private double durability;

    /**
     * The class has no setters, so these values stay as given here.
     */
    public InkType(String type, String name, double durability)
    {
        this.type = type;
        this.name = name;
        this.durability = durability;
    }

    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public double getDurability()
    {
        return durability;
    }

}
