package onyx.security.features;

/**
 * The value and expiry (null when it has none) of one feature of a software key.
 */
class SoftwareKeyFeaturesBuilder$OptionAttributes {

	final String value;
	final String expires;

	SoftwareKeyFeaturesBuilder$OptionAttributes(String value, String expires) {
		this.value = value;
		this.expires = expires;
	}
}
