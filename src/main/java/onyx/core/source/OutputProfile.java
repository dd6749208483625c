/*
 * Mutable holder of a profile location and separate rendering intents for image and vector
 * content. Each value has its own getter and setter, and nothing is validated, so any of the three
 * may be null.
 */
package onyx.core.source;

import java.net.URI;

/**
 * An output profile and its rendering intents (relative colormetric,
 * saturation, etc.) for a source item.
 * 
 */
public class OutputProfile {
	/**
	 * Output rendering intent.
	 */
	public enum RenderingIntent {
		Perceptual,
		Relative,
		Absolute,
		Saturation,
		PosterColor
	}

	private URI profilePath;
	private RenderingIntent imageIntent;
	private RenderingIntent vectorIntent;

	/**
	 * Image and vector intents are independent and may differ.
	 */
	public OutputProfile(URI profilePath, RenderingIntent imageIntent,
			RenderingIntent vectorIntent) {
		this.profilePath = profilePath;
		this.imageIntent = imageIntent;
		this.vectorIntent = vectorIntent;
	}

	public URI getProfilePath() {
		return profilePath;
	}

	public void setProfilePath(URI profilePath) {
		this.profilePath = profilePath;
	}

	public RenderingIntent getImageIntent() {
		return imageIntent;
	}

	public void setImageIntent(RenderingIntent imageIntent) {
		this.imageIntent = imageIntent;
	}

	public RenderingIntent getVectorIntent() {
		return vectorIntent;
	}

	public void setVectorIntent(RenderingIntent vectorIntent) {
		this.vectorIntent = vectorIntent;
	}

}
