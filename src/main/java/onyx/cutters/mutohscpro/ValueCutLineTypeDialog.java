/*
 * Edits a ValueCut cut layer's line pattern as up to ten rows of tool-down and tool-up lengths,
 * and its pattern-spreading flag. setupUI reads setting.PatternDef into twenty spinners, index 2i
 * for row i's down length and 2i+1 for its up length, and places them beneath an instruction label
 * and a warning panel with the checkbox. Spinner changes only re-enable rows through stateChanged.
 * actionPerformed writes the checkbox into the setting immediately, and for any other action first
 * copies all spinner values back into PatternDef and then lets BasicDialog handle the event.
 */
package onyx.cutters.mutohscpro;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.HTMLWrapper;
import onyx.framework.utils.LayoutUtil;

/**
 * Acts as change listener for its spinners, and through BasicDialog's actionPerformed also
 * receives the checkbox's actions.
 */
public class ValueCutLineTypeDialog extends BasicDialog implements ChangeListener {
    /**
     * The caller's object is changed directly; nothing is buffered in the dialog.
     */
    private ValueCutCutLayerSetting setting;

    private JPanel content;

    private JSpinner[] DSpinner;
    private JSpinner[] USpinner;
    private JCheckBox PatternSpreadingCheck;
    /**
     * One past the index of the last row holding a non-zero down or up length, or 0 if every
     * length is zero; indices not above it are enabled.
     */
    private int LastRow;

    /**
     * setupUI runs here, so PatternDef (20 entries or more) and PatternSpreading must be set
     * before the dialog is created.
     */
    public ValueCutLineTypeDialog(Component parent, boolean b, ValueCutCutLayerSetting setting) {
        super(parent, b);
        this.setting = setting;
        LastRow = 0;
        setupUI();

    }

    private void setupUI() {

        setTitle(SCPROCutter.getString("line_dialog_title"));
        String s = HTMLWrapper.wrap("<center>" + SCPROCutter.getString("line_instructions0") + "<br>"
                + SCPROCutter.getString("line_instructions1") + "<br>"
                + SCPROCutter.getString("line_instructions2") + "<br>"
                + SCPROCutter.getString("line_instructions3") + "<br>"
                + SCPROCutter.getString("line_instructions4") + "<br>"
                + SCPROCutter.getString("line_instructions5") + "<br>" + "<br></center>");
        JLabel label = new JLabel(s);
        label.setBackground(Customizer.getInstance().getColor("desktop_color"));
        label.setOpaque(true);
        label.setAlignmentY(JLabel.CENTER_ALIGNMENT);
        // The label's natural size is padded by 50 and 30 pixels and then used as minimum,
        // preferred and maximum, so BoxLayout keeps it at exactly that size.
        Dimension dim = label.getPreferredSize();
        label.setHorizontalAlignment(JLabel.CENTER);
        dim.width += 50;
        dim.height += 30;
        label.setPreferredSize(dim);
        label.setMaximumSize(dim);
        label.setMinimumSize(dim);

        JLabel[] RowLabels = new JLabel[10];
        JLabel[] UpRowLabels = new JLabel[10];
        // Model 2i backs the down spinner and 2i+1 the up spinner of row i, mirroring PatternDef's
        // layout.
        SpinnerNumberModel[] Model = new SpinnerNumberModel[20];

        DSpinner = new JSpinner[10];
        USpinner = new JSpinner[10];

        for (int i = 0; i < 10; i++) {
            // The model throws IllegalArgumentException when the stored length lies outside 0 to
            // 32768, which aborts construction of the dialog.
            Model[2 * i] = new SpinnerNumberModel(setting.PatternDef[2 * i], 0.0, 32768.0, 0.5);
            DSpinner[i] = new JSpinner(Model[2 * i]);
            DSpinner[i].addChangeListener(this);
            DSpinner[i].setAlignmentY(JSpinner.CENTER_ALIGNMENT);
            // Fixing the spinners at their preferred size stops the layout from widening them.
            Dimension spinnersize = DSpinner[i].getPreferredSize();
            DSpinner[i].setPreferredSize(spinnersize);
            DSpinner[i].setMinimumSize(spinnersize);
            DSpinner[i].setMaximumSize(spinnersize);
            Model[2 * i + 1] = new SpinnerNumberModel(setting.PatternDef[2 * i + 1], 0.0, 32768.0, 0.5);
            USpinner[i] = new JSpinner(Model[2 * i + 1]);
            USpinner[i].addChangeListener(this);
            USpinner[i].setAlignmentY(JSpinner.CENTER_ALIGNMENT);
            Dimension spinnersize2 = USpinner[i].getPreferredSize();
            USpinner[i].setPreferredSize(spinnersize2);
            USpinner[i].setMinimumSize(spinnersize2);
            USpinner[i].setMaximumSize(spinnersize2);
            RowLabels[i] = new JLabel("" + (i + 1));
            RowLabels[i].setAlignmentY(JLabel.CENTER_ALIGNMENT);
            UpRowLabels[i] = new JLabel("" + (i + 1));
            UpRowLabels[i].setAlignmentY(JLabel.CENTER_ALIGNMENT);
        }

        // E.g. if only index 4 holds a length, LastRow becomes 5 and indices 0 to 5 are enabled,
        // the empty rows before it included, plus the one row after it.
        LastRow = 0;
        for (int i = 0; i < 10; i++) {
            double zahl1 = (Double) DSpinner[i].getValue();
            double zahl2 = (Double) USpinner[i].getValue();
            if ((zahl1 > 0) || (zahl2 > 0)) {
                LastRow = i + 1;
            }
        }

        for (int i = 0; i < 10; i++) {
            DSpinner[i].setEnabled((i <= LastRow) ? true : false);
            USpinner[i].setEnabled((i <= LastRow) ? true : false);
        }

        Dimension MinSize = new Dimension(100, 100);
        JLabel STLabel = new JLabel(SCPROCutter.getString("line_tool_down"));
        STLabel.setMinimumSize(MinSize);
        JLabel UTLabel = new JLabel(SCPROCutter.getString("line_tool_up"));
        UTLabel.setMinimumSize(MinSize);
        JLabel DMMLabel = new JLabel(SCPROCutter.getString("line_in_mm"));
        JLabel UMMLabel = new JLabel(SCPROCutter.getString("line_in_mm"));
        // Exactly 60 components go into this panel, 2 header rows and 10 pattern rows of 5 each,
        // which must stay in step with makeCompactGrid's 12 by 5 below.
        JPanel gridPanel = new JPanel();
        gridPanel.setLayout(new SpringLayout());
        // The header cells put the down titles in column 1 and the up titles in column 4, over
        // their spinners.
        gridPanel.add(Box.createHorizontalStrut(10));
        gridPanel.add(STLabel);
        gridPanel.add(Box.createHorizontalStrut(10));
        gridPanel.add(Box.createHorizontalStrut(10));
        gridPanel.add(UTLabel);
        gridPanel.add(Box.createHorizontalStrut(10));
        gridPanel.add(DMMLabel);
        gridPanel.add(Box.createHorizontalStrut(10));
        gridPanel.add(Box.createHorizontalStrut(10));
        gridPanel.add(UMMLabel);
        // Per row: number, down spinner, spacer, number, up spinner.
        for (int i = 0; i < 10; i++) {
            gridPanel.add(RowLabels[i]);
            gridPanel.add(DSpinner[i]);
            gridPanel.add(Box.createHorizontalStrut(10));
            gridPanel.add(UpRowLabels[i]);
            gridPanel.add(USpinner[i]);
        }
        LayoutUtil.makeCompactGrid(gridPanel, 12, 5,        //rows, cols
                5, 5,        //initX, initY
                3, 3);        //xPad, yPad

        JPanel labelpanel = new JPanel();
        labelpanel.setLayout(new BoxLayout(labelpanel, BoxLayout.X_AXIS));
        labelpanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
        labelpanel.setOpaque(false);
        labelpanel.add(Box.createHorizontalStrut(20));
        labelpanel.add(label);
        labelpanel.add(Box.createHorizontalStrut(20));


        // Its clicks go to actionPerformed, which writes the flag into the setting at once.
        PatternSpreadingCheck = new JCheckBox(SCPROCutter.getString("line_pattern_spreading"));
        PatternSpreadingCheck.setAlignmentX(JCheckBox.CENTER_ALIGNMENT);
        PatternSpreadingCheck.addActionListener(this);
        PatternSpreadingCheck.setToolTipText(SCPROCutter.getString("line_pattern_spreading_tip"));
        PatternSpreadingCheck.setSelected(setting.PatternSpreading);

        String s2 = HTMLWrapper.wrap("<center>" + SCPROCutter.getString("pattern_spread_warning")
                + "<br></center>");
        JLabel label2 = new JLabel(s2);
        label2.setBackground(Customizer.getInstance().getColor("desktop_color"));
        label2.setOpaque(true);
        label2.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        Dimension dim2 = label2.getPreferredSize();
        label2.setHorizontalAlignment(JLabel.CENTER);
        dim2.width += 50;
        dim2.height += 30;
        label2.setPreferredSize(dim2);
        label2.setMaximumSize(dim2);
        label2.setMinimumSize(dim2);

        JPanel labelpanel2 = new JPanel();
        labelpanel2.setLayout(new BoxLayout(labelpanel2, BoxLayout.Y_AXIS));
        labelpanel2.setAlignmentX(JPanel.CENTER_ALIGNMENT);
        labelpanel2.setOpaque(false);
        labelpanel2.setBorder(BorderFactory.createLineBorder(Color.black));

        labelpanel2.add(Box.createHorizontalStrut(20));

        labelpanel2.add(label2);
        labelpanel2.add(Box.createHorizontalStrut(20));

        labelpanel2.add(PatternSpreadingCheck);


        // From top to bottom: instructions, then the warning and checkbox panel, then the pattern
        // grid.
        content = new JPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.setOpaque(false);
        content.add(Box.createVerticalStrut(10));
        content.add(labelpanel);
        content.add(Box.createVerticalStrut(10));
        content.add(labelpanel2);
        content.add(Box.createVerticalStrut(5));
        content.add(gridPanel);
        setView(content);
        setAcceptVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The checkbox only sets PatternSpreading; its event does not reach BasicDialog.
        if (e.getSource() == PatternSpreadingCheck) {
            setting.PatternSpreading = PatternSpreadingCheck.isSelected();
        } else {
            // Every other action copies the twenty values, disabled rows too, into PatternDef and
            // only then calls BasicDialog, so the setting receives what the spinners show right
            // then.
            for (int i = 0; i < 10; i++) {
                setting.PatternDef[2 * i] = (Double) DSpinner[i].getValue();
                setting.PatternDef[2 * i + 1] = (Double) USpinner[i].getValue();
            }
            super.actionPerformed(e);
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Only the twenty spinners count; the loop stops as soon as the event's source is found.
        boolean changed = false;
        for (int i = 0; (i < 10) && (!changed); i++)
            if ((e.getSource() == DSpinner[i]) || (e.getSource() == USpinner[i]))
                changed = true;
        if (changed) {
            // Repeats the scan from setupUI after each edit. E.g. entering a length at index 5
            // when LastRow was 3 raises it to 6 and enables up to index 6.
            LastRow = 0;
            for (int i = 0; i < 10; i++) {
                double zahl1 = (Double) DSpinner[i].getValue();
                double zahl2 = (Double) USpinner[i].getValue();
                if ((zahl1 > 0) || (zahl2 > 0)) {
                    LastRow = i + 1;
                }
            }
            for (int i = 0; i < 10; i++) {
                DSpinner[i].setEnabled((i <= LastRow) ? true : false);
                USpinner[i].setEnabled((i <= LastRow) ? true : false);
            }
        }
    }

    private Border getTitledBorder(String title) {
        return BorderFactory.createCompoundBorder(
                new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title),
                BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }
}
