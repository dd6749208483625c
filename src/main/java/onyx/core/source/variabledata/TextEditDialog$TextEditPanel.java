/*
 * Edits a copy of a TextAnnotationProperties through a menu and a tools panel: font family, size,
 * bold, italic, text and background colors, fit and justification. Each listener writes the
 * changed control's value into the copy and then asks the preview panel to rebuild. The updating
 * flag is set while controls are built or the font combo is reloaded, so events fired by those
 * programmatic changes neither edit the properties nor rebuild the preview. The caller reads the
 * edited copy through getProperties.
 */
package onyx.core.source.variabledata;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.controls.dialogs.FitButton;
import onyx.core.controls.dialogs.JustifyButton;
import onyx.framework.color.colorchooser.BorderlessColorChooserButton;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.media.jai.annotations.ParagraphAnnotation;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.Justification;

class TextEditDialog$TextEditPanel extends JPanel implements ActionListener, ItemListener, ChangeListener
{
    /**
     * A copy made in the constructor; the preview panel reads it directly and getProperties
     * returns it.
     */
    TextAnnotationProperties myProperties;
    /**
     * Mirrors the background color last chosen, which may be null when the properties had none.
     */
    private Color backgroundColor;
    
    private JCheckBoxMenuItem useAllFontsItem;
    /**
     * Only when true does the all-fonts choice read from, and get saved to, the application
     * property show_all_fonts.
     */
    private boolean useAppSettings;
    private JComboBox typeCombo;
    private JCheckBox boldCB;
    private JCheckBox italicCB;
    private IntegerEdit sizeSpinner;
    private BorderlessColorChooserButton foregroundButton;
    private BorderlessColorChooserButton backgroundButton;
    private FitButton fitButton;
    private JustifyButton justifyButton;
    
    private JScrollPane previewSPane;
    private TextEditDialog$TextEditPanel$PreviewPanel previewPanel;
    /**
     * Read by the preview panel; it must be set before the panel is constructed.
     */
    String previewString;
    
    /**
     * Set to true to mute all listener handlers and updatePreviewPanel.
     */
    private boolean updating;
    
    public TextEditDialog$TextEditPanel(TextAnnotationProperties properties, String previewString)
    {
        myProperties = new TextAnnotationProperties(properties);
        if(previewString == null)
            this.previewString = getString("text_sample");
        else
            this.previewString = previewString;
        
        // Built after previewString is set, because its constructor renders the sample at once.
        previewPanel = new TextEditDialog$TextEditPanel$PreviewPanel(this);
        previewSPane = new JScrollPane(previewPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Mutes the change events fired while the controls receive their initial values, such as
        // the size spinner's setValue.
        updating = true;
        
        setLayout(new StackedBorderLayout(5, 5));
        
        // The menu bar has to be built before the tools panel, because loading the font combo
        // reads whether its all-fonts item is selected.
        add(createMenuBar(), BorderLayout.NORTH);
        add(createToolsPanel(), BorderLayout.NORTH);
        add(previewSPane, BorderLayout.CENTER);
        
        updating = false;
        
        updatePreviewPanel();
    }
    
    public TextAnnotationProperties getProperties()
    {
        return myProperties;
    }
    
    private String getString(String key)
    {
        return VariableDataTool.getString(key);
    }
    
    private JMenuBar createMenuBar()
    {
        JMenu menu;
        JMenuBar menuBar;
        
        menuBar = new JMenuBar();
        
        menu = new JMenu(getString("text_options"));
        menu.getAccessibleContext().setAccessibleDescription("The menu to set dialog options");
        menuBar.add(menu);
        
        /* make the check box menu item and handle the initial state */
        useAllFontsItem = new JCheckBoxMenuItem(getString("text_all_fonts"));
        boolean isSel = false;
        if(useAppSettings)
            isSel = OnyxApp.getProperty("show_all_fonts", "false").equalsIgnoreCase("true");
        
        // Checked if either the saved application setting or the properties' extendedFont asks for
        // all fonts.
        useAllFontsItem.setSelected(isSel ||
                                    myProperties.extendedFont);
        useAllFontsItem.addItemListener(this);
        menu.add(useAllFontsItem);
        
        return menuBar;
    }
    
    private JPanel createToolsPanel()
    {
        JPanel panel = new JPanel();
        panel.setBorder(createEtchedBorder());
        panel.setLayout(new StackedBorderLayout());
        
        createTypeCombo();
        createSizeSpinner();
        createStyleBoxes();
        createColorButton();
        createAlignmentButtons();
        
        panel.add(createTopPanel(), BorderLayout.NORTH);
        panel.add(createCenterPanel(), BorderLayout.NORTH);
        return panel;
    }
    
    private Border createEtchedBorder()
    {
        return BorderFactory.createCompoundBorder(
        BorderFactory.createEtchedBorder(),
        BorderFactory.createEmptyBorder(5,5,5,5));
    }
    
    private JPanel createTopPanel()
    {
        JPanel retPanel = new JPanel();
        retPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        retPanel.setLayout(new BoxLayout(retPanel, BoxLayout.X_AXIS));
        retPanel.setOpaque(false);
        retPanel.add(typeCombo);
        retPanel.add(Box.createHorizontalStrut(10));
        retPanel.add(Box.createHorizontalGlue());
        retPanel.add(sizeSpinner);
        retPanel.add(Box.createHorizontalStrut(10));
        retPanel.add(Box.createHorizontalGlue());
        retPanel.add(fitButton);
        retPanel.add(Box.createHorizontalStrut(10));
        retPanel.add(Box.createHorizontalGlue());
        retPanel.add(justifyButton);
        return retPanel;
    }
    
    private JPanel createCenterPanel()
    {
        JPanel retPanel = new JPanel();
        retPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        retPanel.setLayout(new BoxLayout(retPanel, BoxLayout.X_AXIS));
        retPanel.add(foregroundButton);
        retPanel.add(Box.createHorizontalStrut(10));
        retPanel.add(Box.createHorizontalGlue());
        retPanel.add(backgroundButton);
        retPanel.add(Box.createHorizontalStrut(10));
        retPanel.add(Box.createHorizontalGlue());
        retPanel.add(boldCB);
        retPanel.add(Box.createHorizontalStrut(10));
        retPanel.add(italicCB);
        return retPanel;
    }

    private void createTypeCombo()
    {
        typeCombo = ToolPanelUI.getComboBox();
        typeCombo.setAlignmentX(JComboBox.LEFT_ALIGNMENT);
        typeCombo.setRenderer(new TextEditDialog$TextEditPanel$Renderer(this));
        // Loaded before this panel is added as a listener, so selections made during the first
        // load fire nothing here.
        loadTypeCombo();
        typeCombo.addActionListener(this);
    }
    
    private void createSizeSpinner()
    {
        sizeSpinner = ToolPanelUI.getIntegerEdit();
        sizeSpinner.setAlignmentX(IntegerEdit.LEFT_ALIGNMENT);
        sizeSpinner.addChangeListener(this);
        // Allowed sizes run from 6 to 5000.
        sizeSpinner.setValue(myProperties.fontSize);
        sizeSpinner.setMinimum(6);
        sizeSpinner.setMaximum(5000);
        ToolPanelUI.sizeSpinner(sizeSpinner,60);
    }
    
    private void createStyleBoxes()
    {
        boldCB = new JCheckBox(getString("bold"));
        boldCB.addActionListener(this);
        // Checked whenever the stored weight is anything other than regular.
        boldCB.setSelected(myProperties.fontWeight != TextAttribute.WEIGHT_REGULAR.floatValue());
        
        italicCB = new JCheckBox(getString("italics"));
        italicCB.addActionListener(this);
        italicCB.setSelected(myProperties.fontPosture != TextAttribute.POSTURE_REGULAR);
    }
    
    private void createColorButton()
    {
        Color color;
        
        foregroundButton = new BorderlessColorChooserButton(getString("font_color"), 
                                                            myProperties.foregroundColor, true);
        foregroundButton.addActionListener(this);
        
        backgroundColor = myProperties.backgroundColor;
        // With no background color, the button shows a white with alpha 0.
        if(myProperties.backgroundColor == null)
            color = new Color(255, 255, 255, 0);
        else
            color = myProperties.backgroundColor;
        
        backgroundButton = new BorderlessColorChooserButton(getString("background_color"), color, true);
        backgroundButton.addActionListener(this);
    }
    
    private void createAlignmentButtons()
    {
        boolean preferWidth;
        boolean preferHeight;
        
        // A direction counts as preferred when the placement has a positive size in it.
        preferWidth = myProperties.placement.getWidth() > 0.0;
        preferHeight = myProperties.placement.getHeight() > 0.0;
        
        /* create FitButton */
        fitButton = new FitButton(preferWidth, preferHeight, myProperties.placeFit);
        fitButton.addActionListener(this);
        // Both buttons notify and close as soon as the selection changes, so each pick reaches
        // actionPerformed as one event.
        fitButton.setNotifyOnSelectionChange(true);
        fitButton.setCloseOnSelectionChange(true);
        
        /* create JustifyButton */
        justifyButton = new JustifyButton(preferWidth, preferHeight, myProperties.justification);
        justifyButton.addActionListener(this);
        justifyButton.setNotifyOnSelectionChange(true);
        justifyButton.setCloseOnSelectionChange(true);
    }
    
    /**
     * Fills the font combo with one JLabel per font, each named and, where possible, shown in its
     * own font scaled to match the height of the default label font. It then selects the entry
     * that matches the stored font name and writes the selection back into the properties.
     */
    private void loadTypeCombo()
    {
        
        typeCombo.removeAllItems();
        
        GraphicsEnvironment gEnv;
        Font[] fonts;
        String[] fontNames;
        BufferedImage tempImage;
        Graphics2D ig;
        
        gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
        
        /* get the fonts */
        if (useAllFontsItem.isSelected())
            fonts = gEnv.getAllFonts();
        else
        {
            fontNames = gEnv.getAvailableFontFamilyNames();
            fonts = new Font[fontNames.length];
            for(int i = 0; i < fontNames.length; i++)
                fonts[i] = new Font(fontNames[i], Font.PLAIN, 10);
        }
        
        double maxHeight;
        JLabel tempJLabel;
        AttributedString as;
        LineBreakMeasurer lbm;
        TextLayout layout;
        
        // A 10 by 10 image supplies the Graphics2D whose font render context is used to measure
        // text layouts.
        tempImage = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        
        ig = (Graphics2D)tempImage.getGraphics();
        
        tempJLabel = new JLabel();
        
        as = new AttributedString("ABC");
        
        as.addAttribute(TextAttribute.FONT,tempJLabel.getFont());
        lbm = new LineBreakMeasurer(as.getIterator(), ig.getFontRenderContext());
        
        layout = lbm.nextLayout(Integer.MAX_VALUE);
        // The target height is the bounds height of "ABC" set in a new JLabel's default font.
        maxHeight = layout.getBounds().getHeight();
        
        float size;
        Font realFont;
        boolean cant;
        Map attribs;
        
        /* add fonts to the combo */
        for (Font font : fonts)
        {
            size = 10;
            realFont = font.deriveFont(size);
            /* fonts that can't show the alphabet keep the default label font */
            cant = (font.canDisplayUpTo("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ") != -1);
            attribs = new HashMap();
            attribs.put(TextAttribute.SIZE, size);
            attribs.put(TextAttribute.FAMILY, realFont.getFamily());
            
            /* grow the size until the sample is as tall as in the default label font */
            boolean pop = true;
            // Starting at 10, the size rises by 1 until "ABC" is at least as tall as the target.
            // The loop stops once the size passes 144, so no entry is larger than 145.
            while (pop)
            {
                as = new AttributedString("ABC", attribs);
                lbm = new LineBreakMeasurer(as.getIterator(), ig.getFontRenderContext());
                layout = lbm.nextLayout(Integer.MAX_VALUE);
                Rectangle2D bounds = layout.getBounds();
                
                if ((size > 144) || (bounds.getHeight() >= maxHeight))
                    pop = false;
                else
                {
                    size++;
                    attribs.put(TextAttribute.SIZE, Float.valueOf(size));
                }
            }
            
            realFont = font.deriveFont(size);
            tempJLabel = new JLabel(font.getName());
            
            if(!cant)
                tempJLabel.setFont(realFont);
            // When this is the first item in an empty combo, the combo model selects it. With no
            // name match, that first font becomes the selection.
            typeCombo.addItem(tempJLabel);
            
            // Selects the entry whose label name, the one stored on selection, or whose face name,
            // the form of the default, matches the stored one.
            if(font.getName().equals(myProperties.fontName) || font.getFontName().equals(myProperties.fontName))
                typeCombo.setSelectedItem(tempJLabel);
            
            JLabel fLabel; 
            Dimension maxSize = new Dimension(0, 0);
            
            // Runs after every addition. By the end of the load, every label has the largest
            // preferred width and height found among all entries.
            for (int t = 0; t < typeCombo.getItemCount(); t++)
            {
                fLabel = (JLabel)typeCombo.getItemAt(t);
                maxSize.width = Math.max(maxSize.width, fLabel.getPreferredSize().width);
                maxSize.height = Math.max(maxSize.height, fLabel.getPreferredSize().height);
            }
            
            for (int t = 0; t < typeCombo.getItemCount(); t++)
            {
                fLabel = (JLabel)typeCombo.getItemAt(t);
                fLabel.setPreferredSize(maxSize);
                fLabel.setSize(maxSize);
                fLabel.setMaximumSize(maxSize);
                fLabel.setMinimumSize(maxSize);
            }
        }
        
        // Saves the selected label's text, which is the font's logical name. Later matches compare
        // against this form.
        JLabel temp = (JLabel)typeCombo.getSelectedItem();
        if(temp != null)
            myProperties.fontName = temp.getText();
        
        validate();
        repaint();
    }
    
    /**
     * A null identifier leaves the fit button unchanged.
     */
    final void setOnlyEnabledItem(ParagraphAnnotation.Fit identifier)
    {
        if(identifier != null)
            fitButton.setOnlyEnabledItem(identifier);
    }
    
    /* ItemListener overrides */
    public void itemStateChanged(ItemEvent evt)
    {
        // Ignores item events that come from programmatic changes.
        if(updating)
            return;
        
        if(evt.getSource() == useAllFontsItem)
        {
            if(useAppSettings)
                OnyxApp.setProperty("show_all_fonts", Boolean.toString(useAllFontsItem.isSelected()));
            
            // Reloading would otherwise fire combo action events that overwrite the font name and
            // rebuild the preview for each item. loadTypeCombo itself sets the name once at the
            // end.
            updating = true;
            
            loadTypeCombo();
            
            updating = false;
            
            myProperties.extendedFont = useAllFontsItem.isSelected();
        }
        
        // Runs for any item event that is not muted, including ones from sources other than the
        // menu item.
        updatePreviewPanel();
    }
    
    /* ActionListener overrides */
    public void actionPerformed(ActionEvent evt)
    {
        JLabel temp;
        
        if(updating)
            return;
        
        if(evt.getSource() == typeCombo)
        {
            // The value is null when the combo is empty, and then the font name is kept.
            temp = (JLabel)typeCombo.getSelectedItem();
            if(temp != null)
                myProperties.fontName = temp.getText();
        }
        else
        {
            if(evt.getSource() == boldCB)
            {
                if(boldCB.isSelected())
                    myProperties.fontWeight = TextAttribute.WEIGHT_BOLD;
                else
                    myProperties.fontWeight = TextAttribute.WEIGHT_REGULAR;
            }
            else
            {
                if(evt.getSource() == italicCB)
                {
                    // Sets oblique when selected and regular when cleared.
                    if(italicCB.isSelected())
                        myProperties.fontPosture = TextAttribute.POSTURE_OBLIQUE;
                    else
                        myProperties.fontPosture = TextAttribute.POSTURE_REGULAR;
                }
                else
                {
                    if(evt.getSource() == foregroundButton)
                        myProperties.foregroundColor = foregroundButton.getColor();
                    else
                    {
                        if(evt.getSource() == backgroundButton)
                        {
                            // Both copies are updated so the field mirrors the stored color.
                            myProperties.backgroundColor = backgroundButton.getColor();
                            backgroundColor = backgroundButton.getColor();
                        }
                        else
                        {
                            if(evt.getSource() == fitButton)
                            {
                                ParagraphAnnotation.Fit ident = (ParagraphAnnotation.Fit)fitButton.getSelectedIdentifier();
                                // A null selection leaves the stored fit unchanged; justification
                                // below follows the same rule.
                                if(ident != null)
                                    myProperties.placeFit = ident;
                            }
                            else
                            {
                                if(evt.getSource() == justifyButton)
                                {
                                    Justification ident = (Justification)justifyButton.getSelectedIdentifier();
                                    if(ident != null)
                                        myProperties.justification = ident;
                                }
                            }
                        }
                    }
                }
            }
        }
        
        updatePreviewPanel();
    }
    
    /* ChangeListener overrides */
    public void stateChanged(ChangeEvent evt)
    {
        if(updating)
            return;
        
        if(evt.getSource().equals(sizeSpinner))
        {
            // No size is stored while the spinner reports it is still changing. The value is taken
            // from the first event that arrives after the change ends.
            if(sizeSpinner.isChanging())
                return;
            
            myProperties.fontSize = sizeSpinner.getValue();
        }
        
        // Events from sources other than the spinner still rebuild the preview.
        updatePreviewPanel();
    }
    
    /**
     * The single point where control changes reach the preview. It does nothing while updating is
     * set.
     */
    private void updatePreviewPanel()
    {
        if(updating)
            return;
        
        previewPanel.updatePreview();
    }
}
