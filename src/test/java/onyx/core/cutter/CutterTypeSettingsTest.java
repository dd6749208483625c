package onyx.core.cutter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import onyx.cutters.generichpgl.GenericHPGLCutterType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 2: a cutter added to a cutter type is still there when the type reads its settings again
 * (the next start of the cut server), read back through XStream from the type's settings file.
 */
class CutterTypeSettingsTest
{
    @Test
    void addedCutterIsKnownAfterTheSettingsAreReadAgain(@TempDir Path dir)
    {
        File store = dir.toFile();
        GenericHPGLCutterType type = new GenericHPGLCutterType();
        type.useSettings(store);
        type.createCutterInstance("Plotter left");

        GenericHPGLCutterType again = new GenericHPGLCutterType();
        again.useSettings(store);
        assertEquals(1, again.getCutterInstances().size());
        assertEquals("Plotter left", again.getCutterInstances().iterator().next().getDescription());
    }
}
