/*
 * Edits a color of one color space one component at a time. Each component gets a row with a
 * slider and a percent spinner, and an optional alpha row sits on top; all rows read and write the
 * selected color through the superclass's getColor and setSelectedColor. A user change in a row
 * clamps the value to 0..1, rebuilds an OnxColor with that component or the alpha replaced, stores
 * it and calls every registered IResponse listener. setColor and setSelectedLocation work the
 * other way: they store a color, refresh every row from it and notify listeners. Each row uses an
 * AtomicBoolean flag so that its slider and spinner do not feed changes back into each other.
 */
package onyx.framework.color.colorchooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.color.ColorSpace;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.activeobject.IResponse;
import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.controls.spinners.PercentEdit;
import onyx.framework.ui.ToolPanelUI;

/**
 * A color selection panel for user to set color components of a color space;
 * color components are changed if user uses this panel; optional alpha handling.
 */
public class ComponentsPanel extends SavedColorsProviderPanel implements OnxColorChooser.IOnxColorChooserPanel {

    /**
     * Set to "RGB" for sRGB, otherwise to the component names joined with no separator; it feeds
     * the tab title, the hint text and the saved-colors calls.
     */
    private String title;
    /**
     * Mnemonic is VK_R for sRGB and VK_C for any other space; -1 only holds while the constructor
     * is running.
     */
    private int keyEventCode;
    /**
     * Stays null when alpha is disabled; each use below is guarded by alphaEnabled.
     */
    private AlphaPanel alphaPanel;
    private boolean alphaEnabled;
    private ArrayList<ColorComponent> components;
    private ColorSpace colorSpace;
    /**
     * Synchronized list; notifyColorChangedListeners iterates over an array copy, so a listener
     * may remove itself while being notified.
     */
    private Collection<IResponse> colorChangedListeners;

    public ComponentsPanel(ColorSpace colorSpace, boolean alphaEnabled) {
        super();
        ToolPanelUI.setStackedBorderPanel(this);
        super.setOpaque(true);
        // With a null space the panel falls back to sRGB, so colorSpace is never null after
        // construction.
        if (colorSpace == null) {
            this.colorSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);
        } else {
            this.colorSpace = colorSpace;
        }
        this.alphaEnabled = alphaEnabled;
        alphaPanel = null;
        if (this.alphaEnabled) {
            alphaPanel = new AlphaPanel();
            add(alphaPanel, BorderLayout.NORTH);
        }
        //initialize array with colors
        setSelectedColor(new OnxColor(this.colorSpace,
                new float[this.colorSpace.getNumComponents()], 1.0F), null);
        //synchronized collection of listeners
        colorChangedListeners = Collections.
                synchronizedCollection(new LinkedList<IResponse>());
        //set panel title and components
        keyEventCode = -1;
        title = "";
        // The rows are built only after the initial color has been stored, because each
        // ColorComponent constructor calls updateControls, which reads getColor.
        components = new ArrayList<ComponentsPanel.ColorComponent>();
        if (this.colorSpace.isCS_sRGB()) {
            keyEventCode = KeyEvent.VK_R;
            title = "RGB";
            ColorComponent red = new ColorComponent(0, "R");
            components.add(red);
            add(red, BorderLayout.NORTH);
            ColorComponent green = new ColorComponent(1, "G");
            components.add(green);
            add(green, BorderLayout.NORTH);
            ColorComponent blue = new ColorComponent(2, "B");
            components.add(blue);
            add(blue, BorderLayout.NORTH);
        } else {
            keyEventCode = KeyEvent.VK_C;
            // For example, a two-component space with names "A" and "B" gives the rows "A" and "B"
            // and the title "AB".
            for (int i = 0; i < this.colorSpace.getNumComponents(); i++) {
                String cname = this.colorSpace.getName(i);
                title = title.concat(cname);
                ColorComponent compPanel = new ColorComponent(i, cname);
                components.add(compPanel);
                add(compPanel, BorderLayout.NORTH);
            }
        }
    }

    @Override
    public void saveColors() {
        // Both save and load use the panel title as the key argument, with the flag false; loading
        // also needs this panel's color space to rebuild the colors.
        super.saveColors(getTitle(), false);
    }

    @Override
    public void loadColors() {
        super.loadColors(getTitle(), this.colorSpace, false);
    }

    //--------------------------
    //methods from IOnxColorChooserPanel
    //--------------------------
    /**
     * Returns title to show on the choosing panel
     * 
     */
    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Returns hint string
     */
    @Override
    public String getTitleHint() {
        return ColorHelper.getString("colorchooser_hint1") + " " + 
                title + " " + ColorHelper.getString("colorchooser_hint2");
    }

    @Override
    public Component getPanel() {
        return this;
    }

    /**
     * Returns keyEventCode of the mnemonic key for this panel
     */
    @Override
    public int getTitleMnemonic() {
        return keyEventCode;
    }

    /**
     * Sets color to this panel; see also getColor()
     * 
     * @param color - the color
     * @param colorName - set name for the color
     */
    @Override
    public void setColor(OnxColor color, String colorName) {
        // Returns early without converting or notifying when both the color and the name already
        // match.
        if (getColor() != null && getColor().equals(color) && getColorName().equals(colorName)) {
            return;
        }
        OnxColor full;
        // Alpha is captured before the store, because the color returned by getColorComponents in
        // another space has no alpha; the old alpha is reused for it and later compared to decide
        // whether the alpha row needs a refresh.
        float saveAlpha = getAlphaPercent();
        if (this.colorSpace.equals(color.getColorSpace())) {
            full = color;
        } else {
            // A color from another space is converted into this panel's space, so each row index
            // always matches a component of colorSpace.
            full = new OnxColor(this.colorSpace, 
                color.getColorComponents(this.colorSpace, null), 
                saveAlpha);
        }
        setSelectedColor(full, null);
        if (alphaEnabled && saveAlpha != getAlphaPercent()) {
            alphaPanel.updateControls();
        }
        for (ColorComponent c : components) {
            c.updateControls();
        }
        // Listeners are notified even though this change came from code, not from the user.
        notifyColorChangedListeners();
    }

    /**
     * Adds listener to be notified if user changed the color
     * on this panel
     * 
     * @param listener
     */
    @Override
    public void addColorChangedListener(IResponse listener) {
        if (listener != null) {
            if (!colorChangedListeners.contains(listener)) {
                colorChangedListeners.add(listener);
            }
        }
    }

    /**
     * Removes listener notified if user changed the color
     * on this panel
     * 
     * @param listener
     */
    @Override
    public void removeColorChangedListener(IResponse listener) {
        if (listener != null) {
            if (colorChangedListeners.contains(listener)) {
                colorChangedListeners.remove(listener);
            }
        }
    }

    /**
     *  Notifies colorChangedListeners
     *
     */
    final void notifyColorChangedListeners() {
        for (IResponse listener : colorChangedListeners.toArray(new IResponse[0])) {
            listener.respond();
        }
    }

    /**
     * Returns currently chosen color
     */
    @Override
    public OnxColor getColor() {
        // When nothing is selected yet, an opaque color with all components zero is created and
        // stored, so repeated calls return that same stored color.
        OnxColor color = super.getColor();
        if (color == null) {
            color = new OnxColor(this.colorSpace,
                    new float[this.colorSpace.getNumComponents()], 1.0F);
            setSelectedColor(color, null);
        }
        return color;
    }

    /**
     * Sets location to this panel, notifies listeners about the change,
     * resets panel controls
     * 
     * @param loc
     */
    @Override
    public void setSelectedLocation(Point loc) {
        // After the superclass moves the selection, every row is refreshed from the new color and
        // listeners are told.
        super.setSelectedLocation(loc);
        if (alphaEnabled) {
            alphaPanel.updateControls();
        }
        for (ColorComponent c : components) {
            c.updateControls();
        }
        notifyColorChangedListeners();
    }

    /**
     * Sets a value of color component, fires events about the change
     * 
     * @param component
     * @param percentValue
     */
    final void setComponentPercent(int component, float percentValue) {

        //sanity check
        float percent = percentValue;
        // Clamps the value to 0..1; for example, 1.3 becomes 1.0 and -0.2 becomes 0.0.
        if (percent < 0.0f) {
            percent = 0.0f;
        } else if (percent > 1.0f) {
            percent = 1.0f;
        }
        OnxColor color = getColor();
        // The components are in the color's own space and exclude alpha, so component must be
        // below that space's component count.
        float cmp[] = color.getColorComponents(null);
        //check if change needed
        if (cmp[component] == percent) {
            // An unchanged value returns here, so no listener fires.
            return;
        } else {
            cmp[component] = percent;
        }
        // The current alpha is kept, and only the one component changes; for example, (0.2, 0.5,
        // 0.8) with component 1 set to 1.0 gives (0.2, 1.0, 0.8).
        setSelectedColor(new OnxColor(color.getColorSpace(), cmp, getAlphaPercent()), null);
        notifyColorChangedListeners();
    }

    
    /**
     * Alpha panel, extends JPanel
     *
     */
    class AlphaPanel extends JPanel implements ChangeListener {

        private JSlider alphaSlider;
        private PercentEdit alphaEdit;
        /**
         * True while this panel sets its own controls, so stateChanged ignores the change events
         * that result.
         */
        private AtomicBoolean updating = new AtomicBoolean(false);

        public AlphaPanel() {
            super();
            // Held true for the whole constructor, so the setValue calls inside updateControls do
            // not reach setAlphaPercent.
            updating.set(true);
            alphaSlider = ToolPanelUI.getSliderHorizontal(0, 100, 0,
                    ToolPanelUI.getLabel("Transparent"), 
                    ToolPanelUI.getLabel("Opaque"), null);
            alphaSlider.addChangeListener(this);
            alphaEdit = new PercentEdit();
            alphaEdit.setPrecision(0);
            alphaEdit.setColumns(4);
            alphaEdit.setMinimum(0.0);
            alphaEdit.setMaximum(1.0);
            ToolPanelUI.sizeSpinner(alphaEdit, alphaEdit.getPreferredSize().width);
            alphaEdit.addChangeListener(this);
            updateControls();
            ToolPanelUI.setStackedBorderPanel(this);
            JPanel sliderEditPanel = ToolPanelUI.getGluePanel(
                    alphaSlider, alphaEdit);
            add(sliderEditPanel, BorderLayout.NORTH);
            updating.set(false);
        }

        /**
         * Sets AlphaPercent to the percent value
         * 
         * @param d - alpha
         */
        private void setAlphaPercent(double d) {

            float percent = (float) d;
            if (percent < 0.0f) {
                percent = 0.0f;
            } else if (percent > 1.0f) {
                percent = 1.0f;
            }
            // Skips storing and notifying when the clamped alpha equals the current one.
            if (percent == getAlphaPercent()) {
                return;
            }
            final OnxColor colorCurrent = ComponentsPanel.this.getColor();
            ComponentsPanel.this.setSelectedColor(
                new OnxColor(colorCurrent.getColorSpace(),
                    colorCurrent.getColorComponents(null), percent), null);
            notifyColorChangedListeners();
        }

        /**
         * Resets alpha panel controls
         * 
         */
        final void updateControls() {
            float value = getAlphaPercent();
            // The slider works in whole percents: alpha 0.75 becomes 75, and the cast drops any
            // fraction.
            alphaSlider.setValue((int) (value * 100.0));
            alphaEdit.setValue(value);
        }

        @Override
        public void stateChanged(ChangeEvent e) {

            //avoid loopback
            if (updating.get()) {
                return;
            }
            // The flag is raised before touching the other control; its setValue fires
            // stateChanged again, and that call returns at once.
            updating.set(true);
            //alpha slider
            if (e.getSource() == alphaSlider) {
                // Slider positions 0..100 map to 0..1, so 40 becomes 0.4.
                double percent = alphaSlider.getValue() / 100.0;
                alphaEdit.setValue(percent);
                // While the slider is being dragged, only the spinner follows it; the color's
                // alpha is set once, when the drag ends.
                if (!alphaSlider.getValueIsAdjusting()) {
                    setAlphaPercent(percent);
                }
                //alpha spinner
            } else if (e.getSource().equals(alphaEdit)) {
                double percent = alphaEdit.getPercentValue();
                alphaSlider.setValue((int) (percent * 100.0));
                // Likewise, the spinner's value is only committed once isChanging reports false.
                if (!alphaEdit.isChanging()) {
                    setAlphaPercent(percent);
                }
            }
            updating.set(false);
        }
    }


    /**
     * A class to handle a color component of the ColorSpace
     * Has slider and percent spinner
     *  
     */
    class ColorComponent extends JPanel implements ChangeListener {

        private int index;
        private JSlider slider;
        private PercentEdit edit;
        private AtomicBoolean updating = new AtomicBoolean(false);

        /**
         * Creates object for the index-numbered component, with title label
         * 
         * @param index
         * @param title
         */
        public ColorComponent(int index, String title) {
            super();
            //suppress change handling while the controls are built
            updating.set(true);
            this.index = index;
            JLabel cl = ToolPanelUI.getLabel(title);
            slider = ToolPanelUI.getSliderHorizontal(0, 100, 0,
                    ToolPanelUI.getLabel("0"), 
                    ToolPanelUI.getLabel("100%"), null);
            slider.addChangeListener(this);
            edit = new PercentEdit();
            edit.setPrecision(0);
            edit.setColumns(4);
            edit.setMinimum(0.0);
            edit.setMaximum(1.0);
            ToolPanelUI.sizeSpinner(edit, edit.getPreferredSize().width);
            edit.addChangeListener(this);

            updateControls();
            ToolPanelUI.setStackedBorderPanel(this);
            JPanel cmPanel = ToolPanelUI.getGlueLeftPanel(slider, edit);
            JPanel sliderEditPanel = ToolPanelUI.getGluePanel(cl, cmPanel);
            add(sliderEditPanel, BorderLayout.NORTH);
            updating.set(false);
        }

        /**
         * Resets ColorComponent object controls
         * 
         */
        final void updateControls() {
            // Reads this row's component from the current color in the panel's space; alpha is not
            // among these components.
            double value = ColorHelper.getComponentPercent(getColor(), index);
            slider.setValue(formatPercent(value));
            edit.setValue(value);
        }

        //format percent to pass slider.setValue
        private int formatPercent(double d) {
            // No fraction digits, so the value is rounded rather than cut off: 0.504 gives 50.4,
            // which formats as "50".
            NumberFormat format = NumberFormat.getNumberInstance();
            format.setMaximumFractionDigits(0);
            return Integer.parseInt(format.format(d * 100));
        }

        @Override
        public void stateChanged(ChangeEvent e) {

            if (updating.get()) {
                return;
            }
            updating.set(true);
            //slider positions are formatted as integers 0 to 100
            if (e.getSource() == slider) {
                // Unlike the alpha row, this row commits on every slider change, including each
                // step of a drag.
                double d = slider.getValue() / 100.0;
                edit.setValue(d);
                setComponentPercent(index, (float) d);
                //spin reports the actual number in 0 to 1 range
            } else if (e.getSource().equals(edit)) {
                double d = edit.getPercentValue();
                // A cast is used here, so 0.999 moves the slider to 99, while updateControls would
                // round the same value to 100.
                slider.setValue((int) (d * 100.0));
                setComponentPercent(index, (float) d);
            }
            updating.set(false);
        }
    }
}
