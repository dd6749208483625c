package onyx.core.source.variabledata.csv;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Reads a CSV file record by record. A field may be enclosed in the text qualifier; inside it the
 * separator and line breaks are kept and a doubled qualifier stands for one.
 */
public class CSVFileReader extends CSVFile {

	protected BufferedReader in;

	public CSVFileReader(String fileName) throws IOException {
		in = new BufferedReader(new FileReader(fileName));
	}

	public CSVFileReader(String fileName, char fieldSeparator) throws IOException {
		super(fieldSeparator);
		in = new BufferedReader(new FileReader(fileName));
	}

	public CSVFileReader(String fileName, char fieldSeparator, char textQualifier) throws IOException {
		super(fieldSeparator, textQualifier);
		in = new BufferedReader(new FileReader(fileName));
	}

	/**
	 * @return the fields of the next record (empty for a blank line), or null at the end of the
	 *         file
	 */
	public Vector<String> readFields() throws IOException {
		String line = in.readLine();
		if (line == null) {
			return null;
		}
		Vector<String> fields = new Vector<String>();
		// A blank line gives no fields at all, not one empty field.
		if (line.length() == 0) {
			return fields;
		}
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		int i = 0;
		while (true) {
			if (i >= line.length()) {
				if (quoted) {
					// a qualified field runs on over the line break
					String next = in.readLine();
					// An unclosed qualifier at the end of the file keeps the text read so far.
					if (next == null) {
						break;
					}
					// A line break inside a field comes back as a single newline, whatever the
					// file used.
					field.append('\n');
					line = next;
					i = 0;
					continue;
				}
				break;
			}
			char c = line.charAt(i);
			if (quoted) {
				if (c == textQualifier) {
					// A doubled qualifier stands for one: "x""y" reads as x"y.
					if (i + 1 < line.length() && line.charAt(i + 1) == textQualifier) {
						field.append(c);
						i++;
					} else {
						quoted = false;
					}
				} else {
					field.append(c);
				}
			} else if (c == textQualifier) {
				// A qualifier starts quoting even mid-field: a"b,c"d reads as the single field
				// ab,cd.
				quoted = true;
			} else if (c == fieldSeparator) {
				fields.add(field.toString());
				field.setLength(0);
			} else {
				field.append(c);
			}
			i++;
		}
		// A trailing separator gives a trailing empty field: "a," reads as a plus an empty field.
		fields.add(field.toString());
		return fields;
	}

	public void close() throws IOException {
		in.close();
	}
}
