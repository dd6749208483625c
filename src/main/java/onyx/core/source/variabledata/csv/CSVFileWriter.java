/*
 * Writes records as delimited text lines, using the separator and qualifier held by the CSVFile
 * base class. Each writeFields call emits one line, and close must be called afterwards to flush
 * the buffered output.
 */
package onyx.core.source.variabledata.csv;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

public class CSVFileWriter extends CSVFile {

	protected PrintWriter out;
	
	/**
	 * Separator and qualifier come from the base class's no-argument constructor.
	 */
	public CSVFileWriter(String fileName) throws IOException{
		out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
	}
	
	public CSVFileWriter(String fileName,char fieldSeparator) throws IOException{
		super(fieldSeparator);
		out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
	}
	
	public CSVFileWriter(String fileName,char fieldSeparator,char textQualifier) throws IOException{
		super(fieldSeparator,textQualifier);
		out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
	}
	
	public void close(){
		out.flush();
		out.close();
	}
	
	public void writeFields(Vector<String> fields){
		// An empty vector still writes an empty line.
		int c = fields.size();
		for(int i = 0; i < c; i++){
			// Every field is wrapped in the qualifier; a qualifier inside a field is written
			// doubled.
			String q = String.valueOf(textQualifier);
			// For example, the field a"b with qualifier " is written as "a""b". A null element is
			// written as the text null in quotes.
			out.print(q + String.valueOf(fields.get(i)).replace(q, q + q) + q);
			// Separators go only between fields, so no separator trails the last field.
			if(i < c - 1){
				out.print(fieldSeparator);
			}
		}
		out.println();
	}
}
