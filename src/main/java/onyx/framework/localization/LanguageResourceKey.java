package onyx.framework.localization;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the resource folder (under res/) that holds the strings of the annotated class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LanguageResourceKey {
	/**
	 * RUNTIME retention lets the resource code read the key by reflection.
	 */
	String value();
}
