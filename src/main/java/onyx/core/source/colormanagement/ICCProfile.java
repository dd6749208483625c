/*
 * Represents a color profile as an absolute file path, a display name and an optional set of pure
 * hues. Four shared default profiles are built once in the static block from localized names.
 * equals and hashCode match any profile carrying one of those names by name alone, while other
 * profiles match on name plus a case-insensitive path.
 */
package onyx.core.source.colormanagement;

import java.io.File;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;

@LanguageResourceKey( "core/sourcetool/colormanagment" )
public class ICCProfile
{
	public static final ICCProfile NoProfile;
	public static final ICCProfile DefaultRGBProfile;
	public static final ICCProfile DefaultCMYKProfile;
	public static final ICCProfile DefaultCustomProfile;

	private String	name;
	private String	path;
	private PureHues hues;

	static {
		// A single hues object with only white set serves as the template. setHues copies it, so
		// each default profile gets its own instance.
		PureHues hues = new PureHues();
		hues.white = true;

		NoProfile = new ICCProfile(getString("no_profile_selected"), true,null);
		DefaultRGBProfile = new ICCProfile(getString("default_rgb_profile"), true,hues);
		DefaultCMYKProfile = new ICCProfile(getString("default_cmyk_profile"), true,hues);
		DefaultCustomProfile = new ICCProfile(getString("default_custom_profile"), true,hues);
	}

	public ICCProfile(String path, boolean relativePath,PureHues hues) {
		if( relativePath ) {
			String profilesDir = OnyxApp.getProperty("profiles_dir");
			if (profilesDir == null)
				profilesDir = "";

			// For example, profiles_dir "/opt/p" with path "a.icc" gives "/opt/p/a.icc" and the
			// name "a.icc". With no profiles_dir property, the path becomes the separator followed
			// by "a.icc".
			if (path != null)
				this.path = new File(profilesDir + File.separator + path).getAbsolutePath();
		} else {
			// absolute path
			this.path = path;
		}

		if (this.path != null) {
			File f = new File(this.path);
			this.path = f.getAbsolutePath();
			name = f.getName();
		} else
			name = getString("no_profile_selected");

		if( hues != null)
			setHues( hues );
	}

	public ICCProfile(ICCProfile other) {
		this.path = other.path;
		this.name = other.name;
		if (other.hues != null)
			this.hues = other.hues.copy();
	}

	public void setName( String name ) {
		this.name = name;
	}

	public PureHues getHues() {
		// Returns the held object itself, so changes made by the caller alter this profile.
		return hues;
	}

	public void setHues(PureHues hues) {
		this.hues = (hues == null) ? null : hues.copy();
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		// Stores the value as given, without making it absolute or updating the name.
		this.path = path;
	}

	public String toString() {
		return name;
	}

	public boolean equals(Object o) {
		if( !(o instanceof ICCProfile ) )
			return false;
		ICCProfile other = (ICCProfile)o;
		if( name == null )
			return false;

		// the default profiles are identified by their special names only
		if( name.equals(NoProfile.name) || name.equals(DefaultRGBProfile.name)||  name.equals(DefaultCMYKProfile.name)||  name.equals(DefaultCustomProfile.name) )
			return other.name == null ? false : name.equals(other.name);

		if (path == null || other.path == null)
			return false;

		return (this.name.equals(other.name) && this.path.equalsIgnoreCase(other.path) );
	}

	public int hashCode() {
		int code = 17;
		int namecode = name==null ? 0 : name.hashCode();
		code = code*37 + namecode;

		// the default profiles are hashed by name only
		if ( name != null && !name.equals(NoProfile.name) && !name.equals(DefaultRGBProfile.name) && !name.equals(DefaultCMYKProfile.name) && !name.equals(DefaultCustomProfile.name))
			code = code*37 + (path == null ? 0 : caseInsensitiveHash(path));

		return code;
	}

	public boolean isDefaultCMYKProfile() {
		return equals(DefaultCMYKProfile);
	}

	public boolean isDefaultRGBProfile() {
		return equals(DefaultRGBProfile);
	}

	public boolean isDefaultCustomProfile() {
		return equals(DefaultCustomProfile);
	}

	public boolean isNoProfile() {
		return equals(NoProfile);
	}

	private static int caseInsensitiveHash(String s) {
		int h = 0;
		for (int i = 0; i < s.length(); ) {
			int cp = s.codePointAt(i);
			// Folding each code point through upper case and then lower case gives paths that
			// equalsIgnoreCase matches the same hash.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
			i += Character.charCount(cp);
		}
		return h;
	}

	private static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(ICCProfile.class, key);
	}

}
