/*
 * Enumerates eleven label command kinds, from font through print mode.
 */
package onyx.core.source.sourcelabel;

public enum LabelCommandType
{
	FONT, LOCATION, DISTANCE, COMMENT, IMAGE_NAME, DATE_TIME, WIDTH_HEIGHT, ROW_COLUMN, COPY_COUNT, PROFILES, PRINT_MODE
}
