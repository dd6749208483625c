/*
 * SAX handler that reads a cutter list file into CutterInstance entries. parse resets the list and
 * runs a SAX parser with external entities and external DTD loading turned off, and startElement
 * adds one entry per qualifying Cutter element. Parsing ends early by throwing the cancel
 * exception at the first element that is neither Cutter_List nor Cutter. parse catches that
 * exception and returns what was gathered. The list is a field, so two parses running at once on
 * one instance would share it.
 */
package onyx.core.cutter.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CutterInstanceXMLParser extends DefaultHandler
{
    private LinkedList<CutterInstance> cutterInstance;

    public LinkedList<CutterInstance> parse(final String filename)
    {
        return this.parse(new File(filename));
    }

   public LinkedList<CutterInstance> parse(final File xmlFile)
    {
        return this.parse(xmlFile, 0);
    }

   private LinkedList<CutterInstance> parse(final File xmlFile, final int attempts)
    {
        // The list is reset before the existence check, so a missing file returns null rather than
        // an empty list.
        this.cutterInstance = new LinkedList<CutterInstance>();
        if (!xmlFile.exists())
        {
            return null;
        }
        try
        {
            final SAXParserFactory fac = SAXParserFactory.newInstance();
            // Do not resolve external entities or DTDs
            fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            fac.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            final SAXParser sax = fac.newSAXParser();
            sax.parse(xmlFile, this);
        }
        catch (CutterInstanceParseCancelledException c)
        {
            System.gc();
            return (this.cutterInstance);
        }
        catch (Throwable t)
        {
            // If the file was not found, and we have not reached a max count,
            // then just wait and retry.
            if (t instanceof FileNotFoundException && attempts < 3)
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (final InterruptedException e)
                {
                }
                // attempts counts retries. A FileNotFoundException on tries 0, 1 and 2 waits one
                // second and recurses, so at most four parse runs happen before null is returned.
                // Any other error returns null at once.
                return this.parse(xmlFile, attempts + 1);
            }
            return null;
        }
        return (this.cutterInstance);
    }

    private void populateManually(final File folder)
    {
        File temp = folder.getParentFile();
        if (temp == null)
        {
            return;
        }
        final int index = temp.getAbsolutePath().lastIndexOf(File.separator);
        temp = new File(temp.getAbsolutePath().substring(0, index));
        temp.list();
    }

    public void startElement(final String namespaceURI, final String sName, final String qName, final Attributes attrs)
            throws SAXException
    {
        String eName = "";

        CutterInstance cutterInst = new CutterInstance();

        super.startElement(namespaceURI, sName, qName, attrs);
        eName = sName;
        if ("".equals(eName))
        {
            eName = qName; // namespaceAware = false
        }

        if (eName.equals("Cutter_List"))
        {
            // Root element, nothing to record.
        }

        else if (eName.equals("Cutter"))
        {

            if (attrs != null)
            {

                // A Cutter element with fewer than six attributes is skipped entirely. When there
                // are enough, each of the four known attributes is copied only if present, and
                // missing ones keep the CutterInstance defaults.
                if (attrs.getLength() >= 6)
                {

                    int ix;

                    if ((ix = attrs.getIndex("Name")) != -1)
                    {
                        cutterInst.deviceName = attrs.getValue(ix);
                    }

                    if ((ix = attrs.getIndex("Enabled")) != -1)
                    {
                        // Enabled is true only for the exact text 1; values such as 0, true or an
                        // empty string all give false.
                        cutterInst.enabled = attrs.getValue(ix).contentEquals("1") ? true : false;

                    }
                    if ((ix = attrs.getIndex("DLL_Name")) != -1)
                    {
                        cutterInst.deviceDLL = attrs.getValue(ix);

                    }

                    if ((ix = attrs.getIndex("Settings_Name")) != -1)
                    {
                        cutterInst.deviceInstance = attrs.getValue(ix);

                    }

                    this.cutterInstance.add(cutterInst);
                }

            }
        }
        else
        {
            // Any other element ends parsing here, including an element nested inside a Cutter, so
            // entries after it in the file are never read.
            throw new CutterInstanceParseCancelledException();
        }
    }

    public static void main(final String[] args)
    {
        final CutterInstanceXMLParser parser = new CutterInstanceXMLParser();
        final CutterInstance cutterIns = new CutterInstance();
    }
}
