package onyx.core.source.variabledata;

import java.awt.Dimension;

import onyx.framework.ui.IVisualProxy;

/**
 * One wizard screen with navigation steps; handleResult receives the user's choices.
 */
public interface IWizardComponent extends IVisualProxy
{
    void next();

    void back();

    void cancel();

    String getWizardTitle();

    Dimension getMaxSize();

    void handleResult(IWizardComponent$VariableDataWizardResult result);
}
