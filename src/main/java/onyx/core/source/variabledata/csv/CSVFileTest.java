/*
 * Reads two delimited files from the working directory, one separated by commas and one by
 * semicolons, each with a double-quote qualifier. It prints every record until readFields returns
 * null, then closes that reader before opening the next.
 */
package onyx.core.source.variabledata.csv;

import java.io.IOException;
import java.util.Vector;

public class CSVFileTest {

	public static void main(String[] args) throws IOException {

		
		CSVFileReader reader = new CSVFileReader(".\\test1.csv",',','"');
		System.out.println("results for test1.csv:");
		for(Vector<String> v = reader.readFields();v != null; v = reader.readFields()){
			
			System.out.println("" + v);
			
		}
		reader.close();
		
		reader = new CSVFileReader(".\\test2.csv",';','"');
		System.out.println("results for test2.csv:");
		for(Vector<String> v = reader.readFields();v != null; v = reader.readFields()){
			
			System.out.println("" + v);
			
		}
		reader.close();
		
		
	}
	
}
