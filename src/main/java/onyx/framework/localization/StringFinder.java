/*
 * Reports which keys in XML string resources never appear in Java sources. main collects every
 * file under a resource directory whose name ends in strings.xml, reads the key attribute of each
 * resource/language/res element, and searches the source tree for that key in double quotes,
 * printing each miss and the totals. A file that fails to parse gets a stack trace and is skipped.
 */
package onyx.framework.localization;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import onyx.framework.utils.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * This class is used to check to see if all the strings in Cutters xml resource files are
 * used in the source code.
 */
public class StringFinder {
    public static void main(String[] args) {
        File devicesSrcDir = new File("D:/AccurevWorkspaces/dev-7_x/JavaApps/Devices/src/onyx/cutters");
        File devicesResDir = new File("D:/AccurevWorkspaces/dev-7_x/JavaApps/Devices/localization/res/cutters");

        ArrayList<File> resourceFiles = new ArrayList<File>();
        getStringFiles(devicesResDir, resourceFiles);
        int totalStrings = 0;
        int totalNotFoundStrings = 0;
        for (File strings : resourceFiles) {
            System.out.println(strings.toString());
            try {
                Document XMLStrings = XMLUtil.loadXML(strings);
                NodeList res = XMLUtil.getNodes(XMLStrings, "resource/language/res");
                if (res != null && res.getLength() > 0) {
                    for (int i=0; i<res.getLength(); i++) {
                        String key = XMLUtil.getAttributeValue(res.item(i), "@key");
                        if (key != null) {
                            totalStrings++;
                            // Only a quoted literal counts as use: key OK becomes the target "OK",
                            // which matches getString("OK") but not an identifier named OK.
                            final String src = "\"" + key + "\"";
                            if (!findInFile(devicesSrcDir, src)) {
                                totalNotFoundStrings++;
                                System.out.println("    " + src + " not found");
                            }
                        }
                    }
                }
            } catch (XMLUtil.XMLParsingException e) {
                e.printStackTrace();
            }
        }
        System.out.println("-------------------------------------------------------------------------");
        System.out.println(totalNotFoundStrings + " keys not found out of a total of " + totalStrings + " keys");
    }

    /**
     * Walks the tree depth-first, appending matches to the caller's list; the suffix test also
     * accepts names such as en_strings.xml.
     */
    public static void getStringFiles(File root, ArrayList<File> al) {

        if (root.isDirectory()) {
            File[] children = root.listFiles();
            for (File temp : children) {
                getStringFiles(temp, al);
            }
        } else if (root.isFile() && root.getName().endsWith("strings.xml")) {
            al.add(root);
        }
    }

    /**
     * Returns true at the first .java file under root with a line containing target. The search is
     * per line, so a target split across two lines is not found, and a missing root yields false.
     */
    public static boolean findInFile(File root, String target) {
        if (!root.exists()) {
            return false;
        }
        if (root.isFile() && root.getName().endsWith(".java")) {
            // Open the file
            BufferedReader in = null;
            try {
                in = new BufferedReader(new FileReader(root));
            } catch (IOException e) {
            }
            String strLine = null;
            int lineNumber = 0;
            boolean found = false;
            while (true) {
                lineNumber++;
                try {
                    strLine = in.readLine();
                } catch (IOException e) {
                    break;
                }
                // readLine returns null at end of file, ending the loop with found still false.
                if (strLine == null) break;
                int index = strLine.indexOf(target);
                if (index != -1) {
                    found = true;
                    break;
                }
            }
            //Close the input stream
            try {
                // The reader is closed before returning or moving on, whether or not the target
                // was found.
                in.close();
            } catch (IOException e) {
            }
            if (found) return true;
        } else if (root.isDirectory()) {
            File[] children = root.listFiles();
            for (File temp : children) {
                if (findInFile(temp, target)) {
                    return true;
                }
            }
        }        
        return false;
    }
}
