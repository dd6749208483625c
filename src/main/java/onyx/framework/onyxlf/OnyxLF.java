/*
 * Defines a Swing look and feel built on BasicLookAndFeel. The class defaults point ten UI keys at
 * classes in this package named OnyxLF plus the key. System colours are copied from the live
 * SystemColor values. Component defaults then set the palette, borders, insets and gradient
 * colours that those UI classes read by key, as OnyxLFButtonUI reads the Button keys.
 */
package onyx.framework.onyxlf;

import java.awt.Color;
import java.awt.SystemColor;
import java.io.Serializable;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.basic.BasicLookAndFeel;

public class OnyxLF extends BasicLookAndFeel implements Serializable
{
    /**
     * Fixed identifier; the name and description below are also constants.
     */
    public String getID()
    {
        return "OnyxLF";
    }

    public String getName()
    {
        return "Onyx Look and Feel";
    }

    public String getDescription()
    {
        return "Onyx Look and Feel";
    }

    public boolean isNativeLookAndFeel()
    {
        return false;
    }

    /**
     * Not tied to a platform and reported as supported, so UIManager.setLookAndFeel accepts it on
     * any OS.
     */
    public boolean isSupportedLookAndFeel()
    {
        return true;
    }

    protected void initClassDefaults(UIDefaults table)
    {
        // Calling super first loads every Basic UI mapping, so components not listed keep their
        // Basic delegates; the loop below overwrites only the listed keys.
        super.initClassDefaults(table);
        // Each name must be both a UIDefaults key and the suffix of a class in this package; e.g.
        // "ButtonUI" maps to onyx.framework.onyxlf.OnyxLFButtonUI.
        final String[] defaultNames =
        {
            "ButtonUI",
            "CheckBoxUI",
            "ComboBoxUI",
            "FileChooserUI",
            "RadioButtonUI",
            "ScrollBarUI",
            "SliderUI",
            "SpinnerUI",
            "TabbedPaneUI",
            "ToolBarUI",
        };

        for (int i = 0; i < defaultNames.length; ++i)
        {
            putDefault(table, defaultNames[i]);
        }
    }


    /**
     * Resolves path relative to this class's package, or from the classpath root if it starts with
     * a slash. A missing resource is logged to stderr and null is returned, so callers must handle
     * null.
     */
    protected static ImageIcon createImageIcon(String path)
    {
        java.net.URL imgURL = OnyxLF.class.getResource(path);

        if (imgURL != null)
            return new ImageIcon(imgURL);
        else
        {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }

    /**
     * Replaces rather than extends the Basic method, so the system colour keys take the current
     * SystemColor values instead of Basic's fixed defaults.
     */
    protected void initSystemColorDefaults(UIDefaults table)
    {
        // Flat array of alternating key and value; the loop below steps by two, so the length must
        // stay even.
        Object systemColors[] = {
            "desktop", SystemColor.desktop,
            "activeCaption", SystemColor.activeCaption, 
            "activeCaptionText", SystemColor.activeCaptionText, 
            "activeCaptionBorder", SystemColor.activeCaptionBorder, 
            "inactiveCaption", SystemColor.activeCaption, 
            "inactiveCaptionText", SystemColor.inactiveCaptionText, 
            "inactiveCaptionBorder", SystemColor.inactiveCaptionBorder, 
            "window", SystemColor.window, 
            "windowBorder", SystemColor.windowBorder, 
            "windowText", SystemColor.windowText, 
            "menu", SystemColor.menu, 
            "menuText", SystemColor.menuText, 
            "text", SystemColor.text, 
            "textText", SystemColor.textText, 
            "textHighlight", SystemColor.textHighlight, 
            "textHighlightText", SystemColor.textHighlightText, 
            "textInactiveText", SystemColor.textInactiveText, 
            "control", SystemColor.control, 
            "controlText", SystemColor.controlText, 
            "controlHighlight", SystemColor.controlHighlight, 
            "controlLtHighlight", SystemColor.controlLtHighlight, 
            "controlShadow", SystemColor.controlShadow,
            "controlDkShadow", SystemColor.controlDkShadow,
            "scrollbar", SystemColor.scrollbar, 
            "info", SystemColor.info, 
            "infoText", SystemColor.infoText, 
        };
        
        for(int i = 0; i < systemColors.length; i += 2)
        {
            Object key = systemColors[i];
            Object value = systemColors[i + 1];
            table.put(key, value);
        }
    }
    
    /**
     * Calls super first so Basic's entries exist and the entries set here replace any with the
     * same key. BasicLookAndFeel.getDefaults runs the system colour step before this one, so the
     * controlShadow read below is already set.
     */
    protected void initComponentDefaults(UIDefaults table)
    {
        super.initComponentDefaults(table);
        
        ColorUIResource darkBlue = new ColorUIResource(103, 132, 171);
        // blue is the same instance as darkBlue, so every key set to blue shares the colour
        // 103,132,171.
        ColorUIResource blue = darkBlue;
        ColorUIResource black = new ColorUIResource(Color.black);
        ColorUIResource white = new ColorUIResource(Color.white);
        ColorUIResource mediumGray = new ColorUIResource(224, 224, 224);
        ColorUIResource foreground = new ColorUIResource(0, 0, 0);
        ColorUIResource controlGray = new ColorUIResource(239, 239, 224);
        ColorUIResource bottomGradient = new ColorUIResource(216, 215, 197);
        ColorUIResource disabledGray = new ColorUIResource(228, 227, 212);
        ColorUIResource controlGrayLight = new ColorUIResource(247, 246, 240);

        ColorUIResource highlight = new ColorUIResource(161, 187, 225);
        ColorUIResource shadow = new ColorUIResource(125, 153, 193);

        ColorUIResource border = new ColorUIResource(133, 156, 187);
        ColorUIResource shadow2 = new ColorUIResource(182, 202, 228);

        ColorUIResource enabledBackground = new ColorUIResource(235, 234, 228);
        ColorUIResource enabledBorder = new ColorUIResource(91, 90, 73);
        ColorUIResource disabledGray2 = new ColorUIResource(148, 145, 107);
        
        // Lazy value: the border is made by calling the static getButtonBorder of
        // onyx.framework.onyxlf.BasicBorders only when Button.border is first read, not at install
        // time.
        UIDefaults.ProxyLazyValue buttonBorder = new UIDefaults.ProxyLazyValue("onyx.framework.onyxlf.BasicBorders", "getButtonBorder");

        // Despite the name it holds defaults for all the listed components, as alternating key and
        // value.
        Object buttonDefaults[] = {
            "Button.enabledBorderColor", enabledBorder,
            "Button.disabledBorderColor", disabledGray2,
            "Button.defaultButtonBorder", blue,
            "Button.border", buttonBorder,
            "Button.background", controlGray,
            "Button.toolBarBackground", blue,
            "Button.textIconGap", new Integer(4),
            "Button.textShiftOffset", new Integer(1),
            "Button.margin", new InsetsUIResource(4, 6, 4, 6),
            "Button.dashedRectGapX", new Integer(5),
            "Button.dashedRectGapY", new Integer(4),
            "Button.dashedRectGapWidth", new Integer(10),
            "Button.dashedRectGapHeight", new Integer(8),
            "Button.focus", black,
            "Button.gradientTopNormal", white,
            "Button.gradientBottomNormal", bottomGradient,
            "Button.gradientTopPressed", mediumGray,
            "Button.gradientBottomPressed", blue,

            "CheckBox.background", controlGray, 
            "CheckBox.foreground", foreground, 
            "CheckBox.enabledBackground", enabledBackground, 
            "CheckBox.disabledText", disabledGray2, 
            "CheckBox.enabledBorderColor", enabledBorder, 
            "CheckBox.checkColor", blue, 

            // ComboBox
            "ComboBox.background", white, 
            "ComboBox.foreground", foreground, 
            "ComboBox.enabledBorderColor", enabledBorder, 
            "ComboBox.editColor", white, 
            "ComboBox.gradientTopNormal", white, 
            "ComboBox.gradientBottomNormal", bottomGradient, 

            "MenuBar.background", controlGray, 
            "MenuBar.foreground", foreground, 
            "Menu.background", controlGray, 
            "Menu.foreground", foreground, 
            "Menu.selectionBackground", blue, 
            "Menu.selectionForeground", white, 
            "Menu.acceleratorSelectionForeground", blue, 
            "MenuItem.background", controlGray, 
            "MenuItem.foreground", foreground, 
            "MenuItem.selectionBackground", blue, 
            "MenuItem.selectionForeground", white, 
            "MenuItem.acceleratorSelectionForeground", blue, 
            "MenuItem.margin", new InsetsUIResource(2, 2, 2, 2), 

            // Panel
            "Panel.background", controlGray, 
            "Panel.foreground", foreground, 

            "RadioButton.foreground", foreground, 
            "RadioButton.background", controlGray, 
            "RadioButton.enabledBackground", enabledBackground, 
            "RadioButton.disabledText", disabledGray2, 
            "RadioButton.enabledBorderColor", enabledBorder, 
            "RadioButton.buttonColor", blue, 

            "Scroll.trackGradientLight", controlGrayLight,
            "Scroll.trackGradientDark", disabledGray,
            "Scroll.thumbGradientLight", highlight,
            "Scroll.thumbGradientDark", shadow,
            "Scroll.accentLine", border,
            "Scroll.accentShadow", shadow2,
            "Scroll.border", enabledBorder,

            "Slider.background", controlGray,
            "Slider.thumbGradientDark", shadow,
            "Slider.thumbGradientLight", highlight,
            "Slider.trackGradientDark", disabledGray,
            "Slider.trackGradientLight", controlGrayLight,
            "Slider.accentLine", border,
            "Slider.accentShadow", shadow2,

            // Split pane
            "SplitPane.background", controlGray,
            "SplitPane.highlight", foreground,
            "SplitPane.shadow", table.get("controlShadow"),
            "SplitPane.dividerSize", new Integer(3),

            // Tabbed pane
            "TabbedPane.background", controlGray, 
            "TabbedPane.gradientLight", controlGrayLight, 
            "TabbedPane.gradientDark", disabledGray, 
            "TabbedPane.border", enabledBorder, 

            // TextArea
            "TextArea.margin", new InsetsUIResource(8, 8, 8, 8), 
            
            // Toolbar
            "ToolBar.background", blue,
            "ToolBar.enabledBorderColor", enabledBorder,
            "ToolBar.disabledBorderColor", disabledGray2,
        };
        
        // Per UIDefaults, any pair whose value is null removes that key instead of storing it.
        table.putDefaults(buttonDefaults);
    }

    /**
     * Stores the class name under the UI key and the loaded Class under that name.
     * UIDefaults.getUIClass looks up the name by key and then uses the Class stored under it, so
     * no later class loader lookup is needed.
     */
    protected void putDefault(UIDefaults table, String className)
    {
        try
        {
            String lfClass = "onyx.framework.onyxlf.OnyxLF" + className;
            // If the class is missing, forName throws before either put, so the key keeps Basic's
            // delegate and a stack trace is printed instead of failing the install.
            Class lfClassClass = Class.forName(lfClass);
            table.put(className, lfClass);
            table.put(lfClass, lfClassClass);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

}
