/*
 * A fixed set of render hints, each pairing the key "mode" with a value. The private constructor
 * means these four constants are the only instances, so they can be compared by identity.
 */
package onyx.core.source;

public class SourceRenderHint
{
	public static final SourceRenderHint PREVIEW = new SourceRenderHint("mode", "preview");
	public static final SourceRenderHint THUMBNAIL = new SourceRenderHint("mode", "thumbnail");
	public static final SourceRenderHint ORIGINAL = new SourceRenderHint("mode", "original");
	public static final SourceRenderHint PRINT = new SourceRenderHint("mode", "print");
	
	public final String key;
   public final String value;
   
	private SourceRenderHint(String key, String value)
	{
		this.key = key;
		this.value = value;
	}
}
