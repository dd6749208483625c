/*
 * Turns an XML feature description into a feature file for one host id. The constructor stores
 * both paths and creates a SoftwareKeyFeaturesBuilder bound to the host id. createSoftwareKeyFile
 * parses the XML into that builder and then has the builder write the file.
 */
package onyx.security.features;

import java.io.IOException;

public class SoftwareKeyFeatures {
	
  private String xmlPath;
  private String featuresFilePath;
  private SoftwareKeyFeaturesBuilder builder;
  
  
  public SoftwareKeyFeatures(String xmlPath, String featuresFilePath, String hostId) {
    this.xmlPath = xmlPath;
    this.featuresFilePath = featuresFilePath;
    this.builder = new SoftwareKeyFeaturesBuilder(hostId);
  }
  
  
	public void createSoftwareKeyFile() throws IOException {
	  XmlOptions options = new XmlOptions(xmlPath);
	  // Parsing must fill the builder first, because createFeaturesFile writes only what the
	  // builder holds when it is called.
	  options.buildFeatures(builder);
	  builder.createFeaturesFile(featuresFilePath);
	}
	
	
	public static void main(String[] args) {
	  
	  // With fewer than three arguments it prints usage and exits with status 1; any extra
	  // arguments are ignored.
	  if(args.length < 3) {
	    System.out.println("Usage: ");
	    System.out.println("SoftwareKeyFeatures [XML options file path] [output features file path] [host id]");
	    System.out.println("Example: SoftwareKeyFeatures C:\\Features.xml C:\\options.lic 987747747474");
	    System.exit(1);
	  }
	  
	  String xmlPath = args[0];
	  String featuresFilePath = args[1];
	  String hostId = args[2];
	  
    SoftwareKeyFeatures features = new SoftwareKeyFeatures(xmlPath, featuresFilePath, hostId);
    try {
      // An IOException is only printed, so main still returns normally.
      features.createSoftwareKeyFile();
    } catch(IOException e) {
      e.printStackTrace();
    }
	}

}
