/*
 * Builds a group, a media and a mode on the active printer and gives the mode one ink restriction
 * but no ink config. It then points the manual transitions step at that mode and checks that the
 * step reports itself enabled.
 */
package onyx.mediamanager.steps;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.TestRepository;
import onyx.printer.DotPattern;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.InkRestriction;

/**
 * The manual transitions step stays enabled for a mode with ink restrictions but no ink config.
 */
class ManualTransitionsStepTest
{
    @Test
    void staysEnabledForAModeWithoutInkConfig(@TempDir Path dir) throws Exception
    {
        TestRepository.activePrinter(dir, TestRepository.PLAIN_PRINTER);
        IPrinter printer = MediaManagerApp.getActivePrinter();
        // An available dot pattern is added before the mode is made, since NewModeTest shows that
        // a mode made with no source mode takes the printer's first dot pattern.
        DotPattern smooth = new DotPattern("Smooth");
        smooth.setAvailable(true);
        printer.addDotPattern(smooth);
        IMediaGroup group = printer.createNewMediaGroup("Group", "Group");
        IMedia media = group.createNewMedia("Media", "Media", group);
        IMode mode = media.createNewMode("Mode", null, media, "Mode", "Mode");
        // One restriction, Cyan at 128, at index 0; the assertNull below confirms the case under
        // test, with restrictions present and the ink config absent.
        mode.addInkRestriction(0, new InkRestriction("Cyan", 128));
        assertNull(mode.getInkConfig());

        final ManualTransitionsStep[] step = new ManualTransitionsStep[1];
        SwingUtilities.invokeAndWait(() -> step[0] = ManualTransitionsStep.getInstance(MediaManagerApp.getWizard()));
        // The mode field is set directly after the step is built, so isEnabled judges this mode.
        step[0].mode = mode;
        assertTrue(step[0].isEnabled());
    }
}
