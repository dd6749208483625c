/*
 * Hosts the text edit panel in a dialog with accept and cancel buttons. The panel edits its own
 * copy of the caller's properties. Accept copies that copy back into the caller's object through
 * setProperties, while cancel drops it. Either way, acceptPressed reports the outcome after the
 * dialog is disposed.
 */
package onyx.core.source.variabledata;

import java.awt.Dimension;
import java.awt.Rectangle;

import onyx.framework.media.jai.annotations.ParagraphAnnotation;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.BasicDialog.WindowPosition;
import onyx.framework.utils.Customizer;

public class TextEditDialog extends BasicDialog implements BasicDialog.DialogListener
{
    private TextAnnotationProperties parentProperties;
    private TextEditDialog$TextEditPanel mainPanel;
    
    private boolean acceptPressed;
    
    public TextEditDialog(TextAnnotationProperties properties, String title, String previewString)
    {
        super(true);
        parentProperties = properties;
        // The panel copies the properties, so nothing reaches the caller's object before accept.
        mainPanel = new TextEditDialog$TextEditPanel(parentProperties, previewString);
        setView(mainPanel);
        if(title != null)
            setTitle(title);
        setAcceptVisible(true);
        setCancelVisible(true);
        setDefaultButton(0);
        setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
        setListener(this);
        pack();
    }
    
    /**
     * Returns the panel's edited copy, which holds the edits even after cancel.
     */
    public TextAnnotationProperties getProperties()
    {
        return mainPanel.getProperties();
    }
    
    public void setOnlyEnableItem(ParagraphAnnotation.Fit identifier)
    {
        mainPanel.setOnlyEnabledItem(identifier);
    }

    public boolean acceptPressed()
    {
        return acceptPressed;
    }
    
    public void accept()
    {
        // Writes the edits back into the object the dialog was given, then releases the reference.
        parentProperties.setProperties(mainPanel.getProperties());
        parentProperties = null;
        acceptPressed = true;
        dispose();
    }

    public void cancel()
    {
        parentProperties = null;
        acceptPressed = false;
        dispose();
    }

    public void help()
    {
    }
    
    /**
     * Shows the dialog for a 6000 by 2000 placement with the WrapX fit and a short sample text.
     */
    public static void main(String[] args)
    {
        TextAnnotationProperties prop;
        TextEditDialog myDialog;
        
        prop = new TextAnnotationProperties();
        
        prop.placement = new Rectangle(new Dimension(6000, 2000));
        prop.placeFit = ParagraphAnnotation.Fit.WrapX;
        
        myDialog = new TextEditDialog(prop, "TestDialog", "Test text");
        myDialog.setPosition(BasicDialog.WindowPosition.CENTER);
        myDialog.showDialog(true);
    }
}
