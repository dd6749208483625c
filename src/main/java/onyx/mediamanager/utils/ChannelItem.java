/*
 * Holds one ink channel's display data and settings for the ink restrictions editor, together with
 * the separations that belong to it. Changing the ink volume or linear process updates the field.
 * When an editor is attached, it also marks the editor dirty and sends a one-attribute swatch XML
 * fragment to the step. getChannelXML instead renders the channel with all its separations, using
 * their current spinner values.
 */
package onyx.mediamanager.utils;

import java.awt.Color;
import java.util.ArrayList;

import onyx.mediamanager.controls.InkRestrictionsEditor;
import onyx.mediamanager.steps.NewInkRestrictionsStep;

public class ChannelItem {

    private String name;
    private String nameAlias;
    private Color color;
    /**
     * Used as the XML element name for this channel, not as a number.
     */
    private String channelNumber;
    private String useInkVol;
    private String linearProcess;
    private NewInkRestrictionsStep step;
    private InkRestrictionsEditor editor;
    private ArrayList<ChannelSeparation> channelSeps;

    public ChannelItem(InkRestrictionsEditor editor,
                       NewInkRestrictionsStep step,
                       String name,
                       String nameAlias,
                       Color color,
                       String channelNumber,
                       String useInkVol,
                       String linearProcess) {
        this.editor = editor;
        this.step = step;
        this.name = name;
        this.nameAlias = nameAlias;
        this.color = color;
        this.channelNumber = channelNumber;
        this.useInkVol = useInkVol;
        this.linearProcess = linearProcess;
        this.channelSeps = new ArrayList<>();
    }

    public Color getColor() {
        return color;
    }

    public void addChannelSep(ChannelSeparation channelSep) {
        this.channelSeps.add(channelSep);
    }

    /**
     * Returns the internal list itself, so changes made by a caller affect this item.
     */
    public ArrayList<ChannelSeparation> getChannelSeps() {
        return this.channelSeps;
    }

    public void setInkVol(String value) {
        this.useInkVol = value;
        setChannelAttributeValue("useInkVol", value);
    }

    public String getInkVol() {
        // A missing value reads as "0", matching what setChannelAttributeValue sends for null.
        if (this.useInkVol == null) {
            return "0";
        }
        return this.useInkVol;
    }

    public void setLinearProcess(String value) {
        this.linearProcess = value;
        setChannelAttributeValue("linearProcess", value);
    }

    public String getLinearProcess() {
        if (this.linearProcess == null) {
            return "0";
        }
        return this.linearProcess;
    }

    private void setChannelAttributeValue(String name, String value) {
        // With no editor nothing is sent, though the caller's field has already been changed.
        if (editor != null) {
            editor.setDirty(true);
            StringBuilder sb = new StringBuilder();
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            sb.append("<Swatch>\n");
            sb.append(" <Data>\n");
            sb.append("  <Channels>\n");
            if (value != null) {
                // For example, channel element C, attribute useInkVol and value 1 give <C
                // useInkVol="1"/>.
                sb.append("   <" + this.channelNumber + " " + name + "=" + "\"" + value + "\"/>\n");
            } else {
                sb.append("   <" + this.channelNumber + " " + name + "=" + "\"0\"/>\n");
            }
            sb.append("  </Channels>\n");
            sb.append("  <UseTargetDensity value=\"0\"/>\n");
            sb.append(" </Data>\n");
            sb.append("</Swatch>");
            step.setSwatchOptions(sb.toString());
        }
    }

    public String getChannelXML() {
        StringBuilder sb = new StringBuilder();
        // Each separation line is indented four spaces here, because getSeparationXML adds no
        // indentation of its own.
        sb.append("   <" + this.channelNumber + " useInkVol=\"" + this.useInkVol + "\">\n");
        for (ChannelSeparation channelSep : this.channelSeps) {
            sb.append("    " + channelSep.getSeparationXML());
        }
        sb.append("   </" + this.channelNumber + ">\n");

        return sb.toString();
    }

    public String getDisplayName() {
        // An empty alias counts as absent, so the plain name is shown.
        if (this.nameAlias != null && !this.nameAlias.isEmpty()) {
            return this.nameAlias;
        }
        return name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
