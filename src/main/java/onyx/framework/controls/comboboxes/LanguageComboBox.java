package onyx.framework.controls.comboboxes;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ImageUtil;

/**
 * LanguageComboBox is a JComboBox that can be used to select languages
 * 
 */
@LanguageResourceKey("framework/controls/comboboxes")
public class LanguageComboBox extends JComboBox
{
    private String language;

    /** Chinese Simplified Name in Chinese characters */
    private int[] ChineseSimp = { 0x6C49, 0x8BED };

    /** Chinese Traditional Name in Chinese characters */
    private int[] ChineseTrad = { 0x6F22, 0x8A9E };

    /** Czech Name */
    private int[] Czech = { 0x010D, 0x65, 0x73, 0x6B, 0xFD };

    /** Dutch Name */
    private int[] Dutch = { 0x4E, 0x65, 0x64, 0x65, 0x72, 0x6C, 0x61, 0x6E, 0x64, 0x73 };

    /** English Name */
    private int[] English = { 0x45, 0x6E, 0x67, 0x6C, 0x69, 0x73, 0x68 };

    /** French Name */
    private int[] French = { 0x66, 0x72, 0x61, 0x6E, 0xE7, 0x61, 0x69, 0x73 };

    /** German Name */
    private int[] German = { 0x64, 0x65, 0x75, 0x74, 0x73, 0x63, 0x68 };

    /** Italian Name */
    private int[] Italian = { 0x69, 0x74, 0x61, 0x6C, 0x69, 0x61, 0x6E, 0x6F };

    /** Japanese in Japanese Kanji and Kana: 日本語 */
    private int[] Japanese = { 0x65E5, 0x672C, 0x8A9E };

    /** Korean in Korean characters: 한국어 */
    private int[] Korean = { 0xD55C, 0xAD6D, 0xC5B4 };

    /** Polish Name */
    private int[] Polish = { 0x70, 0x6F, 0x6C, 0x73, 0x6B, 0x69 };

    /** Portuguese Name */
    private int[] Portuguese = { 0x70, 0x6F, 0x72, 0x74, 0x75, 0x67, 0x75, 0xEA, 0x73 };

    /** Spanish Name */
    private int[] Spanish = { 0x65, 0x73, 0x70, 0x61, 0xF1, 0x6F, 0x6C };

    /** Turkish Name */
    private int[] Turkish = { 0x74, 0xFC, 0x72, 0x6B, 0xE7, 0x65 };

    /** and Default System Value */
    private int[] SystemDefault = { 0x53, 0x79, 0x73, 0x74, 0x65, 0x6D, 0x20, 0x44, 0x65, 0x66, 0x61, 0x75, 0x6C, 0x74 };

    /** Instantiates a new LanguageComboBox. 
     *  
     * @param defaultLanguage_  The default language
     */
    public LanguageComboBox(String defaultLanguage_)
    {
        super();
        language = defaultLanguage_;
        
        // The index values must count up from 0 with no gaps, since each call inserts at that
        // position and a larger index would not fit the list yet.
        addLanguageItem(this, "system_default", 0, SystemDefault, "images/sysdef.png"); //$NON-NLS-1$
        addLanguageItem(this, "chinese_simplified", 1, ChineseSimp, "images/zhs.png"); //$NON-NLS-1$
        addLanguageItem(this, "chinese_traditional", 2, ChineseTrad, "images/cht.png"); //$NON-NLS-1$
        addLanguageItem(this, "czech", 3, Czech, "images/csy.png"); //$NON-NLS-1$
        addLanguageItem(this, "dutch", 4, Dutch, "images/nld.png"); //$NON-NLS-1$
        addLanguageItem(this, "english", 5, English, "images/enu.png"); //$NON-NLS-1$
        addLanguageItem(this, "french", 6, French, "images/fra.png"); //$NON-NLS-1$
        addLanguageItem(this, "german", 7, German, "images/deu.png"); //$NON-NLS-1$
        addLanguageItem(this, "italian", 8, Italian, "images/ita.png"); //$NON-NLS-1$
        addLanguageItem(this, "korean", 9, Korean, "images/kor.png"); //$NON-NLS-1$
        addLanguageItem(this, "japanese", 10, Japanese, "images/jpn.png"); //$NON-NLS-1$
        addLanguageItem(this, "polish", 11, Polish, "images/plk.png"); //$NON-NLS-1$
        addLanguageItem(this, "portuguese", 12, Portuguese, "images/ptg.png"); //$NON-NLS-1$
        addLanguageItem(this, "spanish", 13, Spanish, "images/esp.png"); //$NON-NLS-1$
        addLanguageItem(this, "turkish", 14, Turkish, "images/trk.png"); //$NON-NLS-1$

        setRenderer(new LanguageCellRenderer());
    }

    /** Adds a language item. 
     * 
     * @param box The LanguageComboBox instance
     * 
     * @param lang The language
     * 
     * @param i The index in the ComboBox for the item
     * 
     * @param characters The language name characters where needed
     * 
     * @param icon The path of the icon used when the characters cannot be displayed
     */
    private void addLanguageItem(LanguageComboBox box, String lang, int i, int[] characters, String icon)
    {
        // getString is called from the constructor; a subclass override of it runs before the
        // subclass is set up.
        LanguageItem item = new LanguageItem(lang, getString(lang), characters, icon);
        box.insertItemAt(item, i);
        // Matching here is case-sensitive, while setLanguage ignores case.
        if (language.equals(lang))
            box.setSelectedItem(item);
    }

    /** Sets the language. 
     * 
     * @param lang The language to set
     */
    public void setLanguage(String lang)
    {
        // An unknown language leaves both the selection and the stored language unchanged.
        for (int i = 0; i < getItemCount(); i++)
        {
            LanguageItem item = (LanguageItem) getItemAt(i);
            if (item.getLanguage().equalsIgnoreCase(lang))
            {
                language = lang;
                setSelectedIndex(i);
                break;
            }
        }
    }

    /** Retrieve the language. 
     * 
     * @return Language
     */
    public String getLanguage()
    {
        // Throws NullPointerException when nothing is selected.
        LanguageItem item = (LanguageItem) getSelectedItem();
        return item.getLanguage();
    }

    @Override
    public Dimension getPreferredSize()
    {
        Dimension dim = super.getPreferredSize();
        int count = this.getItemCount();
        for (int i = 0; i < count; i++)
        {
            LanguageItem item = (LanguageItem) this.getItemAt(i);
            dim.width = Math.max(dim.width, item.getPreferredSize().width);
            dim.height = Math.max(dim.height, item.getPreferredSize().height);
        }
        // Takes the widest and tallest item, then adds 25 pixels for the arrow button.
        dim.width += 25; // add room for combo button
        return dim;
    }

    protected String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(getClass(), key);
    }

    static class LanguageCellRenderer extends JPanel implements ListCellRenderer
    {

        public LanguageCellRenderer()
        {
            super();
            setOpaque(true);
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        }

        public Component getListCellRendererComponent(JList list, 
                                                      Object value, 
                                                      int index, 
                                                      boolean isSelected,
                                                      boolean cellHasFocus)
        {
            LanguageItem item = (LanguageItem) value;
            if (isSelected)
            {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else
            {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            // The one panel is reused for every row, so the previous row's children must be
            // removed first.
            removeAll();

            if (item == null)
                return this;

            this.add(item.getLeftComponent());
            add(Box.createHorizontalGlue());
            add(item.getRightComponent());
            return this;
        }
    }

    static class LanguageItem
    {
        /** Variable for language type. */
        private String language;

        /** Instance of JComponent. */
        private JComponent leftComponent, rightComponent;

        /** LanguageItem constructor. 
         * 
         * @param l language key
         * 
         * @param s text for name of language
         * 
         * @param unicode characters for the language name
         * 
         * @param f icon path
         */
        public LanguageItem(String l, String s, int[] unicode, String f)
        {
            language = l;
            // A new panel's font stands in for the default font the list will probably use.
            Font font = new JPanel().getFont(); // gets default font
            leftComponent = new JLabel(s);

            // canDisplayUpTo returns -1 only when every character has a glyph.
            boolean drawFlag = (font.canDisplayUpTo(new String(unicode, 0, unicode.length)) == -1);

            // the default font may lack the glyphs; then show the icon instead
            if (drawFlag) // if ok to use default font
            {
                rightComponent = new JLabel("(" + new String(unicode, 0, unicode.length) + ")"); //$NON-NLS-1$ //$NON-NLS-2$            
            }
            else
            {
                rightComponent = new JLabel(ImageUtil.createImageIcon(LanguageComboBox.class, f));
            }
        }

        /** Returns the language. 
         * 
         * @return language
         */
        public String getLanguage()
        {
            return language;
        }

        /** getLeftComponent returns the text of the type of language. 
         * 
         * @return JComponent
         */
        public JComponent getLeftComponent()
        {
            return leftComponent;
        }

        /** getRightComponent returns the native language name or its icon. 
         * 
         * @return JComponent of righthand side of case
         */
        public JComponent getRightComponent()
        {
            return rightComponent;
        }

        /** getPreferredSize returns the dimension of the label. 
         * 
         * @return Dimension of preferred size for LanguageItem
         */
        public Dimension getPreferredSize()
        {
            Dimension dim1 = leftComponent == null ? new Dimension() : leftComponent.getPreferredSize();
            Dimension dim2 = rightComponent == null ? new Dimension() : rightComponent.getPreferredSize();
            // The 5 extra pixels separate the two parts, for example 60 + 30 + 5 = 95 wide.
            return new Dimension(dim1.width + dim2.width + 5, Math.max(dim1.height, dim2.height));
        }
    }

}
