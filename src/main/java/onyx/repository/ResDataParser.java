/*
 * Turns one resolution node of a repository tree into a ResData by reading a fixed set of named
 * child nodes, each holding its setting in a "value" attribute. Resolution falls back to 300 by
 * 300 when its value is empty. Aliases come from attributes named A0, A1 and so on. Process option
 * fields are read as hexadecimal. Missing required children make load return null rather than a
 * partial object.
 */
package onyx.repository;

import java.util.Map;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.Resolution;
import onyx.printer.ResData;

/**
 * Every member is static and the class is abstract, so it is used only as ResDataParser.load and
 * is never instantiated.
 */
public abstract class ResDataParser {
    /**
     * Each tag names a child node of the resolution node, not an attribute; the setting itself
     * sits in that child's "value" attribute, except for Alias, whose values are its attributes.
     */
    public static final String TAG_RESOLUTION = "Resolution";
    public static final String TAG_ALIAS = "Alias";
    public static final String TAG_REPLICATE = "Replicate";
    public static final String TAG_DUPCOUNT = "DupCount";
    public static final String TAG_LINEBYTES = "LineBytes";
    public static final String TAG_DENSITYFLAG = "DensityFlag";
    public static final String TAG_FULLTHRESH = "FullThresh";
    public static final String TAG_PROCOPTVAL = "ProcOptVal";
    public static final String TAG_PROCOPTMASK = "ProcOptMask";
    
    /**
     * The Resolution child gates everything: without it the method returns null even if every
     * other child exists. Alias is optional. Replicate, DupCount, LineBytes, DensityFlag,
     * FullThresh, ProcOptVal and ProcOptMask must each exist as children, though an empty value
     * only leaves that field at its default.
     */
    public static ResData load(NamedNode resNode) {
        // default to 300dpi
        ResData resData = new ResData(new Resolution(300.0, 300.0));
        
        NamedNode child;
        
        // resolution
        child = resNode.getChild(TAG_RESOLUTION);
        if (child != null) {
            String resStr = child.getAttribute("value");
            // An empty or absent value keeps the 300 by 300 default built above.
            if (resStr != null && resStr.length() > 0) {
                resData.setResolution(new Resolution(resStr));
            }
            
            // alias list
            child = resNode.getChild(TAG_ALIAS);
            if (child != null) {
                Map attrMap = child.getAttributes();
                if (attrMap != null && attrMap.size() > 0) {
                    // The array is sized by the attribute count and filled only from keys A0 to
                    // A(n-1). With attributes A0="x", A1="y" the list is [x, y]. With attributes
                    // A1 and B, the count is 2, slot 0 stays null and slot 1 gets A1's value.
                    String[] aliasList = new String[attrMap.size()];
                    String aliasAttr;
                    for (int i = 0, max = aliasList.length; i < max; i++) {
                        aliasAttr = (String)attrMap.get("A" + i);
                        if (aliasAttr != null && aliasAttr.length() > 0) {
                            aliasList[i] = aliasAttr;
                        }
                    }
                    // attrMap.size() > 0 above already makes this length positive, so any
                    // non-empty Alias node sets the list.
                    if (aliasList.length > 0) {
                        resData.setAliasList(aliasList);
                        
                        // only set resolution alias if only one
                        if (aliasList.length == 1) {
                            resData.getResolution().setAlias(aliasList[0]);
                        }
                    }
                }
            }
            // replicate
            child = resNode.getChild(TAG_REPLICATE);
            if (child != null) {
                String replicateStr = child.getAttribute("value");
                if (replicateStr != null && replicateStr.length() > 0) {
                    resData.setReplicate(DefaultParser.parseInt(replicateStr));
                }
            } else {
                return null;
            }

            // dupcount
            child = resNode.getChild(TAG_DUPCOUNT);
            if (child != null) {
                String dupcountStr = child.getAttribute("value");
                if (dupcountStr != null && dupcountStr.length() > 0) {
                    // Unlike the neighbouring fields, the dup count is handed over as the raw
                    // string, not parsed here.
                    resData.setDupCount(dupcountStr);
                }
            } else {
                return null;
            }

            // linebytes
            child = resNode.getChild(TAG_LINEBYTES);
            if (child != null) {
                String linesbytesStr = child.getAttribute("value");
                if (linesbytesStr != null && linesbytesStr.length() > 0) {
                    resData.setLineBytes(DefaultParser.parseLong(linesbytesStr));
                }
            } else {
                return null;
            }

            // densityflag
            child = resNode.getChild(TAG_DENSITYFLAG);
            if (child != null) {
                String densityflagStr = child.getAttribute("value");
                if (densityflagStr != null && densityflagStr.length() > 0) {
                    resData.setDensityFlag(DefaultParser.parseInt(densityflagStr));
                }
            } else {
                return null;
            }

            // fullthresh
            child = resNode.getChild(TAG_FULLTHRESH);
            if (child != null) {
                String fullthreshStr = child.getAttribute("value");
                if (fullthreshStr != null && fullthreshStr.length() > 0) {
                    resData.setFullThreshold(DefaultParser.parseInt(fullthreshStr));
                }
            } else {
                return null;
            }

            // process option value
            child = resNode.getChild(TAG_PROCOPTVAL);
            if (child != null) {
                String optvalStr = child.getAttribute("value");
                // Every "0x" in the text is stripped before base 16 parsing, so "0x1F" becomes
                // "1F", which is 31 in hexadecimal.
                if (optvalStr != null && optvalStr.length() > 0) {
                    // hex to int
                    resData.setProcessOptionsValue(DefaultParser.parseInt(optvalStr.replace("0x", ""), 16));
                }
            } else {
                return null;
            }

            // process option mask
            child = resNode.getChild(TAG_PROCOPTMASK);
            if (child != null) {
                String maskStr = child.getAttribute("value");
                if (maskStr != null && maskStr.length() > 0) {
                    // hex to int
                    resData.setProcessOptionsMask(DefaultParser.parseInt(maskStr.replace("0x", ""), 16));
                }
            } else {
                return null;
            }

            // loaded resolution data starts hidden
            resData.setVisible(false);

            return resData;
        }
        // Reached only when the Resolution child is missing.
        return null;
    }
}
