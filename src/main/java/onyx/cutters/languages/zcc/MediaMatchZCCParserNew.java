/*
 * Reads the media match XML with a SAX handler into linked lists of printers, media groups and
 * medias in file order. parse creates a new ZCCMediaMatch and runs the parser with this handler.
 * startElement appends each Printer, Mediagroup and Media to the list under the current parent,
 * moving that level's current pointer, and cancels the parse when the worker asks to terminate.
 */
package onyx.cutters.languages.zcc;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ErrorLog;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads ZCCmatch.xml (as MediaMatchZCCUtils.writeMatch writes it) into a ZCCMediaMatch:
 * MediaMatch / Printer Name / Mediagroup Name / Media Name Match, each level a linked list in
 * file order.
 */
public class MediaMatchZCCParserNew extends DefaultHandler
{
    /**
     * May be null, in which case the parse cannot be cancelled.
     */
    private Worker worker;

    /**
     * Shared between parse and startElement; each call to parse replaces it.
     */
    private ZCCMediaMatch match;

    public MediaMatchZCCParserNew(Worker worker)
    {
        this.worker = worker;
    }

    /** The match list of the file, or null when it is missing or can't be read. */
    public ZCCMediaMatch parse(String fileName)
    {
        File file = new File(fileName);
        // A missing file gives null without logging.
        if (!file.exists())
            return null;

        match = new ZCCMediaMatch();
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        try
        {
            // keep external entities out of the parse
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser saxParser = saxParserFactory.newSAXParser();
            saxParser.parse(file, this);
        }
        catch (Exception e)
        {
            ErrorLog.getInstance().logError(getClass() + ": could not read " + fileName + ": " + e);
            return null;
        }
        return match;
    }

    public void startElement(String namespaceURI, String localName, String rawName, Attributes attrs) throws SAXException
    {
        if (worker != null && worker.checkTerminate())
            throw new CutFileParseCancelledException();

        // localName is empty when the parser is not namespace aware, as a new factory is by
        // default, so the raw name is used then.
        String qName = localName;
        if (qName.equals(""))
            qName = rawName;

        if (qName.equals("Printer"))
        {
            ZCCPrinterInfo printer = new ZCCPrinterInfo();
            printer.printerName = attrs.getValue("Name");
            // The first printer becomes the head; each later one is appended after currentPrinter,
            // which then moves to it, keeping file order.
            if (match.printer == null)
                match.printer = printer;
            else
                match.currentPrinter.next = printer;
            match.currentPrinter = printer;
        }
        else if (qName.equals("Mediagroup") && match.currentPrinter != null)
        {
            // A Mediagroup before any Printer is skipped by the condition above; groups attach to
            // the latest printer.
            ZCCPrinterInfo printer = match.currentPrinter;
            ZCCMediaGroupInfo group = new ZCCMediaGroupInfo();
            group.mediaGroupName = attrs.getValue("Name");
            if (printer.MediaGroup == null)
                printer.MediaGroup = group;
            else
                printer.currentMediaGroup.next = group;
            printer.currentMediaGroup = group;
        }
        else if (qName.equals("Media") && match.currentPrinter != null
                 && match.currentPrinter.currentMediaGroup != null)
        {
            ZCCMediaGroupInfo group = match.currentPrinter.currentMediaGroup;
            ZCCMediaInfo media = new ZCCMediaInfo();
            media.mediaName = attrs.getValue("Name");
            // The Match attribute holds the ZCC mode for this media; a Media with no enclosing
            // group yet is skipped.
            media.ZCCModeName = attrs.getValue("Match");
            if (group.Media == null)
                group.Media = media;
            else
                group.currentMedia.next = media;
            // No end tags are handled, so the current pointers stay on the last item until a new
            // sibling or parent replaces them.
            group.currentMedia = media;
        }
    }
}
