/*
 * Static helpers for a web media server: escaping text for HTML, turning a byte count into a
 * "bytes" or whole-"KB" label, flattening a directory tree into absolute paths, and pulling one
 * URL-decoded value out of a query string. The methods share no state and need no call order;
 * getAllFiles is synchronized, so concurrent calls to it run one after another.
 */
package onyx.web.media.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * Some useful functions for web server developers.
 */
public final class WebUtils {

    /**
     * The private constructor keeps this holder of static methods from being instantiated.
     */
    private WebUtils()
    {
    }

    /**
     * translate the string content to html visible string.
     * 
     * @param text
     * @return
     */
    public static String htmlFilter(String text) {
        // Null input gives null back rather than an empty string.
        if (text == null) {
            return null;
        }
        char[] content = new char[text.length()];
        text.getChars(0, text.length(), content, 0);
        // Fifty spare chars leave room for entity growth; only these four characters are replaced,
        // so a single quote passes through, and "a<b" becomes "a&lt;b".
        StringBuffer result = new StringBuffer(content.length + 50);
        for (int i = 0; i < content.length; i++) {
            switch (content[i]) {
            case '<':
                result.append("&lt;");
                break;
            case '>':
                result.append("&gt;");
                break;
            case '&':
                result.append("&amp;");
                break;
            case '"':
                result.append("&quot;");
                break;
            default:
                result.append(content[i]);
            }
        }
        return (result.toString());
    }

    /**
     * translate bytes to show format "170 bytes" or "2 KB".
     * 
     * @param bytes
     * @return
     */
    private static String bytesConverter(String bytes) {
        String input;
        try {
            int buffSize = Integer.parseInt(bytes);
            // Negative counts also take this branch; anything from 1024 up is divided with
            // truncation, so 2047 gives "1 KB" and 1000 gives "1000 bytes".
            if (buffSize < 1024) {
                input = bytes + " " + "bytes";
            } else {
                input = (buffSize / 1024) + " KB";
            }
        } catch (NumberFormatException me) {
            input = bytes + " " + "bytes";
        }
        return input;
    }

    public static String bytesConverter(int bytes)
    {
        return bytesConverter(String.valueOf(bytes));
    }

    /**
     * files operation utils

     * @return the absolute paths of all files and empty folders below the given directory
     */
    public static synchronized String[] getAllFiles(String dir) {
        File startPath = new File(dir);
        File[] tempfiles = startPath.listFiles();
        // listFiles yields null when the path is not a readable directory, so the result is then
        // empty.
        if (tempfiles == null) {
            return new String[0];
        }
        // Popping from a stack walks the tree depth first, and the resulting order follows the
        // file system listing, not any sort.
        Stack<File> folderStack = new Stack<File>();
        List<String> fileList = new LinkedList<String>();

        // Directories at the top level are only queued, never listed themselves, even when empty.
        for (int i = 0; i < tempfiles.length; i++) {
            if (tempfiles[i].isDirectory()) {
                folderStack.add(tempfiles[i]);
            } else {
                fileList.add(tempfiles[i].getAbsolutePath());
            }
        }

        while (!folderStack.empty()) {
            File tempfile = folderStack.pop();
            tempfiles = tempfile.listFiles();
            if (tempfiles == null) {
                continue;
            }
            for (int i = 0; i < tempfiles.length; i++) {
                if (tempfiles[i].isDirectory()) {
                    folderStack.add(tempfiles[i]);
                    // The extra listing records nested directories that exist but hold nothing;
                    // one whose listing fails is not recorded.
                    File[] children = tempfiles[i].listFiles();
                    if (children != null && children.length == 0) {
                        fileList.add(tempfiles[i].getAbsolutePath());
                    }
                } else {
                    fileList.add(tempfiles[i].getAbsolutePath());
                }
            }
        }

        return fileList.toArray(new String[0]);
    }

    public static String getRequestParameterWithUTF8Decoder(
            String query, String key) {
        if (query == null) {
            return null;
        }
        // get all parameters
        String[] parameters = query.split("&");
        String value = null;
        for (int j = 0; parameters != null & j < parameters.length; j++) {
            // Splitting on "=" skips a pair like "k=" (one part) or "k=a=b" (three parts); the
            // name match ignores case and the first match ends the loop.
            String[] kline = parameters[j].split("=");
            if (kline != null && kline.length == 2
                    && kline[0].compareToIgnoreCase(key) == 0) {
                try {
                    value = URLDecoder.decode(kline[1], "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return value;
    }
}
