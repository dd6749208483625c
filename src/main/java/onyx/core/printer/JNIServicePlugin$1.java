/*
 * An empty class in this package with no members or behaviour.
 */
package onyx.core.printer;

class JNIServicePlugin$1 {}
