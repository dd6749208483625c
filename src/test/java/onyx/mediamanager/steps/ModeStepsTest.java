/*
 * Builds a fresh printer, media group, media and mode in a temporary folder for each test, so no
 * state passes between them through the repository. The steps come from getInstance(null) and are
 * fed the mode or media through processModeChange or processMediaChange, as when a selection
 * changes; NewInkRestrictionsStep also needs prepareForDisplay before its channel items are read.
 */
package onyx.mediamanager.steps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;

import onyx.framework.utils.NameValuePair;
import onyx.mediamanager.TestRepository;
import onyx.mediamanager.cms.inklimit.BasicInkLimit;
import onyx.mediamanager.cms.inklimit.fparse.FParseInkLimitWriter;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.utils.ChannelItem;
import onyx.printer.CMSType;
import onyx.printer.DotPattern;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.InkConfig;
import onyx.printer.InkRestriction;
import onyx.printer.MLInfo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The media manager's mode steps on a new media, which has no color info yet, and its one mode.
 */
class ModeStepsTest
{
    /**
     * Returns a mode whose media has no color info yet, the starting state each test here needs;
     * the Smooth dot pattern is added and marked available before the media is created.
     */
    private static IMode newMode(Path root) throws IOException
    {
        WorkflowPrinter printer = TestRepository.printer(root);
        DotPattern smooth = new DotPattern("Smooth");
        smooth.setAvailable(true);
        printer.addDotPattern(smooth);
        IMediaGroup group = printer.createNewMediaGroup("NewMediaGroup", "NewMediaGroup");
        IMedia media = group.createNewMedia("NewMedia", "NewMedia", group);
        return media.createNewMode("NewMode", null, media, "NewMode", "NewMode");
    }

    /** Gives the mode a CMYK ink config whose ML info restricts Cyan alone, to 255. */
    private static MLInfo setCmykInkWithCyanLimit(IMode mode)
    {
        // Four colours are declared, but ML data is set for Cyan only, so every result below
        // counts one channel, not four.
        InkConfig ink = new InkConfig("CMYK");
        ink.setNumColors(4);
        MLInfo mlInfo = new MLInfo();
        ArrayList<NameValuePair> levels = new ArrayList<NameValuePair>();
        levels.add(new NameValuePair("Cyan", Integer.valueOf(255)));
        mlInfo.setChannelData(mlInfo.CYAN, levels);
        ink.setMLInfo(mlInfo);
        mode.setInkConfig(ink);
        return mlInfo;
    }

    @Test
    void inkRestrictionsComeFromTheInkConfigWhenTheMediaHasNoColorInfo(@TempDir Path root) throws IOException
    {
        IMode mode = newMode(root);
        MLInfo mlInfo = setCmykInkWithCyanLimit(mode);

        // Precondition: with no color info on the media, the restrictions can only come from the
        // ink config.
        assertNull(mode.getMedia().getColorInfo());
        LinkedHashMap<MLInfo.Channel, Vector<InkRestriction>> restrictions =
            AbstractInkRestrictionsStep.getModeRestrictions(mode);
        // One entry, keyed by the same CYAN field the data was stored under, whose first
        // restriction is the 255 level set above.
        assertEquals(1, restrictions.size());
        assertEquals(255, restrictions.get(mlInfo.CYAN).get(0).getRestriction());
    }

    @Test
    void theInkRestrictionsEditorShowsTheInkConfigsChannelsWhenTheMediaHasNoColorInfo(@TempDir Path root) throws IOException
    {
        IMode mode = newMode(root);
        setCmykInkWithCyanLimit(mode);
        // The step sees the mode only through processModeChange, with this test as the source.
        NewInkRestrictionsStep step = NewInkRestrictionsStep.getInstance(null);

        step.processModeChange(this, mode);
        step.prepareForDisplay();
        ArrayList<ChannelItem> channels = step.getChannelItems();
        assertEquals(1, channels.size());
        // One channel item coloured Color.CYAN, with one separation coming from the single Cyan
        // level.
        assertEquals(Color.CYAN, channels.get(0).getColor());
        assertEquals(1, channels.get(0).getChannelSeps().size());
    }

    @Test
    void clearingTheMediaEmptiesTheModeList(@TempDir Path root) throws IOException
    {
        IMode mode = newMode(root);
        AddEditModeStep step = AddEditModeStep.getInstance(null);

        // A media with one mode lists one entry; a null media must empty the list and leave
        // nothing selected.
        step.processMediaChange(this, mode.getMedia());
        assertEquals(1, step.modeList.getModel().getSize());
        step.processMediaChange(this, null);
        assertEquals(0, step.modeList.getModel().getSize());
        assertNull(step.modeList.getSelectedValue());
    }

    @Test
    void theModesSavedInkLimitsAreShownWhenTheModeIsChosen(@TempDir Path root) throws IOException
    {
        IMode mode = newMode(root);
        InkConfig ink = new InkConfig("CMYK");
        ink.setNumColors(4);
        mode.setInkConfig(ink);
        // INKLIMIT mode data is filled by writing BasicInkLimit(3, 2.5, 2) into its table and made
        // the default, so choosing the mode has saved limits to show.
        IModeData limits = mode.createModeData(CMSType.INKLIMIT, "Limits");
        FParseInkLimitWriter writer = new FParseInkLimitWriter();
        writer.setInkLimit(new BasicInkLimit(3, 2.5, 2));
        writer.write(limits.getTable());
        mode.setDefaultModeData(limits);
        InkLimitsSwatchStep step = InkLimitsSwatchStep.getInstance(null);

        step.processModeChange(this, mode);
        BasicInkLimit shown = (BasicInkLimit) step.adjustInkLimitsStep.getLimit();
        // The values read back through getSingleInk, getDoubleInk and getPlus3Ink must match the
        // constructor arguments 3, 2.5 and 2 in that order.
        assertEquals(3, shown.getSingleInk());
        assertEquals(2.5, shown.getDoubleInk());
        assertEquals(2, shown.getPlus3Ink());
    }
}
