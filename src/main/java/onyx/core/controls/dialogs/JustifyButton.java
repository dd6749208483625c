/*
 * Builds a four-by-four grid of toggle buttons and hands it to the drop toggle table with the
 * default selection. Each button pairs a vertical justify with a horizontal one: top, center,
 * bottom and full give rows 0 to 3, and left, center, right and full give columns 0 to 3. The
 * static builder has to run first, because the superclass constructor needs the buttons. The
 * constructor then turns off whole rows or columns according to which axes the caller allows. Each
 * button holds its Justification as its value, plus an on icon, an off icon and a tooltip made of
 * localized words.
 */
package onyx.core.controls.dialogs;

import java.util.Collection;
import java.util.LinkedList;

import javax.swing.ImageIcon;

import onyx.framework.controls.DropToggleTable;
import onyx.framework.controls.ToggleTableButton;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Justification;
import onyx.framework.utils.Justification.Justify;

/**
 * The tooltip words, such as "justification", "top" and "full", are looked up under this resource
 * key with this class. They must exist there for the tooltips to read correctly.
 */
@LanguageResourceKey("framework/controls/fonts")
public class JustifyButton extends DropToggleTable
{
   /**
    * Creates a justify table.
    * 
    * @param horizontal <code>true</code> to enable selections for the horizontal justify,
    * <code>false</code> otherwise
    * @param vertical <code>true</code> to enable selections for the vertical justify,
    * <code>false</code> otherwise
    * @param defaultSelection the justify to select by default
    */
   public JustifyButton(boolean horizontal, boolean vertical, Justification defaultSelection)
   {
      // The button list comes from a static method because no instance method may run before the
      // superclass constructor returns. The default selection is passed through unchanged, and the
      // enabling below happens only after the table has been set up.
      super(getAllJustifyButtons(), defaultSelection);
      // Rows and columns follow the order top, center, bottom, full and left, center, right, full.
      // If both axes are allowed, none of the branches run and all sixteen cells stay enabled.
      if (!horizontal && !vertical)
      {
         // With neither axis selectable, the only item left is the TOP/LEFT cell at row 0, column
         // 0.
         setOnlyEnabledItem(new Justification(Justify.TOP, Justify.LEFT));
      }
      else if (!horizontal)
      {
         // Columns 1 to 3 are center, right and full. Turning them off leaves column 0, so the
         // caller still picks top, center, bottom or full, always paired with left. The branch for
         // a missing vertical axis works the same way: it turns off rows 1 to 3 and leaves only
         // the top row.
         setEnabledCol(1, false); //Enable only the left col
         setEnabledCol(2, false);
         setEnabledCol(3, false);
      }
      else if (!vertical)
      {
         // Enable only the top row
         setEnabledRow(1, false);
         setEnabledRow(2, false);
         setEnabledRow(3, false);
      }
   }

   /**
    * Gets the collection of all of the justify buttons
    */
   private static Collection<ToggleTableButton> getAllJustifyButtons()
   {
      // A LinkedList keeps the buttons in the order added, row by row from top-left to full-full.
      // Each button also states its own row and column.
      Collection<ToggleTableButton> allButtons = new LinkedList<ToggleTableButton>();
      
      // Every cell follows the same pattern. The on and off icons are named
      // justify_<vertical>_<horizontal>. The Justification takes the vertical part first and the
      // horizontal part second, and these pick the row and the column in that order.
      ImageIcon topLeftOnIcon = getImageIcon("images/justify_top_left_on.png");
      ImageIcon topLeftOffIcon = getImageIcon("images/justify_top_left_off.png");
      ToggleTableButton topLeft = new ToggleTableButton(
         new Justification(Justify.TOP, Justify.LEFT), topLeftOnIcon, topLeftOffIcon, 0, 0);
      // The tooltip is the localized word for justification, then the vertical word, then the
      // horizontal word, joined by single spaces. For this cell that is the words for
      // justification, top and left.
      topLeft.setToolTipText(getString("justification") + " " + getString("top") + " " + getString("left"));
      allButtons.add(topLeft);

      ImageIcon topCenterOnIcon = getImageIcon("images/justify_top_center_on.png");
      ImageIcon topCenterOffIcon = getImageIcon("images/justify_top_center_off.png");
      ToggleTableButton topCenter = new ToggleTableButton(
         new Justification(Justify.TOP, Justify.CENTER), topCenterOnIcon, topCenterOffIcon, 0, 1);
      topCenter.setToolTipText(getString("justification") + " " + getString("top") + " " + getString("center"));
      allButtons.add(topCenter);

      ImageIcon topRightOnIcon = getImageIcon("images/justify_top_right_on.png");
      ImageIcon topRightOffIcon = getImageIcon("images/justify_top_right_off.png");
      ToggleTableButton topRight = new ToggleTableButton(
         new Justification(Justify.TOP, Justify.RIGHT), topRightOnIcon, topRightOffIcon, 0, 2);
      topRight.setToolTipText(getString("justification") + " " + getString("top") + " " + getString("right"));
      allButtons.add(topRight);

      ImageIcon topFullOnIcon = getImageIcon("images/justify_top_full_on.png");
      ImageIcon topFullOffIcon = getImageIcon("images/justify_top_full_off.png");
      ToggleTableButton topFull = new ToggleTableButton(
         new Justification(Justify.TOP, Justify.FULL), topFullOnIcon, topFullOffIcon, 0, 3);
      topFull.setToolTipText(getString("justification") + " " + getString("top") + " " + getString("full"));
      allButtons.add(topFull);

      // Row 1 holds the centered vertical justify, with its columns in the same left, center,
      // right, full order as row 0.
      ImageIcon centerLeftOnIcon = getImageIcon("images/justify_center_left_on.png");
      ImageIcon centerLeftOffIcon = getImageIcon("images/justify_center_left_off.png");
      ToggleTableButton centerLeft = new ToggleTableButton(
         new Justification(Justify.CENTER, Justify.LEFT), centerLeftOnIcon, centerLeftOffIcon, 1, 0);
      centerLeft.setToolTipText(getString("justification") + " " + getString("center") + " " + getString("left"));
      allButtons.add(centerLeft);

      ImageIcon centerCenterOnIcon = getImageIcon("images/justify_center_center_on.png");
      ImageIcon centerCenterOffIcon = getImageIcon("images/justify_center_center_off.png");
      ToggleTableButton centerCenter = new ToggleTableButton(
         new Justification(Justify.CENTER, Justify.CENTER), centerCenterOnIcon, centerCenterOffIcon, 1, 1);
      // The center-center tooltip uses the word for center twice, once for each axis.
      centerCenter.setToolTipText(getString("justification") + " " + getString("center") + " " + getString("center"));
      allButtons.add(centerCenter);

      ImageIcon centerRightOnIcon = getImageIcon("images/justify_center_right_on.png");
      ImageIcon centerRightOffIcon = getImageIcon("images/justify_center_right_off.png");
      ToggleTableButton centerRight = new ToggleTableButton(
         new Justification(Justify.CENTER, Justify.RIGHT), centerRightOnIcon, centerRightOffIcon, 1, 2);
      centerRight.setToolTipText(getString("justification") + " " + getString("center") + " " + getString("right"));
      allButtons.add(centerRight);
      
      ImageIcon centerFullOnIcon = getImageIcon("images/justify_center_full_on.png");
      ImageIcon centerFullOffIcon = getImageIcon("images/justify_center_full_off.png");
      ToggleTableButton centerFull = new ToggleTableButton(
         new Justification(Justify.CENTER, Justify.FULL), centerFullOnIcon, centerFullOffIcon, 1, 3);
      centerFull.setToolTipText(getString("justification") + " " + getString("center") + " " + getString("full"));
      allButtons.add(centerFull);

      // Row 2 holds bottom justification, again in left, center, right, full column order.
      ImageIcon bottomLeftOnIcon = getImageIcon("images/justify_bottom_left_on.png");
      ImageIcon bottomLeftOffIcon = getImageIcon("images/justify_bottom_left_off.png");
      ToggleTableButton bottomLeft = new ToggleTableButton(
         new Justification(Justify.BOTTOM, Justify.LEFT), bottomLeftOnIcon, bottomLeftOffIcon, 2, 0);
      bottomLeft.setToolTipText(getString("justification") + " " + getString("bottom") + " " + getString("left"));
      allButtons.add(bottomLeft);

      ImageIcon bottomCenterOnIcon = getImageIcon("images/justify_bottom_center_on.png");
      ImageIcon bottomCenterOffIcon = getImageIcon("images/justify_bottom_center_off.png");
      ToggleTableButton bottomCenter = new ToggleTableButton(
         new Justification(Justify.BOTTOM, Justify.CENTER), bottomCenterOnIcon, bottomCenterOffIcon, 2, 1);
      bottomCenter.setToolTipText(getString("justification") + " " + getString("bottom") + " " + getString("center"));
      allButtons.add(bottomCenter);

      ImageIcon bottomRightOnIcon = getImageIcon("images/justify_bottom_right_on.png");
      ImageIcon bottomRightOffIcon = getImageIcon("images/justify_bottom_right_off.png");
      ToggleTableButton bottomRight = new ToggleTableButton(
         new Justification(Justify.BOTTOM, Justify.RIGHT), bottomRightOnIcon, bottomRightOffIcon, 2, 2);
      bottomRight.setToolTipText(getString("justification") + " " + getString("bottom") + " " + getString("right"));
      allButtons.add(bottomRight);

      ImageIcon bottomFullOnIcon = getImageIcon("images/justify_bottom_full_on.png");
      ImageIcon bottomFullOffIcon = getImageIcon("images/justify_bottom_full_off.png");
      ToggleTableButton bottomFull = new ToggleTableButton(
         new Justification(Justify.BOTTOM, Justify.FULL), bottomFullOnIcon, bottomFullOffIcon, 2, 3);
      bottomFull.setToolTipText(getString("justification") + " " + getString("bottom") + " " + getString("full"));
      allButtons.add(bottomFull);

      // Row 3 holds full vertical justification. Together with column 3 it gives the full-full
      // cell at 3,3, the bottom-right corner of the grid.
      ImageIcon fullLeftOnIcon = getImageIcon("images/justify_full_left_on.png");
      ImageIcon fullLeftOffIcon = getImageIcon("images/justify_full_left_off.png");
      ToggleTableButton fullLeft = new ToggleTableButton(
         new Justification(Justify.FULL, Justify.LEFT), fullLeftOnIcon, fullLeftOffIcon, 3, 0);
      fullLeft.setToolTipText(getString("justification") + " " + getString("full") + " " + getString("left"));
      allButtons.add(fullLeft);

      ImageIcon fullCenterOnIcon = getImageIcon("images/justify_full_center_on.png");
      ImageIcon fullCenterOffIcon = getImageIcon("images/justify_full_center_off.png");
      ToggleTableButton fullCenter = new ToggleTableButton(
         new Justification(Justify.FULL, Justify.CENTER), fullCenterOnIcon, fullCenterOffIcon, 3, 1);
      fullCenter.setToolTipText(getString("justification") + " " + getString("full") + " " + getString("center"));
      allButtons.add(fullCenter);

      ImageIcon fullRightOnIcon = getImageIcon("images/justify_full_right_on.png");
      ImageIcon fullRightOffIcon = getImageIcon("images/justify_full_right_off.png");
      ToggleTableButton fullRight = new ToggleTableButton(
         new Justification(Justify.FULL, Justify.RIGHT), fullRightOnIcon, fullRightOffIcon, 3, 2);
      fullRight.setToolTipText(getString("justification") + " " + getString("full") + " " + getString("right"));
      allButtons.add(fullRight);

      ImageIcon fullFullOnIcon = getImageIcon("images/justify_full_full_on.png");
      ImageIcon fullFullOffIcon = getImageIcon("images/justify_full_full_off.png");
      ToggleTableButton fullFull = new ToggleTableButton(
         new Justification(Justify.FULL, Justify.FULL), fullFullOnIcon, fullFullOffIcon, 3, 3);
      fullFull.setToolTipText(getString("justification") + " " + getString("full") + " " + getString("full"));
      allButtons.add(fullFull);

      // Sixteen buttons are returned, one for each position from 0,0 to 3,3.
      return allButtons;
   }

   /** Gets a localized string. */
   private static String getString(String key)
   {
      // Each call asks the resource provider for a string keyed by this class. Every tooltip takes
      // three such lookups, so building the grid makes forty-eight.
      return Factory.getInstance().getString(JustifyButton.class, key);
   }

   /** Gets an image icon from a path. */
   private static ImageIcon getImageIcon(String path)
   {
      // Icon paths are relative and are resolved by ImageUtil with this class as the reference
      // point.
      return ImageUtil.createImageIcon(JustifyButton.class, path);

   }
}
