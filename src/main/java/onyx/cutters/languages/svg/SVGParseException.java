/*
 * Unchecked exception for parse failures, built from a message, a cause, or both, so callers need
 * not declare it.
 */
package onyx.cutters.languages.svg;

/**
 * Thrown when a parse error occurs.
 */

public class SVGParseException extends RuntimeException {
	public SVGParseException(String message) {
		super (message);
	}
	public SVGParseException(String message, Throwable cause){
		super ( message, cause );
	}
	public SVGParseException(Throwable cause){
		super (cause);
	}
}
