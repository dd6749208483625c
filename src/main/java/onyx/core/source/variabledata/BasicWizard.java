/*
 * An abstract modal dialog that leads the user through a list of wizard steps, one at a time, with
 * all steps writing into one shared result object. The constructor sizes the view from every
 * step's maximum size and starts on the first step; doWizard then builds the view and shows the
 * dialog. The Next and Back buttons first notify the current step and then move curComponent by
 * its position in stepList, rebuilding the panel each time. Moving past the last step finishes the
 * wizard, while closing the window or backing out before the first step cancels it.
 */
package onyx.core.source.variabledata;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.DimensionUtil;

/**
 * The skeleton of a Wizard to handle a list of IWizardComponents
 *
 */
public abstract class BasicWizard extends BasicDialog implements
        IWizardComponent {

    private List<IWizardComponent> stepList;
    IWizardComponent curComponent;
    private Dimension maxSize;
    private JPanel curPanel;
    private boolean cancel;
    private IWizardComponent.VariableDataWizardResult result;

    public BasicWizard(Component parent, List<IWizardComponent> stepList,
            IWizardComponent.VariableDataWizardResult result) {
        super(parent, true);
        setTitle(getWizardTitle());
        // Closing the window counts as a cancel, so getCancel reports true afterwards.
        setWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                cancel();
            }
        });

        this.stepList = stepList;

        // The step views share one panel, so the wizard reserves room for the largest of them and
        // the dialog does not jump in size between steps.
        maxSize = new Dimension(0, 0);
        for (IWizardComponent component : stepList) {
            maxSize = DimensionUtil.getMax(maxSize, component.getMaxSize());
        }
        this.result = result;

        // The step list must not be empty, because get(0) would throw here.
        curComponent = stepList.get(0);

    }

    public void doWizard() {
        addCurrentUi();
        setResizable(true);
        pack();

        showDialog(true);
    }

    /**
     * The same curPanel is cleared and filled again, so every step is shown inside one container.
     */
    private void addCurrentUi() {
        if (curPanel == null) {
            curPanel = new JPanel();
        } else {
            curPanel.removeAll();
        }

        String lbl;
        // The last step gets a finish label instead of a next label, because Next on that step
        // ends the wizard.
        if (getNext() == null)
            lbl = VariableDataTool.getString("wizard_finish") ;
        else
            lbl = VariableDataTool.getString("wizard_next") + " >";
        JButton nxtButton = new JButton(lbl);
        nxtButton.setFocusable(false);
        nxtButton.setMargin(new Insets(4, 5, 4, 6));
        nxtButton.setOpaque(false);

        nxtButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                curComponent.next();
                next();
            }
        });

        JButton backButton = new JButton("< " + VariableDataTool.getString("wizard_back"));
        backButton.setFocusable(false);
        backButton.setMargin(new Insets(4, 5, 4, 6));
        backButton.setOpaque(false);
        backButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                curComponent.back();
                back();
            }
        });

        if (getBack() == null) {
            backButton.setEnabled(false);
        }

        JPanel navPanel = new JPanel();
        navPanel.add(backButton);
        navPanel.add(nxtButton);
        Dimension navPanelSize = navPanel.getPreferredSize();

        curPanel.setLayout(new StackedBorderLayout(5, 5));
        curPanel.add(navPanel, "South");
        // Copying keeps maxSize unchanged; for example, a maxSize of 400x300 with a 200x40
        // navigation bar gives 400x340.
        Dimension max = new Dimension(maxSize);
        max.width = Math.max(max.width, navPanelSize.width);
        max.height += navPanelSize.height;

        JPanel ttl = new JPanel();
        ttl.add(new JLabel(curComponent.getWizardTitle()));
        curPanel.add(ttl, "North");
        curPanel.add(curComponent.getComponent(),
                "Center");

        curPanel.setPreferredSize(max);

        setView(curPanel);

        setWindowPosition();
    }

    private IWizardComponent getNext() {
        // The position comes from indexOf, so a step that appears twice in the list always
        // resolves to its first occurrence.
        int num = stepList.indexOf(curComponent);
        if (num + 1 == stepList.size()) {
            return null;
        }

        return stepList.get(num + 1);
    }

    private IWizardComponent getBack() {
        int num = stepList.indexOf(curComponent);
        if (num == 0) {
            return null;
        }

        return stepList.get(num - 1);
    }

    public void next() {
        // The step being left stores its input in the result, and the next step then reads from
        // the same result before its view is built.
        curComponent.handleResult(result);
        curComponent = getNext();
        if (curComponent == null) {
            finish();
        } else {
            curComponent.handleResult(result);
            addCurrentUi();
            pack();
        }
    }

    public Dimension getMaxSize() {
        return maxSize;
    }

    public void back() {
        // On the first step the Back button is disabled, so a null here only happens when back()
        // is called directly, and that cancels the wizard.
        curComponent = getBack();
        if (curComponent == null)
            cancel();
        else {
            addCurrentUi();
            pack();
        }
    }

    private void finish() {
        // On finish every step, not only the last one, gets the result once more.
        handleResult(result);
        showDialog(false);
    }

    public void cancel() {
        showDialog(false);
        cancel = true;
    }

    public boolean getCancel() {
        return cancel;
    }

    public void handleResult(IWizardComponent.VariableDataWizardResult r) {
        for (IWizardComponent component : stepList) {
            component.handleResult(r);
        }
    }

    public JComponent getComponent() {
        return curComponent.getComponent();
    }

    public void updateProxy(Object p_CPS)
    {
    }

}
