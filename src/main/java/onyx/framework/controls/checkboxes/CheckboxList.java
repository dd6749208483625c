package onyx.framework.controls.checkboxes;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * A list whose items are check boxes
 */
@SuppressWarnings("serial")
public class CheckboxList extends JList

{

  protected static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

  /**
   * The check mode has two possible values: SINGLE_CHECK and MULTI_CHECK
   */
  public static final int SINGLE_CHECK = 0;
  
  /**
   * The check mode has two possible values:
   *   SINGLE_CHECK, which means just one item may be checked at any time,
   *   MULTI_CHECK, which means several items may be checked at once.
   */
  public static final int MULTI_CHECK = 1;

  /**
   * This class renders the CHECKBOXLIST's items.
   * Every list item is rendered as a JCheckbox.
   */
  public static class CellRenderer implements ListCellRenderer {

    protected CellRenderer() { super(); }

    @Override
    public Component getListCellRendererComponent(
      JList list, Object value, int index, boolean isSelected,
      boolean cellHasFocus)
    {
      // Every model element is assumed to be a JCheckBox. setListData wraps plain values to make
      // sure of this.
      JCheckBox checkbox = (JCheckBox) value;
      checkbox.setBackground
        (isSelected ? list.getSelectionBackground() : list.getBackground());
      checkbox.setForeground
        (isSelected ? list.getSelectionForeground() : list.getForeground());
      checkbox.setEnabled(list.isEnabled());
      checkbox.setFont(list.getFont());
      checkbox.setFocusPainted(false);
      checkbox.setBorderPainted(true);
      checkbox.setBorderPaintedFlat(true);
      // List selection is shown only through the border and colours; the check state belongs to
      // the checkbox itself.
      checkbox.setBorder(isSelected ? UIManager.getBorder
        ("List.focusCellHighlightBorder") : noFocusBorder);
      return checkbox;
    }
  }

  protected int checkMode = MULTI_CHECK;
  // This property defines the behaviour of a CHECKBOXLIST,
  // and may be set to MULTI_CHECK or SINGLE_CHECK

  /**
   * Constructor for objects of class CHECKBOXLIST.
   * Creates an empty CHECKBOXLIST with a default MULTI_CHECK setting.
   */
  public CheckboxList() { super(); init(); }

  /**
   * Constructor for objects of class CHECKBOXLIST.
   * Creates an CHECKBOXLIST with a default MULTI_CHECK setting and
   * the elements of the specified  object data as its listData.
   */
  public CheckboxList(Object[] p_listData)

  {
    super();
    setListData(p_listData);
    init();
  }

  /**
   * Constructor for objects of class CHECKBOXLIST.
   * Creates an CHECKBOXLIST with a default MULTI_CHECK setting and
   * the elements of the specified {@link java.util.Vector} data
   * as its listData.
   */
  public CheckboxList(Vector<?> p_listData)

  {
    this(p_listData.toArray());
  }

  /**
   * Constructor for objects of class CHECKBOXLIST.
   * Creates an CHECKBOXLIST with a default MULTI_CHECK setting and
   * the elements of the specified {@link javax.swing.ListModel} dataModel
   * as its listData.
   */
  public CheckboxList(ListModel p_dataModel)

  {
    super(p_dataModel);
    init();
  }

  /**
   * Performs some initializations common to all constructors.
   */
  protected void init()

  {
    setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    setCellRenderer(new CellRenderer());
    addMouseListener
    ( new MouseAdapter()

      {
        @Override
		public void mousePressed(MouseEvent p_evt)

        {
          JList list = (JList) p_evt.getSource();
          int index = list.locationToIndex(p_evt.getPoint());

          // locationToIndex returns -1 for an empty list.
          if (index != -1)

          {
            Object obj = list.getModel().getElementAt(index);

            if (obj instanceof  JCheckBox)

            {
              JCheckBox checkbox = (JCheckBox) obj;
              Icon checkBoxIcon = UIManager.getIcon("CheckBox.icon");

              // Only a press on the icon area, from x 2 to the icon width plus 2, toggles the box.
              // A press on the text only selects the row.
              if (checkBoxIcon != null &&
                  2 <= p_evt.getX() && p_evt.getX() <= checkBoxIcon.getIconWidth() + 2)

              // x coordinate of mouse click is within checkbox bounds
                  
              {
                checkbox.setSelected(!checkbox.isSelected());

                if (checkMode == SINGLE_CHECK && checkbox.isSelected())

                // Since we are in SINGLE_CHECK mode, clear all checkboxes
                // except the one just checked
                  
                {
                  // Every element is cast to JCheckBox, so a model holding other objects fails
                  // here with ClassCastException.
                  for (int i = 0; i < list.getModel().getSize(); i++)

                  {
                    JCheckBox checkboxToDeselect = (JCheckBox)list.getModel().getElementAt(i);
                    checkboxToDeselect.setSelected(checkboxToDeselect == checkbox);
                  }
                }

                // The checkboxes are not real child components, so the list must be repainted for
                // the change to show.
                list.repaint();
              }

              checkbox.grabFocus(); // Gets the focus to the clicked checkbox 
            }
          }
        }
      }
    );

    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Define selection mode - other than SINGLE_SELECTION would make no sense
    
  }

  /**
   * Set the elements in p_listData as content for this CHECKBOXLIST.
   * All elements in p_listData will be wrapped into JCheckboxes
   * if necessary before adding them to the CHECKBOXLIST.
   */
  @Override
public void setListData(Object[] p_listData)

  {
    if (p_listData != null)

    {
      int size = p_listData.length;

      // Only the first element is tested: if it is a JCheckBox, the whole array is used as given.
      // A null array is ignored and leaves the old data in place.
      if (size > 0 && !(p_listData[0] instanceof JCheckBox))
      {
        JCheckBox[] checkboxes = new JCheckBox[size];

        for (int i = 0; i < checkboxes.length; i++)
          checkboxes[i] = new JCheckBox(p_listData[i].toString());

        super.setListData(checkboxes);
      }
      else

      {
        super.setListData(p_listData);
      }
    }
  }

  /**
   * Set the elements in p_listData as content for this CHECKBOXLIST.
   * All elements in p_listData will be wrapped into JCheckboxes
   * if necessary before adding them to the CHECKBOXLIST.
   */
  @Override
public void setListData(Vector p_listData)
  {
    setListData(p_listData.toArray());
  }

  /**
   * Sets the check mode for this CHECKBOXLIST.
   * The check mode has two possible values:
   *   SINGLE_CHECK, which means just one item may be checked at any time, and
   *   MULTI_CHECK, which means several items may be checked at once.
   */
  public void setCheckSelectionMode(int p_checkMode)
  
  {
    // Any int is stored. Only SINGLE_CHECK turns on clearing; every other value acts as
    // MULTI_CHECK.
    checkMode = p_checkMode;    
  }

  /**
   * Sets the (check) state of a checkbox at the given position in this
   * CHECKBOXLIST.
   * The position parameter must be an integer value that specifies the index
   * of the checkbox that should be set in this CHECKBOXLIST.
   * The parameter selected specifies whether the checkbox at the given
   * position should be checked or not
   */
  public void setChecked(int p_position, boolean p_selected)
  {
    ListModel listModel = getModel();
    
    if (listModel != null)

    {
      if (p_position < 0 || p_position >= listModel.getSize())
        throw new IndexOutOfBoundsException();

      JCheckBox checkbox = (JCheckBox)listModel.getElementAt(p_position);

      if (checkbox != null)
        checkbox.setSelected(p_selected);
    }    
  }

  /**
   * Sets the (check) state of the first CHECKBOXLIST checkbox whose text
   * equals the given value.
   * Only String values are matched against the checkbox texts.
   * The parameter selected specifies whether the matching checkbox
   * should be checked or not
   */
  public void setChecked(Object p_entity, boolean p_selected)
  {
    ListModel listModel = getModel();
    
    if (listModel != null)

    {
      int modelSize = listModel.getSize();

      for (int i = 0; i < modelSize; i++)
      {
        JCheckBox checkbox = (JCheckBox)listModel.getElementAt(i);

        // Only String values can match; other objects never change any box. The search stops at
        // the first match, so duplicate texts after it are left unchanged.
        if (checkbox != null &&
            p_entity instanceof String && checkbox.getText().equals(p_entity))

        {
          checkbox.setSelected(p_selected);
          break;
        }
      }
    }    
  }

  /**
   * Gets a boolean value that indicates if the checkbox at the given
   * position is currently checked or not.
   * The position parameter must be an integer value that specifies the index
   * of the checkbox that you want to examine.
   * The return value is true if the checkbox is checked, else the return
   * value is false
   */
  public boolean isChecked(int p_position)
  {
    ListModel listModel = getModel();
    
    if (listModel != null)

    {
      if (p_position < 0 || p_position >= listModel.getSize())
        throw new IndexOutOfBoundsException();

      JCheckBox checkbox = (JCheckBox)listModel.getElementAt(p_position);

      if (checkbox != null)
        return checkbox.isSelected();
    }
    
    return false;
  }
  
  /**
   * The method returns the number of rows/checkboxes in this CHECKBOXLIST.
   */
  public int getRowCount()
  {
    ListModel listModel = getModel();
    return listModel == null ? 0 : listModel.getSize();
  }

  /**
   * The method returns the number of checked checkbox's in this CHECKBOXLIST.
   */
  public int getCheckedCount()
  {
    int result = 0;
    ListModel listModel = getModel();
    
    if (listModel != null)

    {
      int modelSize = listModel.getSize();

      for (int i = 0; i < modelSize; i++)

      {
        JCheckBox checkbox = (JCheckBox)listModel.getElementAt(i);

        if (checkbox != null && checkbox.isSelected())
          result++;
      }
    }

    return result;    
  }
}
