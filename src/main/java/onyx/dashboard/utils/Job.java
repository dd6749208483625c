/*
 * Holds one queue job as public fields, most settings paired with a flag that records whether the
 * value was given. fromNode walks a job element's children and passes the id attributes, metadata
 * children and field elements to setters that store each value and raise its flag. settingLines
 * turns only the flagged fields into brace-format lines, shared by createJobModifyRequest and
 * createOEMJobSubmission. writeShortJobXML goes the other way and writes the fields without
 * looking at the flags, escaping text for XML. Non-numeric text in a numeric element makes parsing
 * throw, while unknown tags are ignored.
 */
package onyx.dashboard.utils;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * One job of a printer queue. It is read from a job element (the queue's QueueXML.info, the jobparams
 * a client posts, or a print history snapshot), written back as short job XML, and turned into a
 * JobModify request or an OEM job file for the RIP queue. A field read from the element, or given
 * through a setter, has its Set flag raised; only such fields go into requests.
 *
 * The job element: &lt;job&gt;&lt;id job_name=".." pool=".." status=".."/&gt; then one child element a
 * field (media, mode, custom_job_name, copies, width, height, hold, delete_after_processing,
 * print_reflection, archive, crop_marks, reg_marks, marks, tile_dotted_overlap, overlap_mask,
 * crop_outline, print_label, large_text, cutter_id, send_to_ready, rotation, magnification,
 * mag_aspect_ratio, mag_x, mag_y, swatch_type, is_ps) and &lt;metadata&gt; with job_number, company,
 * customer, custom01, custom02, notes, date, time, prints_due.
 */
public class Job
{
    /**
     * Empty rather than null by default, so the preview key built from printer and name never
     * contains the text null.
     */
    public String name = "";
    public String printer = "";
    public String print_pooling_device = "";
    public String status = "";
    /**
     * Read from is_ps and written back in the XML, but it has no flag and never goes into a
     * request.
     */
    public int isPS = 0;

    /**
     * Each of these values is paired with a flag of the same name plus Set; only setters and
     * readField raise the flags, and nothing here lowers one.
     */
    public String media, mode, customJobName;
    public boolean mediaSet, modeSet, customJobNameSet;
    /**
     * Defaults to 1, so a job read without a copies element is written back with one copy.
     */
    public int copies = 1;
    public boolean copiesSet;
    /**
     * Width and height share sizeSet: reading only one of them still raises it, and the Size line
     * then carries the other as it stands, 0 unless given.
     */
    public double width, height;
    public boolean sizeSet;
    public boolean holdForOperator, deleteAfterProcessing, printReflection;
    public boolean holdForOperatorSet, deleteAfterProcessingSet, printReflectionSet;
    public int archiveSetting;
    public boolean archiveSettingSet;
    /**
     * Filled only from crop_marks and reg_marks elements; settingLines carries marks alone, as the
     * Marks line.
     */
    public boolean cropMarks, regMarks, cropMarksSet, regMarksSet;
    public int marks;
    public boolean marksSet;
    public boolean tileDottedOverlap, overlapMask, cropOutline, printLabel, largeText, sendToReady;
    public boolean tileDottedOverlapSet, overlapMaskSet, cropOutlineSet, printLabelSet, largeTextSet, sendToReadySet;
    public int cutterid;
    public boolean cutteridSet;
    public int rotation;
    public boolean rotationSet;
    /**
     * magnification and magAspectRatio have no flag; they come from the element and go back only
     * into the XML. magX and magY start at 1.0, and either element raises
     * magnificationFromDashboardSet.
     */
    public double magnification, magAspectRatio;
    public double magX = 1.0, magY = 1.0;
    public boolean magnificationFromDashboardSet;
    public boolean psMagnificationSet;
    /**
     * Set together by setPSMagnification and written as one PSMagnification line of four numbers:
     * old magnification, new magnification, old aspect, new aspect.
     */
    public double psMagOld, psMagNew, psAspectOld, psAspectNew;
    public int swatchType;
    public boolean swatchTypeSet;
    /**
     * Has no setter here; when true, settingLines adds AspectChanged { 1 }.
     */
    public boolean raster_img_aspect_changed;

    /**
     * Raised by every metadata setter and by any metadata element, even an empty one; the Metadata
     * block is still only written when a field inside it is flagged.
     */
    public boolean metadataSet;
    public String metadataJobNumber = "", metadataCompany = "", metadataCustomer = "", metadataCustom01 = "",
            metadataCustom02 = "", metadataNotes = "";
    public boolean metadataJobNumberSet, metadataCompanySet, metadataCustomerSet, metadataCustom01Set,
            metadataCustom02Set, metadataNotesSet;
    /**
     * Parsed through num and cast, so fractional text is truncated, e.g. 12.9 becomes 12.
     */
    public long metadataDate, metadataTime, metadataPrintsDue;
    public boolean metadataDateSet, metadataTimeSet, metadataPrintsDueSet;

    /**
     * Only createOEMJobSubmission reads these; a null timestamp, encrypted timestamp or extra
     * leaves its line out, while a null imagePath is written as empty quotes.
     */
    private String imagePath, timestamp, encryptedTimestamp, extra;

    public Job()
    {
    }

    /** Reads a job element; printerName is the printer the job belongs to. */
    public static Job fromNode(String printerName, Node node)
    {
        Job job = new Job();
        job.printer = printerName == null ? "" : printerName;
        // Children are read in document order, so a repeated element overwrites the earlier one;
        // text and comment nodes, such as the whitespace between tags, are skipped.
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() != Node.ELEMENT_NODE)
                continue;
            String tag = child.getNodeName();
            if (tag.equals("id"))
            {
                NamedNodeMap attrs = child.getAttributes();
                // A missing attribute keeps the current value, so an id without status leaves
                // status empty.
                job.name = attr(attrs, "job_name", job.name);
                job.print_pooling_device = attr(attrs, "pool", job.print_pooling_device);
                job.status = attr(attrs, "status", job.status);
            }
            else if (tag.equals("metadata"))
            {
                job.metadataSet = true;
                job.readMetadata(child);
            }
            else
            {
                // Any other tag goes to readField with its trimmed text; readField drops tags it
                // does not know.
                job.readField(tag, child.getTextContent().trim());
            }
        }
        return job;
    }

    private static String attr(NamedNodeMap attrs, String name, String def)
    {
        Node n = attrs.getNamedItem(name);
        return n == null ? def : n.getNodeValue();
    }

    private static boolean bool(String v)
    {
        // Only "1" or "true" in any case count as true; "yes", "0" or empty text give false.
        return v.equals("1") || v.equalsIgnoreCase("true");
    }

    private static double num(String v)
    {
        // Empty text reads as 0; other text goes to Double.parseDouble, which throws
        // NumberFormatException on non-numeric text and so aborts fromNode. Integer fields cast
        // the result, truncating: copies "2.7" gives 2.
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    private void readField(String tag, String v)
    {
        switch (tag)
        {
        case "media": setMedia(v); break;
        case "mode": setMode(v); break;
        case "custom_job_name": setCustomJobName(v); break;
        case "copies": setCopies((int) num(v)); break;
        // width and height bypass setSize so each element sets only its own value, while both
        // raise sizeSet.
        case "width": width = num(v); sizeSet = true; break;
        case "height": height = num(v); sizeSet = true; break;
        case "hold": setHoldForOperator(bool(v)); break;
        case "delete_after_processing": setDeleteAfterProcessing(bool(v)); break;
        case "print_reflection": setPrintReflection(bool(v)); break;
        case "archive": setArchiveSetting((int) num(v)); break;
        // crop_marks and reg_marks set their fields directly, as no setter exists for them.
        case "crop_marks": cropMarks = bool(v); cropMarksSet = true; break;
        case "reg_marks": regMarks = bool(v); regMarksSet = true; break;
        case "marks": setMarks((int) num(v)); break;
        case "tile_dotted_overlap": setTileDottedOverlap(bool(v)); break;
        case "overlap_mask": setOverlapMask(bool(v)); break;
        case "crop_outline": setCropOutline(bool(v)); break;
        case "print_label": setPrintLabel(bool(v)); break;
        case "large_text": setLargeText(bool(v)); break;
        case "cutter_id": setCutterId((int) num(v)); break;
        case "send_to_ready": setSendToReady(bool(v)); break;
        case "rotation": setRotation((int) num(v)); break;
        // No flag is raised for these two, so they never reach settingLines.
        case "magnification": magnification = num(v); break;
        case "mag_aspect_ratio": magAspectRatio = num(v); break;
        case "mag_x": magX = num(v); magnificationFromDashboardSet = true; break;
        case "mag_y": magY = num(v); magnificationFromDashboardSet = true; break;
        case "swatch_type": setSwatchType((int) num(v)); break;
        case "is_ps": isPS = (int) num(v); break;
        default: break;
        }
    }

    private void readMetadata(Node metadata)
    {
        // Same walk as fromNode: element children only, trimmed text, later duplicates win,
        // unknown names ignored.
        for (Node child = metadata.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() != Node.ELEMENT_NODE)
                continue;
            String v = child.getTextContent().trim();
            switch (child.getNodeName())
            {
            case "job_number": setMetadataJobNum(v); break;
            case "company": setMetadataCompany(v); break;
            case "customer": setMetadataCustomer(v); break;
            case "custom01": setMetadataCustom01(v); break;
            case "custom02": setMetadataCustom02(v); break;
            case "notes": setMetadataNotes(v); break;
            // date, time and prints_due must be numeric; other text throws from num.
            case "date": setMetadataDate((long) num(v)); break;
            case "time": setMetadataTime((long) num(v)); break;
            case "prints_due": setMetadataPrintsDue((long) num(v)); break;
            default: break;
            }
        }
    }

    /**
     * Each setter stores the value and raises its flag, so calling one even with the current value
     * puts the field into the next request.
     */
    public void setMedia(String media) { this.media = media; mediaSet = true; }
    public void setMode(String mode) { this.mode = mode; modeSet = true; }
    public void setCustomJobName(String n) { customJobName = n; customJobNameSet = true; }
    public void setCopies(int copies) { this.copies = copies; copiesSet = true; }
    public void setSize(double width, double height) { this.width = width; this.height = height; sizeSet = true; }
    public void setHoldForOperator(boolean b) { holdForOperator = b; holdForOperatorSet = true; }
    public void setDeleteAfterProcessing(boolean b) { deleteAfterProcessing = b; deleteAfterProcessingSet = true; }
    public void setPrintReflection(boolean b) { printReflection = b; printReflectionSet = true; }
    public void setArchiveSetting(int a) { archiveSetting = a; archiveSettingSet = true; }
    /** 0 = none, 1 = crop and registration, 2 = crop, 3 = registration. */
    public void setMarks(int marks) { this.marks = marks; marksSet = true; }
    public void setTileDottedOverlap(boolean b) { tileDottedOverlap = b; tileDottedOverlapSet = true; }
    public void setOverlapMask(boolean b) { overlapMask = b; overlapMaskSet = true; }
    public void setCropOutline(boolean b) { cropOutline = b; cropOutlineSet = true; }
    public void setPrintLabel(boolean b) { printLabel = b; printLabelSet = true; }
    public void setLargeText(boolean b) { largeText = b; largeTextSet = true; }
    public void setCutterId(int id) { cutterid = id; cutteridSet = true; }
    public void setSendToReady(boolean b) { sendToReady = b; sendToReadySet = true; }
    /** Quarter turns; the modify request carries the turn relative to the current one. */
    public void setRotation(int r) { rotation = r; rotationSet = true; }
    public void setSwatchType(int t) { swatchType = t; swatchTypeSet = true; }

    /** PostScript scaling: the old and new magnification and aspect adjustments. */
    public void setPSMagnification(double oldMag, double newMag, double oldAspect, double newAspect)
    {
        psMagOld = oldMag;
        psMagNew = newMag;
        psAspectOld = oldAspect;
        psAspectNew = newAspect;
        psMagnificationSet = true;
    }

    /**
     * The chained assignment raises both the field's own flag and metadataSet, which settingLines
     * checks first.
     */
    public void setMetadataJobNum(String s) { metadataJobNumber = s; metadataJobNumberSet = metadataSet = true; }
    public void setMetadataCompany(String s) { metadataCompany = s; metadataCompanySet = metadataSet = true; }
    public void setMetadataCustomer(String s) { metadataCustomer = s; metadataCustomerSet = metadataSet = true; }
    public void setMetadataCustom01(String s) { metadataCustom01 = s; metadataCustom01Set = metadataSet = true; }
    public void setMetadataCustom02(String s) { metadataCustom02 = s; metadataCustom02Set = metadataSet = true; }
    public void setMetadataNotes(String s) { metadataNotes = s; metadataNotesSet = metadataSet = true; }
    public void setMetadataDate(long d) { metadataDate = d; metadataDateSet = metadataSet = true; }
    public void setMetadataTime(long t) { metadataTime = t; metadataTimeSet = metadataSet = true; }
    public void setMetadataPrintsDue(long d) { metadataPrintsDue = d; metadataPrintsDueSet = metadataSet = true; }

    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public void setEncryptedTimestamp(String encryptedTimestamp) { this.encryptedTimestamp = encryptedTimestamp; }
    public void setExtra(String extra) { this.extra = extra; }

    private static String quote(String s)
    {
        // Wraps in double quotes and turns each inner double quote into a backtick, so the quoted
        // value cannot end early: A "B" becomes "A `B`", and null becomes "".
        return "\"" + (s == null ? "" : s.replace("\"", "`")) + "\"";
    }

    private static String flag(boolean b)
    {
        return b ? "1" : "0";
    }

    /** The settings that are set, one "Name { value }" line each. */
    private String settingLines(String indent)
    {
        // Lines follow a fixed order, each prefixed by indent, with metadata lines two spaces
        // deeper. With copies 2 and hold true flagged and a two-space indent, the result is "
        // NumCopies { 2 }" then "  HoldFlags { 63 }".
        StringBuilder sb = new StringBuilder();
        if (mediaSet) sb.append(indent).append("PrintMedia { ").append(quote(media)).append(" }\n");
        if (modeSet) sb.append(indent).append("PrintMode { ").append(quote(mode)).append(" }\n");
        if (customJobNameSet) sb.append(indent).append("CustomJobName { ").append(quote(customJobName)).append(" }\n");
        if (copiesSet) sb.append(indent).append("NumCopies { ").append(copies).append(" }\n");
        // Doubles print through StringBuilder, so a width of 210 is written as 210.0.
        if (sizeSet) sb.append(indent).append("Size { ").append(width).append(' ').append(height).append(" }\n");
        if (raster_img_aspect_changed) sb.append(indent).append("AspectChanged { 1 }\n");
        // 63 holds the job, 0 releases it, as in RQXUtils.CreateHoldRequest.
        if (holdForOperatorSet) sb.append(indent).append("HoldFlags { ").append(holdForOperator ? "63" : "0").append(" }\n");
        if (deleteAfterProcessingSet) sb.append(indent).append("ImageCleanup { ").append(flag(deleteAfterProcessing)).append(" }\n");
        if (printReflectionSet) sb.append(indent).append("Reflect { ").append(flag(printReflection)).append(" }\n");
        if (archiveSettingSet) sb.append(indent).append("Archive { ").append(archiveSetting).append(" }\n");
        if (marksSet) sb.append(indent).append("Marks { ").append(marks).append(" }\n");
        if (tileDottedOverlapSet) sb.append(indent).append("TileDottedOverlap { ").append(flag(tileDottedOverlap)).append(" }\n");
        if (overlapMaskSet) sb.append(indent).append("OverlapMask { ").append(flag(overlapMask)).append(" }\n");
        if (cropOutlineSet) sb.append(indent).append("CropOutline { ").append(flag(cropOutline)).append(" }\n");
        if (printLabelSet) sb.append(indent).append("PrintLabelFlag { ").append(flag(printLabel)).append(" }\n");
        if (largeTextSet) sb.append(indent).append("LargeText { ").append(flag(largeText)).append(" }\n");
        if (cutteridSet) sb.append(indent).append("CutterId { ").append(cutterid).append(" }\n");
        if (sendToReadySet) sb.append(indent).append("SendToReady { ").append(flag(sendToReady)).append(" }\n");
        if (rotationSet) sb.append(indent).append("Rotation { ").append(rotation).append(" }\n");
        if (psMagnificationSet)
            sb.append(indent).append("PSMagnification { ").append(psMagOld).append(' ').append(psMagNew).append(' ')
                    .append(psAspectOld).append(' ').append(psAspectNew).append(" }\n");
        if (swatchTypeSet) sb.append(indent).append("SwatchType { ").append(swatchType).append(" }\n");
        if (metadataSet)
        {
            StringBuilder md = new StringBuilder();
            String in = indent + "  ";
            if (metadataJobNumberSet) md.append(in).append("JobNumber { ").append(quote(metadataJobNumber)).append(" }\n");
            if (metadataCompanySet) md.append(in).append("Company { ").append(quote(metadataCompany)).append(" }\n");
            if (metadataCustomerSet) md.append(in).append("Customer { ").append(quote(metadataCustomer)).append(" }\n");
            if (metadataCustom01Set) md.append(in).append("Custom01 { ").append(quote(metadataCustom01)).append(" }\n");
            if (metadataCustom02Set) md.append(in).append("Custom02 { ").append(quote(metadataCustom02)).append(" }\n");
            if (metadataNotesSet) md.append(in).append("Notes { ").append(quote(metadataNotes)).append(" }\n");
            if (metadataDateSet) md.append(in).append("Date { ").append(metadataDate).append(" }\n");
            if (metadataTimeSet) md.append(in).append("Time { ").append(metadataTime).append(" }\n");
            if (metadataPrintsDueSet) md.append(in).append("PrintsDue { ").append(metadataPrintsDue).append(" }\n");
            // An empty md means metadataSet was raised with no flagged field, and then no empty
            // Metadata block is written.
            if (md.length() > 0)
                sb.append(indent).append("Metadata {\n").append(md).append(indent).append("}\n");
        }
        return sb.toString();
    }

    /** A JobModify request for the queue, or an empty string when no setting is set. */
    public String createJobModifyRequest(String jobName)
    {
        String lines = settingLines("  ");
        // With nothing flagged the caller gets an empty string rather than a request without
        // settings.
        if (lines.isEmpty())
            return "";
        StringBuilder builder = new StringBuilder();
        builder.append("Request {\n");
        // For job A with only copies 2 flagged, the request reads, on five lines: Request {,
        // JobModify { "A" AutoSrvUsr  Settings {, two spaces then NumCopies { 2 }, space then } },
        // and }.
        builder.append(" JobModify { ").append(quote(jobName)).append(" AutoSrvUsr ").append(" Settings {\n");
        builder.append(lines);
        builder.append(" } }\n}\n");
        return builder.toString();
    }

    /** The .job file that submits the uploaded image with the job's settings. */
    public String createOEMJobSubmission()
    {
        // ImagePath is always written first; the flagged settings follow at four spaces, then the
        // optional timestamp, encrypted timestamp and extra lines.
        StringBuilder builder = new StringBuilder("OEM_Job_File {\n");
        builder.append("  JobSettings {\n");
        builder.append("    ImagePath { ").append(quote(imagePath)).append(" }\n");
        builder.append(settingLines("    "));
        if (timestamp != null) builder.append("    Timestamp { ").append(quote(timestamp)).append(" }\n");
        if (encryptedTimestamp != null) builder.append("    EncryptedTimestamp { ").append(quote(encryptedTimestamp)).append(" }\n");
        if (extra != null) builder.append("    Extra { ").append(quote(extra)).append(" }\n");
        // The last line ends with CRLF before the closing brace, and the string has no trailing
        // newline.
        builder.append("  }\r\n}");
        return builder.toString();
    }

    public String writeShortJobXML(String baseUri, boolean showJobStatus)
    {
        // The overloads default showPreviewMod and then snapShot to false.
        return writeShortJobXML(baseUri, showJobStatus, false);
    }

    public String writeShortJobXML(String baseUri, boolean showJobStatus, boolean showPreviewMod)
    {
        return writeShortJobXML(baseUri, showJobStatus, showPreviewMod, false);
    }

    /**
     * The job as XML: its uri (base + "/" + encoded name, or base itself when it is already the
     * job's own uri, as a job resource passes it), the preview uri, the settings and
     * metadata; with showJobStatus its queue status, with showPreviewMod the preview's timestamp,
     * and for a print history snapshot the pooling device.
     */
    public String writeShortJobXML(String baseUri, boolean showJobStatus, boolean showPreviewMod, boolean snapShot)
    {
        // The encoded name is compared case-insensitively with the end of baseUri. With base
        // /onyx/printers/P/jobs and name A the uri becomes /onyx/printers/P/jobs/A; with base
        // /onyx/printers/P/jobs/a it stays as given. A base shorter than the encoded name gives a
        // negative offset, which regionMatches treats as no match.
        String encoded = "/" + EncodingUtils.encode(name);
        boolean own = baseUri.regionMatches(true, baseUri.length() - encoded.length(), encoded, 0, encoded.length());
        String uri = own ? baseUri : baseUri + encoded;
        StringBuilder sb = new StringBuilder();
        sb.append("\t<job name=\"").append(esc(name)).append("\" uri=\"").append(esc(uri)).append("\">\n");
        sb.append("\t\t<printer>").append(esc(printer)).append("</printer>\n");
        if (snapShot)
            sb.append("\t\t<pool>").append(esc(print_pooling_device)).append("</pool>\n");
        if (showJobStatus)
            sb.append("\t\t<status>").append(esc(status)).append("</status>\n");
        // The preview uri is always derived from the job uri, matching the jobs/{jobid}/preview
        // route.
        sb.append("\t\t<preview>").append(esc(uri + "/preview")).append("</preview>\n");
        // The timestamp is looked up under printer_name.jpg, e.g. P_A.jpg for printer P and job A.
        if (showPreviewMod)
            sb.append("\t\t<preview_mod>")
                    .append(PreviewTimestampCache.getInstance().getPreviewTimestamp(printer + "_" + name + ".jpg"))
                    .append("</preview_mod>\n");
        // Written whatever the flags, so a job read without media still gets an empty media
        // element.
        element(sb, "media", media);
        element(sb, "mode", mode);
        element(sb, "custom_job_name", customJobName);
        element(sb, "copies", copies);
        element(sb, "width", width);
        element(sb, "height", height);
        element(sb, "hold", flag(holdForOperator));
        element(sb, "delete_after_processing", flag(deleteAfterProcessing));
        element(sb, "print_reflection", flag(printReflection));
        element(sb, "archive", archiveSetting);
        element(sb, "marks", marks);
        // Derived from marks, not from cropMarks and regMarks: marks 1 gives both as 1, 2 crop
        // only, 3 registration only, 0 neither.
        element(sb, "crop_marks", flag(marks == 1 || marks == 2));
        element(sb, "reg_marks", flag(marks == 1 || marks == 3));
        element(sb, "tile_dotted_overlap", flag(tileDottedOverlap));
        element(sb, "overlap_mask", flag(overlapMask));
        element(sb, "crop_outline", flag(cropOutline));
        element(sb, "print_label", flag(printLabel));
        element(sb, "large_text", flag(largeText));
        element(sb, "cutter_id", cutterid);
        element(sb, "send_to_ready", flag(sendToReady));
        element(sb, "rotation", rotation);
        element(sb, "magnification", magnification);
        element(sb, "mag_aspect_ratio", magAspectRatio);
        element(sb, "swatch_type", swatchType);
        element(sb, "is_ps", isPS);
        // The metadata block is always written, with empty strings and zeros for fields never
        // given.
        sb.append("\t\t<metadata>\n");
        element(sb, "job_number", metadataJobNumber);
        element(sb, "company", metadataCompany);
        element(sb, "customer", metadataCustomer);
        element(sb, "custom01", metadataCustom01);
        element(sb, "custom02", metadataCustom02);
        element(sb, "notes", metadataNotes);
        element(sb, "date", metadataDate);
        element(sb, "time", metadataTime);
        element(sb, "prints_due", metadataPrintsDue);
        sb.append("\t\t</metadata>\n");
        sb.append("\t</job>\n");
        return sb.toString();
    }

    private static void element(StringBuilder sb, String tag, Object value)
    {
        // A null value gives an empty element; others go through String.valueOf, so a double shows
        // as 1.0, and booleans arrive already turned into "1" or "0" by flag.
        sb.append("\t\t<").append(tag).append('>').append(value == null ? "" : esc(String.valueOf(value)))
                .append("</").append(tag).append(">\n");
    }

    private static String esc(String s)
    {
        // Null becomes empty; otherwise commons-lang escapes markup characters such as & and < for
        // XML 1.1.
        return s == null ? "" : StringEscapeUtils.escapeXml11(s);
    }
}
