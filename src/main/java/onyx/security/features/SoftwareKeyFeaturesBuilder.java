package onyx.security.features;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class is used to build a Software Key features file. It contains
 * options and printers maps to save the following information: feature name,
 * feature value and feature expiration date. The features file is created
 * by invoking the createFeaturesFile method and it is then passed to the
 * lmcrypt.exe tool.
 */
class SoftwareKeyFeaturesBuilder {

	/**
	 * Keyed by feature name, so adding the same name twice keeps only the last value and expiry.
	 */
	private Map<String, SoftwareKeyFeaturesBuilder$OptionAttributes> optionsMap = new HashMap<String, SoftwareKeyFeaturesBuilder$OptionAttributes>();
	private Map<String, SoftwareKeyFeaturesBuilder$OptionAttributes> printersMap = new HashMap<String, SoftwareKeyFeaturesBuilder$OptionAttributes>();
	private String hostId;


	public SoftwareKeyFeaturesBuilder(String hostId) {
		this.hostId = hostId;
	}
	

	/**
	 * Add a feature option with its name, value and expiration date (expiration
	 * date can be null).
	 * 
	 * @param name the option name
	 * @param value the option value
	 * @param expires the expiration date
	 */
	public void addOption(String name, String value, String expires) {
		// A null expires is stored as given and later written as the text "null".
		SoftwareKeyFeaturesBuilder$OptionAttributes optionAtt = new SoftwareKeyFeaturesBuilder$OptionAttributes(value, expires);
		optionsMap.put(name, optionAtt);
	}

	
  /**
   * Add a feature printer with its name, value and expiration date (expiration
   * date can be null).
   * 
   * @param name the printer name
   * @param value the printer value
   * @param expires the expiration date
   */
  public void addPrinter(String name, String value, String expires) {
    SoftwareKeyFeaturesBuilder$OptionAttributes optionAtt = new SoftwareKeyFeaturesBuilder$OptionAttributes(value, expires);
    printersMap.put(name, optionAtt);
  }

	
  /**
   * Create feature options file.
   * Name of the file is passed by parameter. Afterwards the file is passed to
   * the lmcrypt.exe tool.
   * 
   * @param featuresFilePath the path of the features file
   * @throws IOException
   */
	public void createFeaturesFile(String featuresFilePath) throws IOException {
		File featuresFile = new File(featuresFilePath);
		// FileWriter truncates any existing file at this path.
		BufferedWriter writer = new BufferedWriter(new FileWriter(featuresFile));

		StringBuffer buffer = new StringBuffer();
		// The header line is always written first, with HOSTID=ANY, whatever host id was given.
		buffer.append("FEATURE prod ocelmgrd 1.000 permanent uncounted HOSTID=ANY SIGN=0");
		writer.write(buffer.toString());
		writer.newLine();
    SoftwareKeyFeaturesBuilder$OptionAttributes optionAtt;
		
		
		// first pass writes the options, second pass the printers
		Set entrySet = optionsMap.entrySet();
		// The loop runs twice: level 1 writes optionsMap and level 2 writes printersMap. HashMap
		// order means lines within each group come out in no fixed order.
		int level = 1;
		while(level < 3) {
		for (Iterator iterator = entrySet.iterator(); iterator.hasNext();) {
			buffer.setLength(0);
			Map.Entry entry = (Map.Entry) iterator.next();
			buffer.append("FEATURE ");
			buffer.append((String) entry.getKey());
			optionAtt = (SoftwareKeyFeaturesBuilder$OptionAttributes) entry.getValue();
			buffer.append(" ocelmgrd 1.000 ");
			// The expiry is written without quotes, so it must be a single token with no spaces.
			buffer.append((String) optionAtt.expires);
			buffer.append(" uncounted ");
			buffer.append("NOTICE=");
			buffer.append("\"");
			// The value sits inside double quotes, so a value that itself contains a quote breaks
			// the line.
			buffer.append((String) optionAtt.value);
			buffer.append("\" ");
			buffer.append("HOSTID=");
			buffer.append(hostId);
			buffer.append(" SIGN=0");
			writer.write(buffer.toString());
			writer.newLine();
		}
		level++;
		// After the first pass this switches the set to the printers, and the loop test ends it
		// after the second pass.
		entrySet = printersMap.entrySet();
		}
 
    // The file is closed before lmcrypt.exe runs so the tool reads the finished file.
    writer.flush();
    writer.close();
 
    // Only the file name is passed, not the full path, so the tool resolves it against the working
    // directory of this JVM.
    String command = "lmcrypt.exe " + featuresFile.getName();
    try {
			runCommand(command);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Launch the lmcrypt.exe tool on the features file.
	 * @param command the command line to execute
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private void runCommand(String command) throws IOException, InterruptedException {
		Runtime runtime = Runtime.getRuntime();
		Process proc = null;

		proc = runtime.exec(command);

		// let the process run until it finishes
		proc.waitFor();
		// waitFor has already returned here, so destroy only releases the process handle.
		proc.destroy();
	}

}
