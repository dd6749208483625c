/*
 * Lays out a container as a nine-region border: four single corner slots, one center slot, and
 * four edge regions that each hold any number of components stacked in order. Components arrive
 * through addLayoutComponent with a string constraint and stay in the fields until
 * removeLayoutComponent drops them, and those same fields feed both size calculations and
 * layoutContainer. The preferred and minimum sizes pick one of three arrangements, depending on
 * whether the side strips fit inside the corner columns or the top and bottom strips fit inside
 * the corner rows. layoutContainer places the corners at their preferred sizes, then the edge
 * stacks, then the center in the space left between them, and the reverse flags change only the
 * order in which each edge stack is placed.
 */
package onyx.framework.controls.layout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class CornerBorderLayout implements LayoutManager2
  {
    //declared fields
    public static final String NORTH = "North";
    /**
     * These strings, with NORTH above, are the only constraints addLayoutComponent accepts besides
     * null, which it treats as CENTER; any other string is rejected there.
     */
    public static final String SOUTH = "South";
    public static final String WEST = "West";
    public static final String EAST = "East";
    public static final String CENTER = "Center";
    /**
     * Each corner constraint names a single slot, so adding a second component under the same
     * corner replaces the slot's reference instead of stacking.
     */
    public static final String NW = "NorthWest";
    public static final String NE = "NorthEast";
    public static final String SW = "SouthWest";
    public static final String SE = "SouthEast";
    //data fields
    private ArrayList<Component> northComponents;
    /**
     * Edge lists keep insertion order, which layoutContainer uses as the stacking order; North and
     * South stack top to bottom, West and East side by side. They are created in the constructor
     * and never reassigned.
     */
    private ArrayList<Component> southComponents;
    private ArrayList<Component> westComponents;
    private ArrayList<Component> eastComponents;
    /**
     * Single-slot regions; null means the slot is empty and contributes a zero size to every
     * measurement and placement.
     */
    private Component centerComponent = null;
    private Component nwComponent = null;
    private Component neComponent = null;
    private Component swComponent = null;
    private Component seComponent = null;
    /**
     * Flipped by setReverseLayout and read only in layoutContainer; the size methods ignore them
     * because order changes neither a sum nor a maximum.
     */
    private boolean reverseNorth = false;
    private boolean reverseSouth = false;
    private boolean reverseWest = false;
    private boolean reverseEast = false;
    //data fields
    private int hgap;
    /**
     * Both gaps are added after each corner's size and after each edge member, so they act as
     * spacing between neighbouring pieces; they are fixed at construction.
     */
    private int vgap;

    /**
     * Creates a border layout manager with no padding between components.
     */
    public CornerBorderLayout()
      {
        // Zero gaps make neighbouring pieces touch edge to edge.
        this(0,0);
      }

    /**
     * Creates a border layout manager with the specified padding between components.
     * @param hgap the number of pixels to pad horizontally.
     * @param vgap the number of pixels to pad vertically.
     */
    public CornerBorderLayout(int hgap, int vgap)
      {
        this.hgap = hgap;
        this.vgap = vgap;

        // The four edge lists start empty, while the single slots rely on their null initializers.
        northComponents = new ArrayList<>();
        southComponents = new ArrayList<>();
        westComponents = new ArrayList<>();
        eastComponents = new ArrayList<>();
      }

    /**
     * Toggles the reversed layout direction for the specified 'NORTH', 'SOUTH' (horizontally), 'EAST', or 'WEST' (vertically).
     */
    public void setReverseLayout(Object constraint)
      {
        if(constraint == null || !(constraint instanceof String))
          {
            throw new IllegalArgumentException("constraint must be a string");
          }

        // The flag is flipped rather than set, so calling this twice for the same edge restores
        // the default order.
        if(constraint.equals(NORTH))
          {
            reverseNorth = reverseNorth ? false : true;
          }
        else if(constraint.equals(SOUTH))
          {
            reverseSouth = reverseSouth ? false : true;
          }
        else if(constraint.equals(EAST))
          {
            reverseEast = reverseEast ? false : true;
          }
        else if(constraint.equals(WEST))
          {
            reverseWest = reverseWest ? false : true;
          }
        else
          {
            // CENTER and the four corner names end up here too, since a single slot has no order
            // to reverse.
            throw new IllegalArgumentException("invalid or unknown constraint: " + constraint);
          }
      }
    /**
     * Container.add passes its constraint object here for a LayoutManager2, and a plain add passes
     * null, which falls through to CENTER. Single slots keep only the latest component, while edge
     * constraints append, so repeated adds grow the stack. The lock taken is the tree lock of the
     * component being added.
     */
    @Override
    public void addLayoutComponent(Component component, Object constraint)
      {
        synchronized(component.getTreeLock())
          {
            if(constraint != null && !(constraint instanceof String))
              {
                throw new IllegalArgumentException("cannot add to layout: constraint must be a string (or null)");
              }

            // Null is tested first, so every equals call below runs on a String; the comparisons
            // are case-sensitive.
            if(constraint == null || constraint.equals(CENTER))
              {
                centerComponent = component;
              }
            else if(constraint.equals(NW))
              {
                nwComponent = component;
              }
            else if(constraint.equals(NE))
              {
                neComponent = component;
              }
            else if(constraint.equals(SW))
              {
                swComponent = component;
              }
            else if(constraint.equals(SE))
              {
                seComponent = component;
              }
            else if(constraint.equals(NORTH))
              {
                // Appending puts the new member after the existing ones, which makes it the lowest
                // of the North stack in the default order.
                northComponents.add(component);
              }
            else if(constraint.equals(SOUTH))
              {
                southComponents.add(component);
              }
            else if(constraint.equals(WEST))
              {
                westComponents.add(component);
              }
            else if(constraint.equals(EAST))
              {
                eastComponents.add(component);
              }
            else
              {
                throw new IllegalArgumentException("cannot add to layout: unknown constraint: " + constraint);
              }
          }
      }
    /**
     * For a LayoutManager2 the standard Container.add path calls the constraint-object form above,
     * so this form is left doing nothing.
     */
    @Override
    @Deprecated
    public void addLayoutComponent(String name, Component component)
      {
        //deprecated in LayoutManager interface -- this implementation is empty
      }
    /**
     * Searches the edge lists first, then the corners, then the center, and stops at the first
     * match, so a component tracked in two places loses only its first entry. A component the
     * layout never tracked is ignored without error.
     */
    @Override
    public void removeLayoutComponent(Component component)
      {
        synchronized(component.getTreeLock())
          {
            if(northComponents.contains(component))
              {
                // List removal matches by equals and drops only the first occurrence, while the
                // single slots below are matched by identity.
                northComponents.remove(component);
              }
            else if(southComponents.contains(component))
              {
                southComponents.remove(component);
              }
            else if(westComponents.contains(component))
              {
                westComponents.remove(component);
              }
            else if(eastComponents.contains(component))
              {
                eastComponents.remove(component);
              }
            else if(nwComponent == component)
              {
                nwComponent = null;
              }
            else if(neComponent == component)
              {
                neComponent = null;
              }
            else if(swComponent == component)
              {
                swComponent = null;
              }
            else if(seComponent == component)
              {
                seComponent = null;
              }
            else if(centerComponent == component)
              {
                centerComponent = null;
              }
          }
      }
    /**
     * Measures every region at its preferred size, combines them in one of three arrangements
     * chosen by how the edge strips compare with the corners, then adds the container insets.
     */
    @Override
    public Dimension preferredLayoutSize(Container container)
      {
        synchronized(container.getTreeLock())
          {
            Dimension size;
            //declare corner components
            Dimension nwSize = new Dimension(0,0);
            // Each corner's measurement includes one hgap and one vgap, reserving the spacing
            // between the corner and its neighbours; an empty corner stays 0 by 0 and adds no gap.
            if(nwComponent != null)
              {
                nwSize = nwComponent.getPreferredSize();
                nwSize.width += hgap; nwSize.height += vgap;
              }

            Dimension neSize = new Dimension(0,0);
            if(neComponent != null)
              {
                neSize = neComponent.getPreferredSize();
                neSize.width += hgap; neSize.height += vgap;
              }
            Dimension swSize = new Dimension(0,0);
            if(swComponent != null)
              {
                swSize = swComponent.getPreferredSize();
                swSize.width += hgap; swSize.height += vgap;
              }
            Dimension seSize = new Dimension(0,0);
            if(seComponent != null)
              {
                seSize = seComponent.getPreferredSize();
                seSize.width += hgap; seSize.height += vgap;
              }

            //declare center component
            Dimension centerSize = new Dimension(0,0);
            // The center gets no gap of its own, because the regions around it already carry one.
            if(centerComponent != null)
              centerSize = centerComponent.getPreferredSize();

            //declare north components
            Dimension northSize = new Dimension(0,0);
            // North and South stack vertically: width is the widest member and height sums each
            // member plus a vgap, so three 26-pixel buttons at vgap 5 give 3 * 31 = 93.
            if(northComponents != null)
              {
                for(Component component : northComponents)
                  {
                    Dimension dim = component.getPreferredSize();
                    northSize.width = Math.max(northSize.width, dim.width);
                    northSize.height += dim.height + vgap;
                  }
              }
            //declare south components
            Dimension southSize = new Dimension(0,0);
            if(southComponents != null)
              {
                for(Component component : southComponents)
                  {
                    Dimension dim = component.getPreferredSize();
                    southSize.width = Math.max(southSize.width, dim.width);
                    southSize.height += dim.height + vgap;
                  }
              }
            //declare west components
            Dimension westSize = new Dimension(0,0);
            // West and East sit side by side, so the roles flip: width sums each member plus an
            // hgap and height is the tallest member.
            if(westComponents != null)
              {
                for(Component component : westComponents)
                  {
                    Dimension dim = component.getPreferredSize();
                    westSize.width += dim.width + hgap;
                    westSize.height = Math.max(westSize.height, dim.height);
                  }
              }
            //declare east components
            Dimension eastSize = new Dimension(0,0);
            if(eastComponents != null)
              {
                for(Component component : eastComponents)
                  {
                    Dimension dim = component.getPreferredSize();
                    eastSize.width += dim.width + hgap;
                    eastSize.height = Math.max(eastSize.height, dim.height);
                  }
              }
            //create a size for the whole container
            size = new Dimension(0,0);
            //declare width variables
            int leftWidth = Math.max(nwSize.width,swSize.width);
            // Corner columns take the wider of their two corners and corner rows the taller; these
            // corner-only sizes are what the edge strips are tested against.
            int rightWidth = Math.max(neSize.width,seSize.width);
            //declare height variables
            int topHeight = Math.max(nwSize.height,neSize.height);
            int bottomHeight = Math.max(swSize.height,seSize.height);
            //time to combine...
            if(westSize.width <= leftWidth && eastSize.width <= rightWidth)
              {
                //horizontal strip mode doesn't stretch beyond corners horizontally so we'll coallesce into horizontal strips
                //width calculation:
                int horizontalStripWidth = Math.max(Math.max(northSize.width, centerSize.width), southSize.width);
                //columns are left corners, center, and right corners:
                size.width += leftWidth + horizontalStripWidth + rightWidth;
                //height calculation:
                int leftHeight = nwSize.height + swSize.height;
                // Horizontal strip mode, chosen when West and East both fit inside the corner
                // columns: corners stack down each side, North, center and South stack down the
                // middle, and height is the tallest of the three stacks. With 155 by 55 corners
                // (150 by 50 plus gap 5), a 25-pixel North stack and a 200 by 100 center, width is
                // 155 + 200 + 155 = 510 and height is max(110, 125, 110) = 125.
                int horizontalStripHeight = northSize.height + centerSize.height + southSize.height;
                int rightHeight = neSize.height + seSize.height;
                //rows are left side, horizontal strip, and right side:
                size.height += Math.max(Math.max(leftHeight, horizontalStripHeight), rightHeight);
              }
            else if(northSize.height <= topHeight && southSize.height <= bottomHeight)
              {
                //vertical strip mode doesn't stretch beyond corners vertically so we'll coallesce into vertical strips
                //height calculation:
                int verticalStripHeight = Math.max(Math.max(westSize.height, centerSize.height), eastSize.height);
                //rows are top corners, center, and bottom corners:
                size.height += topHeight + verticalStripHeight + bottomHeight;
                //width calculation:
                int topWidth = nwSize.width + neSize.width;
                // Vertical strip mode, reached when at least one side strip is wider than its
                // corner column but North and South fit inside the corner rows: corners sit along
                // the top and bottom, West, center and East run across the middle, and width is
                // the widest of the three rows.
                int verticalStripWidth = westSize.width + centerSize.width + eastSize.width;
                int bottomWidth = swSize.width + seSize.width;
                //columns are top, vertical strip, and bottom:
                size.width += Math.max(Math.max(topWidth, verticalStripWidth), bottomWidth);
              }
            else
              {
                //set width (columns)
                leftWidth = Math.max(leftWidth, westSize.width);
                // Grid mode, when both tests fail: each of the three columns and three rows takes
                // the largest piece it holds, so a wide West strip widens the whole left column
                // and a tall North stack heightens the whole top row.
                int horizontalStripWidth = Math.max(Math.max(northSize.width, centerSize.width), southSize.width);
                rightWidth = Math.max(rightWidth, eastSize.width);
                //all columns:
                size.width += leftWidth + horizontalStripWidth + rightWidth;
                //set height (rows)
                topHeight = Math.max(topHeight,northSize.height);
                int verticalStripHeight = Math.max(Math.max(westSize.height, centerSize.height), eastSize.height);
                bottomHeight = Math.max(bottomHeight,southSize.height);
                //all rows:
                size.height += topHeight + verticalStripHeight + bottomHeight;
              }
            // Insets are added after whichever mode ran, so the result covers the container's
            // border as well as its content.
            Insets containerInsets = container.getInsets();
            size.width += containerInsets.left + containerInsets.right;
            size.height += containerInsets.top + containerInsets.bottom;

            return size;
          }
      }
    /**
     * Repeats the preferred-size calculation step for step using each component's minimum size, so
     * any change to the mode tests or sums there needs the same change here to keep the two
     * results consistent.
     */
    @Override
    public Dimension minimumLayoutSize(Container container)
      {
        synchronized(container.getTreeLock())
          {
            Dimension size;
            //declare corner components
            Dimension nwSize = new Dimension(0,0);
            if(nwComponent != null)
              {
                nwSize = nwComponent.getMinimumSize();
                nwSize.width += hgap; nwSize.height += vgap;
              }
            Dimension neSize = new Dimension(0,0);
            if(neComponent != null)
              {
                neSize = neComponent.getMinimumSize();
                neSize.width += hgap; neSize.height += vgap;
              }
            Dimension swSize = new Dimension(0,0);
            if(swComponent != null)
              {
                swSize = swComponent.getMinimumSize();
                swSize.width += hgap; swSize.height += vgap;
              }
            Dimension seSize = new Dimension(0,0);
            if(seComponent != null)
              {
                seSize = seComponent.getMinimumSize();
                seSize.width += hgap; seSize.height += vgap;
              }
            //declare center component
            Dimension centerSize = new Dimension(0,0);
            if(centerComponent != null)
              {
                centerSize = centerComponent.getMinimumSize();
              }
            //declare north components
            Dimension northSize = new Dimension(0,0);
            // Edge stacks are summed and maximised exactly as in the preferred calculation, only
            // from minimum sizes.
            if(northComponents != null)
              {
                for(Component component : northComponents)
                  {
                    Dimension dim = component.getMinimumSize();
                    northSize.width = Math.max(northSize.width, dim.width);
                    northSize.height += dim.height + vgap;
                  }
              }
            //declare south components
            Dimension southSize = new Dimension(0,0);
            if(southComponents != null)
              {
                for(Component component : southComponents)
                  {
                    Dimension dim = component.getMinimumSize();
                    southSize.width = Math.max(southSize.width, dim.width);
                    southSize.height += dim.height + vgap;
                  }
              }
            //declare west components
            Dimension westSize = new Dimension(0,0);
            if(westComponents != null)
              {
                for(Component component : westComponents)
                  {
                    Dimension dim = component.getMinimumSize();
                    westSize.width += dim.width + hgap;
                    westSize.height = Math.max(westSize.height, dim.height);
                  }
              }
            //declare east components
            Dimension eastSize = new Dimension(0,0);
            if(eastComponents != null)
              {
                for(Component component : eastComponents)
                  {
                    Dimension dim = component.getMinimumSize();
                    eastSize.width += dim.width + hgap;
                    eastSize.height = Math.max(eastSize.height, dim.height);
                  }
              }
            //create a size for the whole container
            size = new Dimension(0,0);
            //declare width variables
            int leftWidth = Math.max(nwSize.width,swSize.width);
            int rightWidth = Math.max(neSize.width,seSize.width);
            //declare height variables
            int topHeight = Math.max(nwSize.height,neSize.height);
            int bottomHeight = Math.max(swSize.height,seSize.height);
            //time to combine...
            if(westSize.width <= leftWidth && eastSize.width <= rightWidth)
              {
                //horizontal strip mode doesn't stretch beyond corners horizontally so we'll coallesce into horizontal strips
                //width calculation:
                int horizontalStripWidth = Math.max(Math.max(northSize.width, centerSize.width), southSize.width);
                //columns are left corners, center, and right corners:
                size.width += leftWidth + horizontalStripWidth + rightWidth;
                //height calculation:
                int leftHeight = nwSize.height + swSize.height;
                int horizontalStripHeight = northSize.height + centerSize.height + southSize.height;
                int rightHeight = neSize.height + seSize.height;
                //rows are left side, horizontal strip, and right side:
                size.height += Math.max(Math.max(leftHeight, horizontalStripHeight), rightHeight);
              }
            else if(northSize.height <= topHeight && southSize.height <= bottomHeight)
              {
                //vertical strip mode doesn't stretch beyond corners vertically so we'll coallesce into vertical strips
                //height calculation:
                int verticalStripHeight = Math.max(Math.max(westSize.height, centerSize.height), eastSize.height);
                //rows are top corners, center, and bottom corners:
                size.height += topHeight + verticalStripHeight + bottomHeight;
                //width calculation:
                int topWidth = nwSize.width + neSize.width;
                int verticalStripWidth = westSize.width + centerSize.width + eastSize.width;
                int bottomWidth = swSize.width + seSize.width;
                //columns are top, vertical strip, and bottom:
                size.width += Math.max(Math.max(topWidth, verticalStripWidth), bottomWidth);
              }
            else
              {
                //set width (columns)
                leftWidth = Math.max(leftWidth, westSize.width);
                int horizontalStripWidth = Math.max(Math.max(northSize.width, centerSize.width), southSize.width);
                rightWidth = Math.max(rightWidth, eastSize.width);
                //all columns:
                size.width += leftWidth + horizontalStripWidth + rightWidth;
                //set height (rows)
                topHeight = Math.max(topHeight,northSize.height);
                int verticalStripHeight = Math.max(Math.max(westSize.height, centerSize.height), eastSize.height);
                bottomHeight = Math.max(bottomHeight,southSize.height);
                //all rows:
                size.height += topHeight + verticalStripHeight + bottomHeight;
              }
            // As in the preferred calculation, insets are added once after the mode sums.
            Insets containerInsets = container.getInsets();
            size.width += containerInsets.left + containerInsets.right;
            size.height += containerInsets.top + containerInsets.bottom;

            return size;
          }
      }
    /**
     * Reports no upper bound, so a parent that honours maximum sizes may stretch the container as
     * far as it likes.
     */
    @Override
    public Dimension maximumLayoutSize(Container container)
      {
        return new Dimension(Integer.MAX_VALUE,Integer.MAX_VALUE);
      }
    /**
     * Places components in passes that depend on each other: corners first, then West and East are
     * measured to fix the side columns, North and South are placed in the band between them, West
     * and East in the band between the rows, and the center last. Each edge member keeps its
     * preferred size along its stacking direction and is stretched across its band in the other
     * direction.
     */
    @Override
    public void layoutContainer(Container container)
      {
        synchronized(container.getTreeLock())
          {
            //initalize container-dimension variables
            Insets containerInsets = container.getInsets();
            // The usable area is the container size minus insets, and every placement below is
            // measured from minX, maxX, minY and maxY.
            int minX = containerInsets.left;
            int maxX = container.getWidth() - containerInsets.right;
            int minY = containerInsets.top;
            int maxY = container.getHeight() - containerInsets.bottom;
            //initialize width/height variables
            int width = maxX - minX;
            int height = maxY - minY;
            //declare corner components
            Dimension nwSize = new Dimension(0,0);
            // Corners are pinned to their corner of the inset area at exact preferred size, and
            // only afterwards is the gap added to the measured size, so the gap pushes the
            // neighbouring bands away without enlarging the corner. In a 640 by 480 area a 150 by
            // 50 NE corner lands at x = 640 - 150 = 490, y = 0.
            if(nwComponent != null)
              {
                nwSize = nwComponent.getPreferredSize();
                nwComponent.setBounds(minX,minY,nwSize.width,nwSize.height);
                nwSize.width += hgap; nwSize.height += vgap;
              }
            Dimension neSize = new Dimension(0,0);
            if(neComponent != null)
              {
                neSize = neComponent.getPreferredSize();
                neComponent.setBounds(maxX - neSize.width,minY,neSize.width,neSize.height);
                neSize.width += hgap; neSize.height += vgap;
              }
            Dimension swSize = new Dimension(0,0);
            if(swComponent != null)
              {
                swSize = swComponent.getPreferredSize();
                swComponent.setBounds(minX,maxY - swSize.height,swSize.width,swSize.height);
                swSize.width += hgap; swSize.height += vgap;
              }
            Dimension seSize = new Dimension(0,0);
            if(seComponent != null)
              {
                seSize = seComponent.getPreferredSize();
                seComponent.setBounds(maxX - seSize.width,maxY - seSize.height,seSize.width,seSize.height);
                seSize.width += hgap; seSize.height += vgap;
              }

            //declare west components
            Dimension westSize = new Dimension(0,0);
            // West and East are measured before North and South are placed because the side column
            // widths decide where the top and bottom bands start and end.
            if(westComponents != null)
              {
                for(Component component : westComponents)
                  {
                    Dimension dim = component.getPreferredSize();
                    westSize.width += dim.width + hgap;
                    westSize.height = Math.max(westSize.height, dim.height);
                  }
              }
            //declare east components
            Dimension eastSize = new Dimension(0,0);
            if(eastComponents != null)
              {
                for(Component component : eastComponents)
                  {
                    Dimension dim = component.getPreferredSize();
                    eastSize.width += dim.width + hgap;
                    eastSize.height = Math.max(eastSize.height, dim.height);
                  }
              }
            //side columns are as wide as the wider of their corners and side strip
            int leftColumnWidth = Math.max(Math.max(nwSize.width, swSize.width), westSize.width);
            // Each side column is the widest of its two corners and its edge strip, gaps included;
            // with 155-wide corners and two 100-wide West buttons at hgap 5, the left column is
            // max(155, 155, 210) = 210.
            int rightColumnWidth = Math.max(Math.max(neSize.width, seSize.width), eastSize.width);
            //calculate horizontal space between the side columns
            int availableWidth = width - leftColumnWidth - rightColumnWidth;
            // stripX and stripWidth bound the band between the side columns used by North, South
            // and, unless a mode below changes them, the center. For a 640-wide area with 155-wide
            // columns on both sides, stripX = 155 and stripWidth = 640 - 155 - 155 = 330.
            int stripX = minX + leftColumnWidth;
            int stripWidth = maxX - rightColumnWidth - stripX;
            //declare north components
            Dimension northSize = new Dimension(0,0);
            if(northComponents.size() > 0)
              {
                // The members are copied before any reversal so the stored insertion order stays
                // intact for later layouts and measurements.
                ArrayList<Component> list = new ArrayList<>(northComponents);
                if(reverseNorth)
                  Collections.reverse(list);
                for(Component comp : list)
                  {
                    Dimension dim = comp.getPreferredSize();
                    comp.setSize(availableWidth,dim.height);
                    // Each North member starts below the previous one plus a vgap, with
                    // northSize.height holding the running offset: heights 26 and 26 at vgap 5 put
                    // them at minY and minY + 31.
                    comp.setBounds(stripX,minY + northSize.height,stripWidth,dim.height);
                    northSize.width = Math.max(northSize.width, dim.width);
                    northSize.height += dim.height + vgap;
                  }
              }
            //declare south components (stacked upwards from the bottom edge)
            Dimension southSize = new Dimension(0,0);
            if(southComponents.size() > 0)
              {
                ArrayList<Component> list = new ArrayList<>(southComponents);
                // South is placed from the bottom edge upward, so the list is reversed by default,
                // which keeps the first-added member on top; with reverseSouth set the first-added
                // member sits against the bottom edge instead.
                if(!reverseSouth)
                  Collections.reverse(list);
                int bottomY = maxY;
                for(Component comp : list)
                  {
                    Dimension dim = comp.getPreferredSize();
                    comp.setSize(availableWidth,dim.height);
                    // compTop is this member's top edge and the next member ends a vgap above it;
                    // with maxY 480, heights 26 and vgap 5, the tops fall at 454 and 423.
                    int compTop = bottomY - dim.height;
                    comp.setBounds(stripX, compTop, stripWidth, dim.height);
                    bottomY = compTop - vgap;
                    southSize.width = Math.max(southSize.width,dim.width);
                    southSize.height += dim.height + vgap;
                  }
              }
            //top and bottom rows are as tall as the taller of their corners and strip
            int topRowHeight = Math.max(Math.max(nwSize.height,neSize.height),northSize.height);
            // Top and bottom rows take the tallest of their corners and edge stack, which fixes
            // the vertical band for West, East and the center's default area.
            int bottomRowHeight = Math.max(Math.max(swSize.height,seSize.height),southSize.height);
            //calculate vertical space between the top and bottom rows
            int availableHeight = height - topRowHeight - bottomRowHeight;
            // With 55-high corners and a 93-pixel North stack, stripY = minY + 93, and the band
            // ends bottomRowHeight above maxY.
            int stripY = minY + topRowHeight;
            int stripHeight = maxY - bottomRowHeight - stripY;
            //declare west components
            if(westComponents.size() > 0)
              {
                ArrayList<Component> list = new ArrayList<>(westComponents);
                if(reverseWest)
                  Collections.reverse(list);
                // West members run rightward from the left inset edge, each spanning the full
                // vertical band; the first added is leftmost unless reverseWest is set.
                int xLine = minX;
                for(Component comp : list)
                  {
                    Dimension dim = comp.getPreferredSize();
                    comp.setSize(dim.width,availableHeight);
                    comp.setBounds(xLine,stripY,dim.width,stripHeight);
                    xLine += dim.width + hgap;
                  }
              }
            //declare east components
            if(eastComponents.size() > 0)
              {
                ArrayList<Component> list = new ArrayList<>(eastComponents);
                // East mirrors West from the right edge, so it too is reversed by default to keep
                // the first-added member leftmost; reverseEast puts the first-added member against
                // the right edge.
                if(!reverseEast)
                  Collections.reverse(list);
                int xLine = maxX;
                for(Component comp : list)
                  {
                    Dimension dim = comp.getPreferredSize();
                    comp.setSize(dim.width,availableHeight);
                    // The width is subtracted before placing, so xLine becomes this member's left
                    // edge, and subtracting hgap afterwards leaves the space before the next one;
                    // with maxX 640 and two 100-wide members at hgap 5 they land at x = 540 and
                    // 435.
                    xLine -= dim.width;
                    comp.setBounds(xLine,stripY,dim.width,stripHeight);
                    xLine -= hgap;
                  }
              }
            //declare center component
            if(centerComponent != null)
              {
                //declare width variables
                int leftWidth = Math.max(nwSize.width,swSize.width);
                // These repeat the corner-only column and row sizes from the size methods so the
                // center can pick its mode the same way.
                int rightWidth = Math.max(neSize.width,seSize.width);
                //declare height variables
                int topHeight = Math.max(nwSize.height,neSize.height);
                int bottomHeight = Math.max(swSize.height,seSize.height);
                //check for horizontal strip mode
                if(westSize.width < leftWidth && eastSize.width < rightWidth)
                  {
                    //horizontal strip mode: set top and bottom minimum
                    stripY = minY + northSize.height;
                    // Horizontal strip mode: the center's top and bottom follow the North and
                    // South stacks rather than the taller corner rows, while stripX and stripWidth
                    // keep their side-column values. With a 31-pixel North stack, no South stack
                    // and a 480-high area, the center gets y = 31 and height 449. The test is
                    // strict, so a side strip exactly as wide as its corner column does not pick
                    // this mode.
                    stripHeight = maxY - southSize.height - stripY;
                  }
                else if(northSize.height < topHeight && southSize.height < bottomHeight)
                  {
                    //vertical strip mode: set left and right minimum
                    stripX = minX + westSize.width;
                    // Vertical strip mode: the center's sides follow the West and East stacks
                    // rather than the wider side columns, while the vertical band from the rows
                    // stays.
                    stripWidth = maxX - eastSize.width - stripX;
                  }
                //otherwise the center fills the space between the side columns and rows
                centerComponent.setSize(stripWidth, stripHeight);
                // When neither mode applies, the center keeps the band bounded by both side
                // columns and both rows.
                centerComponent.setBounds(stripX, stripY, stripWidth, stripHeight);
              }
          }
      }
    /**
     * Both alignment methods report centered, for parents that align this container by its
     * layout's alignment.
     */
    @Override
    public float getLayoutAlignmentX(Container target)
      {
        return 0.5f;
      }

    @Override
    public float getLayoutAlignmentY(Container target)
      {
        return 0.5f;
      }
    /**
     * Nothing is cached between calls; every size and placement is recomputed from the current
     * fields, so there is nothing to clear here.
     */
    @Override
    public void invalidateLayout(Container target)
      {
        //empty implementation...
      }
    /**
     * Builds a demo frame: three North buttons, two South buttons with South reversed, two buttons
     * each for West and East, a center button and four 150 by 50 corner panels, all at 5-pixel
     * gaps.
     */
    public static void main(String[] args)
      {
        // create a test frame
        JFrame frame = new JFrame();
        frame.setTitle("Border Layout Test");
        frame.setSize(new Dimension(640,480));
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JPanel panel = new JPanel();
        CornerBorderLayout layout = new CornerBorderLayout(5,5);
        panel.setLayout(layout);
        panel.add(new JButton("Top Button 1"), NORTH);
        panel.add(new JButton("Top Button 2"), NORTH);
        panel.add(new JButton("Top Button 3"), NORTH);
        panel.add(new JButton("Bottom Button 1"), SOUTH);
        panel.add(new JButton("Bottom Button 2"), SOUTH);
        // The flag is read only in layoutContainer, so setting it after the South buttons were
        // added still takes effect, and a second call would flip it back.
        layout.setReverseLayout(SOUTH);
        panel.add(new JButton("Left Button 1"), WEST);
        panel.add(new JButton("Left Button 2"), WEST);
        panel.add(new JButton("Right Button 1"), EAST);
        panel.add(new JButton("Right Button 2"), EAST);
        JButton centerButton = new JButton("Center");
        panel.add(centerButton, CENTER);

        Dimension wideDim = new Dimension(250,130);
        Dimension smallDim = new Dimension(150,50);
        // All four nest flags are false, so the branches below leave the corner dimensions at 150
        // by 50 and the center button reads "center all".
        boolean nestNorth = false;
        boolean nestSouth = false;
        boolean nestEast = false;
        boolean nestWest = false;
        if(nestNorth && nestSouth)
          centerButton.setText("nest N & S");
        else if(nestEast && nestWest)
          centerButton.setText("nest E & W");
        else
          centerButton.setText("center all");

        JPanel northWest = new JPanel();
        // primaryDim and the other three corner dimensions all refer to the same smallDim object,
        // so a width or height change through any of them shows in every corner that uses it.
        Dimension primaryDim = smallDim;
        if(nestSouth)
          primaryDim.width = wideDim.width;
        if(nestEast)
          primaryDim.height = wideDim.height;
        northWest.setPreferredSize(primaryDim);
        northWest.setBackground(Color.BLUE);
        panel.add(northWest, NW);

        JPanel northEast = new JPanel();
        Dimension secondaryDim = smallDim;
        if(nestNorth)
          secondaryDim.width = wideDim.width;
        if(nestEast)
          secondaryDim.height = wideDim.height;

        northEast.setPreferredSize(secondaryDim);
        northEast.setBackground(Color.BLUE);
        northEast.add(new JButton("Top Right"));
        panel.add(northEast, NE);

        JPanel southWest = new JPanel();
        Dimension tertiaryDim = smallDim;
        if(nestSouth)
          tertiaryDim.width = wideDim.width;
        if(nestWest)
          tertiaryDim.height = wideDim.height;

        southWest.setPreferredSize(tertiaryDim);
        southWest.setBackground(Color.BLUE);
        southWest.add(new JButton("Bottom Left"));
        panel.add(southWest, SW);

        JPanel southEast = new JPanel();
        Dimension quaternaryDim = smallDim;
        if(nestNorth)
          quaternaryDim.width = wideDim.width;
        if(nestWest)
          quaternaryDim.height = wideDim.height;

        southEast.setPreferredSize(quaternaryDim);
        southEast.setBackground(Color.BLUE);
        southEast.add(new JButton("Bottom Right"));
        panel.add(southEast, SE);

        // Showing the frame triggers layout, and the 640 by 480 frame size rather than the
        // preferred size sets the area the layout fills.
        frame.getContentPane().add(panel);
        frame.setVisible(true);
      }
  }
