/*
 * Combines the file-printer and scanline-provider interfaces into one type without adding members.
 */
package onyx.core.printer;

public interface IPrintable extends IFilePrinter, IScanlineProvider {
}
