/*
 * Holds a watermark's on/off flag and text with no setters; equality and hash use both fields, so
 * instances with the same flag and text count as equal.
 */
package onyx.core.source;

import java.util.Objects;

public class Watermark
{
    private boolean enabled;
    private String text;
    
    /**
     * Reachable only inside the class; it gives a disabled watermark with empty text.
     */
    private Watermark()
    {
        enabled = false;
        text = "";
    }
    
    public Watermark( String text )
    {
        // Supplying only text always yields an enabled watermark.
        this(true, text);
    }
    
    public Watermark( boolean enabled, String text )
    {
        this.enabled = enabled;
        this.text = text;
    }
    
    /**
     *  Get the watermark text
     *  
     * @return String watermark text
     */
    public String getText()
    {
        return text;
    }
    
    /**
     *  Gets whether this watermark is enabled
     *  
     * @return boolean whether watermark is enabled
     */
    public boolean isEnabled()
    {
        return enabled;
    }
    
    @Override
    public boolean equals( Object other )
    {
        if (other == null)
            return false;

        if (other instanceof Watermark)
        {
            Watermark that = (Watermark) other;
            // Objects.equals lets two null texts compare equal instead of throwing.
            return (that.enabled == enabled && Objects.equals(that.text, text));
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals; for example, enabled with null text hashes to 29,
        // and disabled with null text to 0.
        return 29 * (enabled ? 1 : 0) + ((text != null) ? text.hashCode() : 0);
    }
}
