/*
 * Round-trips an OnyxICCOptions through createXMLString and createFromXML, and reads a
 * RichDataList whose li elements carry only names.
 */
package onyx.mediamanager.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

/**
 * Media manager utilities: an ICC options preset read back from the XML it wrote, and a data list
 * whose items carry no index.
 */
class MediaManagerUtilsTest
{
    @Test
    void iccPresetKeepsItsValuesThroughSaveAndReload()
    {
        OnyxICCOptions options = new OnyxICCOptions();
        // The id holds an ampersand, so the written XML must escape it for the reload to give back
        // the same text.
        options.id = "Gloss & Matte";
        options.enableBlackGeneration = false;
        options.hifiEnd = 80;
        options.hifiGamma = 1.5;

        OnyxICCOptions reloaded = OnyxICCOptions.createFromXML(options.createXMLString());

        assertNotNull(reloaded);
        assertEquals("Gloss & Matte", reloaded.id);
        assertFalse(reloaded.enableBlackGeneration);
        assertEquals(80, reloaded.hifiEnd);
        assertEquals(1.5, reloaded.hifiGamma);
    }

    @Test
    void dataListItemsWithoutIndexKeepDocumentOrder()
    {
        // With no index attribute, getName(i) follows the order of the li elements in the
        // document: Draft, Normal, Quality.
        RichDataList list = RichDataList.createFromXML(
            "<data_list><li name=\"Draft\"/><li name=\"Normal\"/><li name=\"Quality\"/></data_list>");

        assertEquals("Draft", list.getName(0));
        assertEquals("Normal", list.getName(1));
        assertEquals("Quality", list.getName(2));
    }
}
