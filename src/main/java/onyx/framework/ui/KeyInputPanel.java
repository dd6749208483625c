/*
 * Shows the shared BasicInputMap.keyBindings list as a read-only two-column table: column 0 holds
 * the translated action name and column 1 the key strokes that fire it. The anonymous table model
 * reads the list on every call instead of copying it, so the table reflects the list as it stands
 * whenever Swing asks. The header and action texts come from ResourceProvider under
 * KeyInputPanel's own resource key.
 */
package onyx.framework.ui;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * Lists the application's keyboard shortcuts (the shared BasicInputMap bindings): each action
 * with the keys that fire it.
 */
@LanguageResourceKey("framework/ui")
public class KeyInputPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    public KeyInputPanel()
    {
        super(new BorderLayout());
        JTable table = new JTable(new AbstractTableModel()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public int getRowCount()
            {
                // The list is read live each time, and no rows are cached here.
                return BasicInputMap.keyBindings.size();
            }

            @Override
            public int getColumnCount()
            {
                return 2;
            }

            @Override
            public String getColumnName(int column)
            {
                // Every column other than 0 gets the keys header.
                return getString(column == 0 ? "shortcut_action" : "shortcut_keys");
            }

            @Override
            public Object getValueAt(int row, int column)
            {
                BasicInputMap$KeyBinding binding = BasicInputMap.keyBindings.get(row);
                if (column == 0)
                {
                    return getString(binding.nameKey);
                }
                StringBuilder keys = new StringBuilder();
                // A binding with no key strokes shows an empty keys cell.
                if (binding.keyStrokes != null)
                {
                    for (KeyStroke k : binding.keyStrokes)
                    {
                        // A separator goes before every stroke but the first, so two strokes A and
                        // B give "A, B".
                        if (keys.length() > 0)
                        {
                            keys.append(", ");
                        }
                        // A stroke without modifiers shows only its key text. A stroke with
                        // modifiers is written as the modifier text, then '+', then the key.
                        if (k.getModifiers() != 0)
                        {
                            keys.append(KeyEvent.getModifiersExText(k.getModifiers())).append('+');
                        }
                        keys.append(KeyEvent.getKeyText(k.getKeyCode()));
                    }
                }
                return keys.toString();
            }
        });
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    private static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(KeyInputPanel.class, key);
    }
}
