package onyx.framework.localization;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * This class contains methods for parsing an Install localization .rc file.
 */
public class RCResourceParser implements IResourceParser {
    HashMap<ResourceKey, String> map = new HashMap<ResourceKey, String>();
    /**
     * Returns the locales parsed by this resource parser
     *
     * @return  set of locales
     */
    @Override
    public Set<Locale> getLocales() {
        // The parser reports English as its only locale, whatever the file holds.
        Set<Locale> locales = new HashSet<Locale>();
        locales.add(Locale.ENGLISH);
        return locales;
    }

    /**
     * Returns the resource keys and their corresponding values for the specified locale.
     *
     * @param locale -- the locale corresponding to the desired resource values
     *
     * @return  key-value pairs
     */
    @Override
    public HashMap<ResourceKey, String> getResources(Locale locale) {
        // The same map is returned for every locale, and repeated parse calls add to it without
        // clearing.
        return map;

    }

    /**
     * Processes the input stream
     *
     * @return  true if the input stream is successfully read; false otherwise.
     */
    @Override
    public boolean parse(InputStream inputStream) {
        try {
            int lineNumber = 0;
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            // ready() only reports whether input is buffered now, so the loop reads lines only
            // while data is available without blocking.
            while (reader.ready()) {
                String line = reader.readLine();
                // Each quoted run becomes one entry, so a line with two quoted strings yields two
                // entries; on a line with an odd number of quotes, the text after the last unmatched
                // quote is ignored.
                while (line.contains("\"")) {
                    line = line.substring(line.indexOf("\"")+1, line.length());
                    if (line.indexOf("\"") < 0) {
                        break;
                    }
                    String newLine = line.substring(0, line.indexOf("\""));
                    if (newLine != null && newLine.length() > 0) {
                        // Keys are a running count of non-empty quoted strings across the whole
                        // stream, starting at 1, not the file's line numbers; empty strings ("")
                        // take no number.
                        map.put(new ResourceKey(""+(++lineNumber), ""), newLine.trim());
                    }
                    line = line.substring(line.indexOf("\"")+1, line.length());
                }
            }
        } catch(IOException e1) {
            return false;
        }
        return true;
    }

    /**
     * Main program for testing code
     */
    public static void main(String[] args) {
        long s = System.currentTimeMillis();

        RCResourceParser parser = new RCResourceParser();
        File file = new File("E:/temp/postershopenu.rc");

        LanguageResourceFile resourceFile = new LanguageResourceFile(parser, file);
        for (ResourceEntry entry : resourceFile.getAllResourceEntries()) {
            System.out.println(entry.getContent());
        }

        System.out.println("Finished convert: " + (System.currentTimeMillis()-s) + "ms.");
    }
}
