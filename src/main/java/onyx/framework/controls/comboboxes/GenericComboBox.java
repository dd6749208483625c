package onyx.framework.controls.comboboxes;

import java.util.Vector;

import javax.swing.JComboBox;

/**
 * Combo box whose selected item comes back typed.
 */
@SuppressWarnings("serial")
public class GenericComboBox<E> extends JComboBox<E>
{
	public GenericComboBox()
	{
		super();
	}

	public GenericComboBox(E[] items)
	{
		super(items);
	}

	public GenericComboBox(Vector<E> items)
	{
		super(items);
	}

	@SuppressWarnings("unchecked")
	@Override
	public E getSelectedItem()
	{
		return (E) super.getSelectedItem();
	}
}
