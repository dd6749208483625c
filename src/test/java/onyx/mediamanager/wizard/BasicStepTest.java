/*
 * Makes two wizards that differ only by name and checks that a dependency added for one is listed
 * only for that one.
 */
package onyx.mediamanager.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A wizard step keeps the steps it depends on per workflow.
 */
class BasicStepTest
{
    @Test
    void dependencyAddedForOneWorkflowIsNotSharedWithAnother()
    {
        IWizard newMedia = workflow("New Media");
        IWizard newMode = workflow("New Mode");
        // The step is built with null arguments; the test uses only its dependencies.
        BasicStep step = new BasicStep(null, null);

        step.addDependency(newMedia, new BasicStep(null, null), true);

        assertEquals(1, step.getDependencies(newMedia).size());
        assertTrue(step.getDependencies(newMode).isEmpty());
    }

    private static IWizard workflow(final String name)
    {
        // getName is the only override, so the two wizards differ just by the name passed in.
        return new AbstractWizard()
        {
            public String getName()
            {
                return name;
            }
        };
    }
}
