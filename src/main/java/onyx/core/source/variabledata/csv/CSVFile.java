package onyx.core.source.variabledata.csv;

/**
 * Base of the CSV reader and writer: the field separator and the text qualifier (quote) that
 * encloses fields.
 */
public class CSVFile {

	protected char fieldSeparator;
	protected char textQualifier;

	/**
	 * Defaults to a comma separator and the double quote as qualifier.
	 */
	public CSVFile() {
		this(',');
	}

	public CSVFile(char fieldSeparator) {
		this(fieldSeparator, '"');
	}

	public CSVFile(char fieldSeparator, char textQualifier) {
		this.fieldSeparator = fieldSeparator;
		this.textQualifier = textQualifier;
	}
}
