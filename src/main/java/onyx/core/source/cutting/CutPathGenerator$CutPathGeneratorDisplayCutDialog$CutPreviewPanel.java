/*
 * Builds the dialog's preview: the cut-file panel on top, a row of options below it, and an
 * instruction line at the bottom. Each option edits a setting held on the generator: inner-path
 * removal, smallest path size or smoothing drift. Only when the value really changes does it ask
 * the dialog to reprocess, and the new result arrives through setCutFile. It subscribes to
 * admin-settings messages so the size field's units and precision follow the application
 * properties.
 */
package onyx.core.source.cutting;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.cutfile.CutFile;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.InchEdit.DISPLAY_TYPE;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;

class CutPathGenerator$CutPathGeneratorDisplayCutDialog$CutPreviewPanel
        extends JPanel
        implements ActionListener, ChangeListener, ISubscriber
{
    public CutPathGenerator$CutPathGeneratorDisplayCutDialog$CutPreviewPanel(CutPathGenerator$CutPathGeneratorDisplayCutDialog jdialog, CutFile cutfile)
    {
        super();
        dialog = jdialog;
        // The cut-file panel is created before createUI, because createUI sizes it and adds it to
        // this panel.
        cutFilePanel = new CutPathGenerator$CutPathGeneratorDisplayCutDialog$CutFilePanel(dialog, cutfile);
        createUI();
        setDisplayUnits();
        Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
    }

    private void createUI()
    {
        //boxlayout panel
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setAlignmentX(0.5F);
        setBackground(Customizer.getInstance().getColor("desktop_color"));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        //cutFilePanel
        double d = (double) dialog.generator.size.getWidthmm() / (double) dialog.generator.size.getHeightmm();
        Dimension dimension;
        if (d >= 1.0D)
        {
            dimension = new Dimension(500, (int) (500D / d));
        }
        else
        {
            dimension = new Dimension((int) (500D * d), 500);
        }
        cutFilePanel.setSize(dimension);
        //Instructions
        JLabel label = new JLabel(dialog.generator.getString("accept_cutfile"));
        label.setAlignmentX(0.5F);
        // The slider spans 0 to 150 and starts at the generator's current smoothing drift; only
        // its two ends carry text labels.
        smoothingSlider = new JSlider(0, 150, dialog.generator.smoothingDrift);
        Hashtable hashtable = new Hashtable();
        hashtable.put(new Integer(0), new JLabel(dialog.generator.getString("less")));
        hashtable.put(new Integer(150), new JLabel(dialog.generator.getString("more")));
        smoothingSlider.setLabelTable(hashtable);
        smoothingSlider.setMajorTickSpacing(50);
        smoothingSlider.setMinorTickSpacing(10);
        smoothingSlider.setPaintTicks(true);
        smoothingSlider.setPaintTrack(true);
        smoothingSlider.setPaintLabels(true);
        smoothingSlider.setOpaque(false);
        smoothingSlider.addChangeListener(this);
        JLabel label1 = new JLabel(dialog.generator.getString("smooth_edges"));
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        panel.setAlignmentX(0.5F);
        panel.setOpaque(false);
        panel.add(Box.createVerticalGlue());
        panel.add(label1);
        panel.add(Box.createVerticalStrut(3));
        panel.add(smoothingSlider);
        removeInnerCheckBox = new JCheckBox(dialog.generator.getString("remove_inner_paths"));
        removeInnerCheckBox.setOpaque(false);
        removeInnerCheckBox.setSelected(dialog.generator.removeInnerPaths);
        removeInnerCheckBox.addActionListener(this);
        smallestSizeEdit = new InchEdit();
        // The edit works in millimetres, so smallestPathSize is both read and written here as a
        // millimetre value.
        smallestSizeEdit.setmmValue(dialog.generator.smallestPathSize);
        smallestSizeEdit.setOpaque(false);
        smallestSizeEdit.addChangeListener(this);
        smallestSizeEdit.setStepSize(0.1D);
        JLabel label2 = new JLabel(dialog.generator.getString("remove_smaller_than"));
        label2.setAlignmentX(0.0F);

        JPanel panel1 = new JPanel();
        panel1.setOpaque(false);
        panel1.add(label2);
        panel1.add(smallestSizeEdit);
        panel1.setAlignmentX(0.0F);
        JPanel panel2 = new JPanel();
        panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));
        panel2.setAlignmentX(0.0F);
        panel2.setOpaque(false);
        panel2.add(Box.createVerticalGlue());
        panel2.add(removeInnerCheckBox);
        panel2.add(Box.createVerticalStrut(3));
        panel2.add(panel1);
        // Options row: the checkbox and size field are stacked on the left and the smoothing
        // slider sits on the right, with leading glue pushing both to the right edge.
        JPanel panel3 = new JPanel();
        panel3.setOpaque(false);
        panel3.setLayout(new BoxLayout(panel3, BoxLayout.X_AXIS));
        panel3.add(Box.createHorizontalGlue());
        panel3.add(panel2);
        panel3.add(Box.createHorizontalStrut(5));
        panel3.add(panel);
        //cut file panel with the options and instructions below it
        add(Box.createVerticalGlue());
        add(cutFilePanel);
        add(Box.createVerticalStrut(5));
        add(panel3);
        add(Box.createVerticalStrut(5));
        add(label);
        add(Box.createVerticalGlue());

    }

    private void setDisplayUnits()
    {
        // parseBoolean returns false for a missing property, so the field defaults to inches.
        boolean flag = Boolean.parseBoolean(OnyxApp.getProperty("metric"));
        if (flag)
        {
            smallestSizeEdit.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
        }
        else
        {
            smallestSizeEdit.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
        }
        // Precision defaults to 1. When unset, that value is written back so later readers see the
        // same value; a non-numeric stored value makes parseInt throw.
        int i = 1;
        String s = OnyxApp.getProperty("precision");
        if (s != null)
        {
            i = Integer.parseInt(s);
        }
        else
        {
            OnyxApp.setProperty("precision", "1");
        }
        smallestSizeEdit.setPrecision(i);
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        // The comparison skips reprocessing when the event leaves the setting unchanged.
        if (actionevent.getSource() == removeInnerCheckBox && dialog.generator.removeInnerPaths != removeInnerCheckBox.isSelected())
        {
            dialog.generator.removeInnerPaths = removeInnerCheckBox.isSelected();
            dialog.reprocessCutFile();
        }
    }

    public void stateChanged(ChangeEvent changeevent)
    {
        if (changeevent.getSource() == smoothingSlider)
        {
            // Skipping events while the thumb is dragged means the cut file is reprocessed once,
            // on release, rather than for every intermediate value.
            if (smoothingSlider.getValueIsAdjusting())
            {
                return;
            }
            else
            {
                int i = smoothingSlider.getValue();
                if (i != dialog.generator.smoothingDrift)
                {
                    dialog.generator.smoothingDrift = i;
                    dialog.reprocessCutFile();
                }
                return;
            }
        }
        if (changeevent.getSource() == smallestSizeEdit)
        {
            // The cast truncates fractions. With the setting at 2, moving the field from 2.1 to
            // 2.7 mm still gives 2, so no reprocessing happens.
            int j = (int) smallestSizeEdit.getmmValue();
            if (j != dialog.generator.smallestPathSize)
            {
                dialog.generator.smallestPathSize = j;
                dialog.reprocessCutFile();
            }
        }
    }

    public void setCutFile(CutFile cutfile)
    {
        // Forwards to the drawing panel, which transforms the new shapes again and repaints.
        cutFilePanel.setCutFile(cutfile);
    }

    public void receiveMessage(Object obj, Message message)
    {
        if (message instanceof AdminSettingsChangedMessage)
        {
            // Re-reads the metric and precision properties, since the admin change may have
            // altered them.
            setDisplayUnits();
        }
    }

    private CutPathGenerator$CutPathGeneratorDisplayCutDialog$CutFilePanel cutFilePanel;
    private JCheckBox removeInnerCheckBox;
    private JSlider smoothingSlider;
    private InchEdit smallestSizeEdit;
    final CutPathGenerator$CutPathGeneratorDisplayCutDialog dialog;
}
