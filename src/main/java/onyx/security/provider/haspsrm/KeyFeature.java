/*
 * Describes one licensed feature on a key, filled at construction by asking the key for XML about
 * that feature and reading the locked, expired and disabled flags, the license type and a time
 * window from it. The feature id comes from the superclass, built from a FeatureDefinition or from
 * raw bytes. getDaysRemaining, isExpired, isTrial and isPerpetual then derive state from startTime
 * and totalTime, both in seconds, with a perpetual license modeled as a window ending 1 January
 * 2038.
 */
package onyx.security.provider.haspsrm;

import java.util.Calendar;
import java.util.Date;

import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.security.provider.FeatureDefinition;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class KeyFeature extends Feature {
    private boolean locked;
    private boolean expired;
    private boolean disabled;
    private String licenseType;
    /**
     * Seconds since the epoch when the window began; -1 marks a trial whose start is
     * uninitialized, and 0 means nothing was read.
     */
    private long startTime;
    /**
     * Window length in seconds; 0 or less makes getDaysRemaining return 0.
     */
    private long totalTime;

    /**
     * Constructor
     *
     * @param hasp the hardware key
     * @param def  FeatureDefinition
     */
    public KeyFeature(HardwareKey hasp, FeatureDefinition def) {
        super(def);
        getFeatureLicenseInfo(hasp);
    }

    public KeyFeature(HardwareKey hasp, byte[] bytes) {
        super(bytes);
        getFeatureLicenseInfo(hasp);
    }

    /**
     * Returns with every field unchanged when the key is null or the key query reports an error.
     */
    private void getFeatureLicenseInfo(HardwareKey hasp) {
        if (hasp == null) {
            return;
        }

        // Probe the key and verify that it has been initialized with
        // a license for the desired feature.
        String licenseScope = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<haspscope> " +
                "  <feature id=\"" + getId() + "\">" +
                "       <hasp type=\"" + hasp.keyType + "\" >" +
                "           <license_manager hostname=\"localhost\" />" +
                "       </hasp>" +
                "   </feature>" +
                "</haspscope>";

        // Requests the locked, expired and disabled attributes plus the license element under a
        // hasp_info root, which the XPath expressions below rely on.
        String licenseInfoFormat =
                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                        "<haspformat root=\"hasp_info\">" +
                        "    <feature>" +
                        "       <attribute name=\"locked\" />" +
                        "       <attribute name=\"expired\" />" +
                        "       <attribute name=\"disabled\" />" +
                        "       <element name=\"license\" />" +
                        "       <hasp>" +
                        "           <attribute name=\"id\" />" +
                        "       </hasp>" +
                        "    </feature>" +
                        "</haspformat>";

        // The scope built above limits the query to this feature id on a key of hasp.keyType
        // served by the license manager on localhost.
        String xmlLicenseInfo = hasp.getKeyInfo(licenseScope, licenseInfoFormat);
        if (hasp.getLastError() != 0) {
            return;
        }

        if (xmlLicenseInfo != null) {
            try {
                Document licenseXmlDoc = XMLUtil.loadXML(xmlLicenseInfo);
                if (licenseXmlDoc != null) {
                    // A perpetual license wins over the per-node scan: its window runs from now to
                    // 1 January 2038 local time, so at now = 1,700,000,000 s totalTime is about
                    // 445,900,000 s and startTime + totalTime lands on that date.
                    String xPathExpression = "/hasp_info/feature/license[license_type='perpetual']";
                    NodeList perpetualListNodes = XMLUtil.getNodes(licenseXmlDoc, xPathExpression);
                    Node perpetualNode = null;
                    int size = perpetualListNodes.getLength();
                    if (size > 0) {
                        perpetualNode = perpetualListNodes.item(0);
                        if (perpetualNode != null) {
                            String type = XMLUtil.getNodeContent(perpetualNode, "license_type");
                            licenseType = type;

                            Calendar c1 = Calendar.getInstance();
                            c1.set(2038, 0, 1, 00, 00); //Year(2038) , Month(0 - January), Date(1), hrs(00), min(00)
                            Date d1 = c1.getTime();
                            long time_stop = d1.getTime() / 1000;
                            totalTime = time_stop;
                            Date d2 = new java.util.Date();
                            long nowLong = d2.getTime() / 1000;
                            startTime = nowLong;
                            totalTime = totalTime - startTime;
                        }
                    }

                    // Without a perpetual license, every feature node is read in turn and the
                    // flags are overwritten on each pass, so the last node visited decides them
                    // unless a started trial ends the loop first.
                    if (size <= 0 || perpetualNode == null) {
                        String xPathExpressionFeature = "/hasp_info/feature";
                        NodeList listNodes = XMLUtil.getNodes(licenseXmlDoc, xPathExpressionFeature);
                        for (int i = 0; i < listNodes.getLength(); i++) {
                            Node featureNode = listNodes.item(i);
                            String lockedString = XMLUtil.getAttributeValue(featureNode, "@locked");
                            locked = Boolean.parseBoolean(lockedString);
                            String expiredString = XMLUtil.getAttributeValue(featureNode, "@expired");
                            expired = Boolean.parseBoolean(expiredString);
                            String disabledString = XMLUtil.getAttributeValue(featureNode, "@disabled");
                            disabled = Boolean.parseBoolean(disabledString);
                            // An expired node leaves licenseType and the times as earlier nodes
                            // set them.
                            if (!expired) {
                                String type = XMLUtil.getNodeContent(featureNode, "license/license_type");
                                licenseType = type;

                                // A trial whose time_start reads "uninitialized" has not begun:
                                // startTime becomes -1 and the loop moves on without touching
                                // totalTime.
                                if (type.equals("trial")) {
                                    String time = XMLUtil.getNodeContent(featureNode, "license/time_start");
                                    if (!time.equals("uninitialized")) {
                                        String total_time = XMLUtil.getNodeContent(featureNode, "license/total_time");

                                        // Unparsable numbers fall back to -1; a started trial
                                        // stops the scan here.
                                        startTime = DefaultParser.parseLongDefault(time, -1);
                                        totalTime = DefaultParser.parseLongDefault(total_time, -1);
                                        break;
                                    } else {
                                        startTime = -1;
                                    }
                                } else {
                                    // Any other non-expired type gets the same window as a
                                    // perpetual license, ending 1 January 2038.
                                    Calendar c1 = Calendar.getInstance();
                                    c1.set(2038, 0, 1, 00, 00); //Year(2038) , Month(0 - January), Date(1), hrs(00), min(00)
                                    Date d1 = c1.getTime();
                                    long time_stop = d1.getTime() / 1000;
                                    totalTime = time_stop;
                                    Date d2 = new java.util.Date();
                                    long nowlong = d2.getTime() / 1000;
                                    startTime = nowlong;
                                    totalTime = totalTime - startTime;

                                }

                            }
                        }
                    }

                }

            } catch (XMLUtil.XMLParsingException e) {
                // Parsing failures are only logged, leaving whatever fields were set before the
                // exception.
                ErrorLog.getInstance().logError(e.getMessage());
            }
        }
    }

    /**
     * @return the disabled
     */
    public boolean isDisabled() {
        return disabled;
    }

    /**
     * @param disabled the disabled to set
     */
    protected void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * @return the expired
     */
    public boolean isExpired() {
        // Days are rounded up, so a license 3,600 s past its end still reports 0 days and is not
        // yet expired here; it turns expired once it is a full day, 86,400 s, past its end.
        return expired || (getDaysRemaining() < 0);
    }

    /**
     * @param expired the expired to set
     */
    protected void setExpired(boolean expired) {
        this.expired = expired;
    }

    /**
     * @return the licenseType
     */
    public String getLicenseType() {
        return licenseType;
    }

    /**
     * @param licenseType the licenseType to set
     */
    protected void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    /**
     * @return the locked
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * @param locked the locked to set
     */
    protected void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * @return the startTime
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * @param startTime the startTime to set
     */
    protected void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * @return the totalTime
     */
    public long getTotalTime() {
        return totalTime;
    }

    /**
     * @param totalTime the totalTime to set
     */
    protected void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    /**
     * With a known start, the seconds left are rounded up to whole days: 1.2 days left gives 2,
     * and half a day past gives 0. With startTime -1 it returns the whole window truncated, so
     * 1,296,000 s gives 15.
     */
    public int getDaysRemaining() {
        int retVal = 0;

        if (totalTime > 0) {
            if (startTime != -1) {
                long expiration = startTime + totalTime;
                double timeRemaining = expiration - (System.currentTimeMillis() / 1000.0);
                retVal = (int) Math.ceil(timeRemaining / 86400.0);
            } else {
                retVal = (int) (totalTime / 86400);
            }
        }
        return retVal;
    }

    /**
     * Both -1, a trial not begun, and 0, never read, count as not started.
     */
    public boolean isStarted() {
        return (startTime > 0) ? true : false;
    }

    /**
     * Matches the exact lowercase strings the key XML uses; a null type gives false.
     */
    public boolean isTrial() {
        return ((licenseType != null) &&
                (licenseType.equals("trial"))) ? true : false;
    }

    public boolean isPerpetual() {
        return ((licenseType != null) &&
                (licenseType.equals("perpetual"))) ? true : false;
    }

}
