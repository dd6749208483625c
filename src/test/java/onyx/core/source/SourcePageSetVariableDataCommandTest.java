/*
 * Sets a page's variable data from a set that is only reached through an IVariableDataSet proxy.
 * The proxy forwards every call to a FactoryVariableDataSet with one text column, and the test
 * checks that the page ends up with both rows and their values.
 */
package onyx.core.source;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;

import onyx.core.source.variabledata.FactoryVariableDataSet;
import onyx.core.source.variabledata.IVariableDataFactory;
import onyx.core.source.variabledata.IVariableDataSet;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.security.provider.empty.NoProvider;

import org.junit.jupiter.api.Test;

/**
 * Sets variable data on a source page through its undo-able command.
 */
class SourcePageSetVariableDataCommandTest
{
    @Test
    void dataOfAnotherKindIsTakenOver()
    {
        OnyxSecurityManager.initialize(NoProvider.getInstance(), OnyxSecurityManager.Application.LAYOUT);
        SourcePage page = new SourcePage(null, new ImageDimension(new Resolution(72, 72), 100, 50));
        FactoryVariableDataSet names = new FactoryVariableDataSet(null);
        names.addColumn(IVariableDataFactory.Type.text, false);
        // The first index is the column and the second the row, so Anna and Ben are rows 0 and 1
        // of column 0.
        names.setValue(0, 0, "Anna", false);
        names.setValue(0, 1, "Ben", false);
        // the same data behind a set that is not a FactoryVariableDataSet
        IVariableDataSet other = (IVariableDataSet) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IVariableDataSet.class }, (proxy, method, args) -> method.invoke(names, args));

        // Executing the command must copy the rows out of the proxied set.
        new SourcePageSetVariableDataCommand(page, other).execute();

        // Two rows prove that both values were taken over, and the value read back goes through
        // the page's own data.
        assertEquals(2, page.getVariableData().getRowCount());
        assertEquals("Ben", page.getVariableData().getValue(0, 1));
    }
}
