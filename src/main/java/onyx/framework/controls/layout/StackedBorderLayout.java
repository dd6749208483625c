/*
 * Lays out a container like a border layout, except that each edge can hold a stack of components
 * instead of one. The north stack is placed from the top edge downward and the south stack from
 * the bottom edge upward, each spanning the full inner width. West and east stacks then fill
 * inward from the sides within the band left between north and south. Whatever rectangle remains
 * goes to the single center component. The sub-positions (Left, Center, Right, Top, Bottom) align
 * a component inside its strip instead of stretching it, and per-edge reverse flags flip stacking
 * order. All sizing and placement read shared component lists and gap fields under the AWT tree
 * lock.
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
import javax.swing.border.EmptyBorder;

public class StackedBorderLayout implements LayoutManager2 {
    public static final String NORTH = "North";
    public static final String NORTH_LEFT = "NorthLeft";
    public static final String NORTH_CENTER = "NorthCenter";
    public static final String NORTH_RIGHT = "NorthRight";

    public static final String SOUTH = "South";
    public static final String SOUTH_LEFT = "SouthLeft";
    public static final String SOUTH_CENTER = "SouthCenter";
    public static final String SOUTH_RIGHT = "SouthRight";

    public static final String WEST = "West";
    public static final String WEST_TOP = "WestTop";
    public static final String WEST_CENTER = "WestCenter";
    public static final String WEST_BOTTOM = "WestBottom";

    public static final String EAST = "East";
    public static final String EAST_TOP = "EastTop";
    public static final String EAST_CENTER = "EastCenter";
    public static final String EAST_BOTTOM = "EastBottom";

    public static final String CENTER = "Center";
    public static final String CENTER_NONSTRETCHED = "CenterNonStretched";

    /**
     * Only one center component is kept; adding another center replaces this reference.
     */
    private CompactComponent centerComponent = null;
    private ArrayList<CompactComponent> northComponents;
    private ArrayList<CompactComponent> southComponents;
    private ArrayList<CompactComponent> westComponents;
    private ArrayList<CompactComponent> eastComponents;

    /**
     * Reverse flags are toggled by setReverseLayout and only read in layoutContainer.
     */
    private boolean reverseNorth = false;
    private boolean reverseSouth = false;
    private boolean reverseWest = false;
    private boolean reverseEast = false;

    private int hgap;
    private int vgap;

    public StackedBorderLayout() {
        this(0, 0);
    }

    public StackedBorderLayout(int hgap, int vgap) {
        this.hgap = hgap;
        this.vgap = vgap;
        northComponents = new ArrayList<CompactComponent>();
        southComponents = new ArrayList<CompactComponent>();
        westComponents = new ArrayList<CompactComponent>();
        eastComponents = new ArrayList<CompactComponent>();
    }

    /**
     * Accepts only the four plain edge names; each call flips that edge's flag, so two calls with
     * the same edge restore the default order. A sub-position such as NorthLeft, a non-string or
     * null throws IllegalArgumentException.
     */
    public void setReverseLayout(Object constraints) {
        if( constraints!=null && (constraints instanceof String) ) {
            if( constraints.equals(NORTH) )
                reverseNorth = !reverseNorth;
            else if( constraints.equals(SOUTH) )
                reverseSouth = !reverseSouth;
            else if( constraints.equals(EAST) )
                reverseEast = !reverseEast;
            else if( constraints.equals(WEST) )
                reverseWest = !reverseWest;
            else throw new IllegalArgumentException("invalid or unknown constraint: " + constraints);
        }
        else throw new IllegalArgumentException("constraint must be a string");
    }

    /**
     * Sorts the component into the center slot or one of the four edge lists by its constraint. A
     * null constraint means plain Center. Each call appends a new wrapper, so adding the same
     * component twice to an edge puts two entries in that list. Unknown strings and non-string
     * constraints throw IllegalArgumentException.
     */
    public void addLayoutComponent(Component arg0, Object constraints) {
        synchronized( arg0.getTreeLock() ) {
            if( constraints==null )
                centerComponent = new CompactComponent(this, arg0, CENTER);
            else if( !(constraints instanceof String) )
                throw new IllegalArgumentException("cannot add to layout: constraint must be a string (or null)");
            else {
                // Stores the constraint as given so layoutContainer can later tell stretched
                // entries from aligned ones.
                CompactComponent cc = new CompactComponent(this, arg0, (String)constraints);
                if( constraints.equals(CENTER) || constraints.equals(CENTER_NONSTRETCHED) )
                    centerComponent = cc;
                else if( constraints.equals(NORTH) || constraints.equals(NORTH_LEFT) ||
                         constraints.equals(NORTH_CENTER) || constraints.equals(NORTH_RIGHT) )
                    northComponents.add(cc);
                else if( constraints.equals(SOUTH) || constraints.equals(SOUTH_LEFT) ||
                        constraints.equals(SOUTH_CENTER) || constraints.equals(SOUTH_RIGHT) )
                    southComponents.add(cc);
                else if( constraints.equals(WEST) || constraints.equals(WEST_TOP) ||
                        constraints.equals(WEST_CENTER) || constraints.equals(WEST_BOTTOM) )
                    westComponents.add(cc);
                else if( constraints.equals(EAST) || constraints.equals(EAST_TOP) ||
                        constraints.equals(EAST_CENTER) || constraints.equals(EAST_BOTTOM) )
                    eastComponents.add(cc);
                else throw new IllegalArgumentException("cannot add to layout: unknown constraint: " + constraints);
            }
        }
    }

    @Override
    @Deprecated
    public void addLayoutComponent(String arg0, Component arg1) {
    }

    /**
     * Searches center, then north, south, east and west, and drops only the first match it finds.
     * Returning right after each remove ends the for-each loop before it advances over the list
     * just modified.
     */
    public void removeLayoutComponent(Component arg0) {
        synchronized( arg0.getTreeLock() ) {
            if( centerComponent!=null && centerComponent.component.equals(arg0) ) {
                centerComponent = null;
                return;
            }
            for( CompactComponent x : northComponents )
                if( x.component.equals(arg0) ) {
                    northComponents.remove(x);
                    return;
                }
            for( CompactComponent x : southComponents )
                if( x.component.equals(arg0) ) {
                    southComponents.remove(x);
                    return;
                }
            for( CompactComponent x : eastComponents )
                if( x.component.equals(arg0) ) {
                    eastComponents.remove(x);
                    return;
                }
            for( CompactComponent x : westComponents )
                if( x.component.equals(arg0) ) {
                    westComponents.remove(x);
                    return;
                }
        }
    }

    /**
     * Sums the widths of the west, east and center parts side by side and takes the tallest of
     * them. It then widens the result to the widest north or south component and adds their
     * heights, plus the container insets. Gaps follow layoutContainer. A gap goes between stacked
     * components, but not after a list's last entry. One more gap separates each edge group from
     * what lies inward of it. Example: one visible 80x30 west component, a 200x100 center and hgap
     * 5 give width 80 + 0 + 5 + 200 = 285 and height 100 before north, south and insets.
     */
    public Dimension preferredLayoutSize(Container arg0) {
        synchronized( arg0.getTreeLock() ) {
            Dimension d = new Dimension(0, 0);

            if( westComponents.size()>0 ) {
                for( CompactComponent cc : westComponents )
                    if( cc.isVisible() ) {
                        Dimension csize = cc.getPreferredSize();
                        // indexOf finds the entry by component identity, so the gap is skipped
                        // only for the list's last entry.
                        int hspc = westComponents.indexOf(cc)==westComponents.size()-1 ? 0 : hgap;
                        d.width += csize.width+hspc;
                        d.height = Math.max(d.height, csize.height);
                    }
                // Separator between the west group and the east group or center; it is added even
                // when those are not visible.
                if( centerComponent!=null || eastComponents.size()>0 )
                    d.width += hgap;
            }
            if( eastComponents.size()>0 ) {
                for( CompactComponent cc : eastComponents )
                    if( cc.isVisible() ) {
                        Dimension csize = cc.getPreferredSize();
                        int hspc = eastComponents.indexOf(cc)==eastComponents.size()-1 ? 0 : hgap;
                        d.width += csize.width+hspc;
                        d.height = Math.max(d.height, csize.height);
                    }
                if( centerComponent!=null )
                    d.width += hgap;
            }
            if( centerComponent !=null && centerComponent.isVisible() ) {
                Dimension csize = centerComponent.getPreferredSize();
                d.width += csize.width;
                d.height = Math.max(d.height, csize.height);
            }
            // North and south stack vertically above and below the middle row, so they add height
            // and can only widen the result.
            if( northComponents.size()>0 ) {
                for( CompactComponent cc : northComponents )
                    if( cc.isVisible() ) {
                        Dimension csize = cc.getPreferredSize();
                        d.width = Math.max(d.width, csize.width);
                        int vspc = northComponents.indexOf(cc)==northComponents.size()-1 ? 0 : vgap;
                        d.height += csize.height+vspc;
                    }
                if( centerComponent!=null || southComponents.size()>0 )
                    d.height += vgap;
            }
            if( southComponents.size()>0 ) {
                for( CompactComponent cc : southComponents )
                    if( cc.isVisible() ) {
                        Dimension csize = cc.getPreferredSize();
                        d.width = Math.max(d.width, csize.width);
                        int vspc = southComponents.indexOf(cc)==southComponents.size()-1 ? 0 : vgap;
                        d.height += csize.height+vspc;
                    }
                if( centerComponent!=null )
                    d.height += vgap;
            }

            Insets insets = arg0.getInsets();
            d.width += insets.left+insets.right;
            d.height += insets.top+insets.bottom;

            return d;
        }
    }

    /**
     * Same arrangement as preferredLayoutSize but built from minimum sizes. Here every visible
     * edge component adds one full gap after itself. No separate gap is added between groups.
     */
    public Dimension minimumLayoutSize(Container arg0) {
        synchronized( arg0.getTreeLock() ) {
            Dimension d = new Dimension(0, 0);

            if( westComponents!=null )
                for( CompactComponent cc : westComponents )
                    if( cc.isVisible() ) {
                        Dimension csize = cc.getMinimumSize();
                        d.width += csize.width+hgap;
                        d.height = Math.max(d.height, csize.height);
                    }
            if( eastComponents!=null )
                for( CompactComponent cc : eastComponents )
                    if( cc.isVisible() ) {
                        Dimension csize = cc.getMinimumSize();
                        d.width += csize.width+hgap;
                        d.height = Math.max(d.height, csize.height);
                    }
            if( centerComponent !=null && centerComponent.isVisible() ) {
                Dimension csize = centerComponent.getMinimumSize();
                d.width += csize.width;
                d.height = Math.max(d.height, csize.height);
            }
            if( northComponents!=null )
                for( CompactComponent cc : northComponents )
                    if( cc.isVisible() ) {
                        Dimension csize = cc.getMinimumSize();
                        d.width = Math.max(d.width, csize.width);
                        d.height += csize.height+vgap;
                    }
            if( southComponents!=null )
                for( CompactComponent cc : southComponents )
                    if( cc.isVisible() ) {
                        Dimension csize = cc.getMinimumSize();
                        d.width = Math.max(d.width, csize.width);
                        d.height += csize.height+vgap;
                    }

            Insets insets = arg0.getInsets();
            d.width += insets.left+insets.right;
            d.height += insets.top+insets.bottom;

            return d;
        }
    }

    /**
     * Maximum container size is unlimited.
     */
    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Both alignments report 0.5, meaning centered within any parent that honors alignment.
     */
    public float getLayoutAlignmentX(Container arg0) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container arg0) {
        return 0.5f;
    }

    /**
     * Every size and position is recomputed from the component lists on each call, so no cached
     * state needs clearing here.
     */
    public void invalidateLayout(Container arg0) {
    }

    /**
     * Shrinks a free rectangle (top, bottom, left, right), starting from the container minus its
     * insets. North components are placed first, then south, west and east, and the center gets
     * whatever rectangle is left. Because north and south are placed before west and east, they
     * span the full inner width while west and east span only the band between them. Each edge
     * works on a copy of its list so reversing order never changes the stored order.
     */
    public void layoutContainer(Container arg0) {
        synchronized( arg0.getTreeLock() ){
            Insets insets = arg0.getInsets();
            int top = insets.top;
            int bottom = arg0.getHeight()-insets.bottom;
            int left = insets.left;
            int right = arg0.getWidth()-insets.right;

            if( northComponents.size()>0 ) {
                // In the default order the first-added north component sits at the very top;
                // reverseNorth puts the last-added one there.
                ArrayList<CompactComponent> components = new ArrayList<CompactComponent>(northComponents);
                if( reverseNorth )
                    Collections.reverse(components);

                for( CompactComponent cc : components )
                    if( cc.isVisible() ) {
                        Dimension csize = cc.getPreferredSize();
                        cc.setSize(csize);
                        // Aligned entries keep their preferred width. Example for NorthCenter with
                        // left 20, right 620 and width 100: x = 20 + (300 - 50) = 270. Plain North
                        // stretches across right - left.
                        if( cc.position.equals(NORTH_LEFT) )
                            cc.setBounds(left, top, csize.width, csize.height);
                        else if( cc.position.equals(NORTH_CENTER) )
                            cc.setBounds(left+((right-left)/2-csize.width/2), top, csize.width, csize.height);
                        else if( cc.position.equals(NORTH_RIGHT) )
                            cc.setBounds(right-csize.width, top,csize.width, csize.height);
                        else {
                            cc.setSize(right-left, csize.height);
                            cc.setBounds(left, top, right-left, csize.height);
                        }
                        int vspc = components.indexOf(cc)==components.size()-1 ? 0 : vgap;
                        top += csize.height+vspc;
                    }
                // The inward separator is added when center or south exists at all, matching
                // preferredLayoutSize.
                if( centerComponent!=null || southComponents.size()>0 )
                    top += vgap;
            }

            if( southComponents.size()>0 ) {
                ArrayList<CompactComponent> components = new ArrayList<CompactComponent>(southComponents);
                // South is reversed by default because it is filled bottom-up. The last-added
                // component lands at the bottom, so on screen the stack keeps the order it was
                // added in, top to bottom. reverseSouth turns this off.
                if( !reverseSouth )
                    Collections.reverse(components);

                for( CompactComponent cc : components )
                    if( cc.isVisible() ) {
                        Dimension csize = cc.getPreferredSize();
                        // Height left between the current top and bottom, used to clip a south
                        // component so it never extends above the space still free. Example:
                        // bottom 400, top 380 and preferred height 30 give a 20-high component at
                        // y = 380.
                        int availHeight = bottom-top;
                        cc.setSize(csize);
                        if( cc.position.equals(SOUTH_LEFT) )
                            cc.setBounds(left, bottom-Math.min(availHeight, csize.height), csize.width, Math.min(availHeight, csize.height));
                        else if( cc.position.equals(SOUTH_CENTER) )
                            cc.setBounds(left+((right-left)/2-csize.width/2), bottom-Math.min(availHeight, csize.height), csize.width, Math.min(availHeight, csize.height));
                        else if( cc.position.equals(SOUTH_RIGHT) )
                            cc.setBounds(right-csize.width, bottom-Math.min(availHeight, csize.height), csize.width, Math.min(availHeight, csize.height));
                        else {
                            cc.setSize(right-left, csize.height);
                            cc.setBounds(left, bottom-Math.min(availHeight, csize.height), right-left, Math.min(availHeight, csize.height));
                        }
                        int vspc = components.indexOf(cc)==components.size()-1 ? 0 : vgap;
                        bottom -= csize.height+vspc;
                    }
                if( centerComponent!=null )
                    bottom -= vgap;
            }

            // West stacks left to right in add order unless reverseWest is set; each component's
            // height runs over the band between the north and south stacks.
            if( westComponents.size()>0 ) {
                ArrayList<CompactComponent> components = new ArrayList<CompactComponent>(westComponents);
                if( reverseWest )
                    Collections.reverse(components);
                for( CompactComponent cc : components )
                    if( cc.isVisible() ) {
                        Dimension csize = cc.getPreferredSize();
                        cc.setSize(csize);
                        // WestTop, WestCenter and WestBottom keep the preferred height and align
                        // within the band; plain West stretches to bottom - top.
                        if( cc.position.equals(WEST_TOP) )
                            cc.setBounds(left, top, csize.width, csize.height);
                        else if( cc.position.equals(WEST_CENTER) )
                            cc.setBounds(left, top+((bottom-top)/2-csize.height/2), csize.width, csize.height);
                        else if( cc.position.equals(WEST_BOTTOM) )
                            cc.setBounds(left, bottom-csize.height, csize.width,csize.height);
                        else {
                            cc.setSize(csize.width, bottom-top);
                            cc.setBounds(left, top, csize.width, bottom-top);
                        }
                        int hspc = components.indexOf(cc)==components.size()-1 ? 0 : hgap;
                        left += csize.width+hspc;
                    }
                if( centerComponent!=null || eastComponents.size()>0 )
                    left += hgap;
            }

            if( eastComponents.size()>0 ) {
                ArrayList<CompactComponent> components = new ArrayList<CompactComponent>(eastComponents);
                // Filled from the right edge inward, so, like south, the list is reversed by
                // default to keep the add order on screen, left to right.
                if( !reverseEast )
                    Collections.reverse(components);
                for( CompactComponent cc : components )
                    if( cc.isVisible() ) {
                        Dimension csize = cc.getPreferredSize();
                        // Used to clamp the x coordinate so a component wider than the remaining
                        // space starts at left instead of crossing into the west area. Example:
                        // right 500, left 450 and width 80 give x = 450. Only plain East also
                        // narrows the width to 50.
                        int availWidth = right - left;
                        cc.setSize(csize);
                        if( cc.position.equals(EAST_TOP) )
                            cc.setBounds(right-Math.min(availWidth, csize.width), top, csize.width, csize.height);
                        else if( cc.position.equals(EAST_CENTER) ) {
                            int y = top+((bottom-top)/2-csize.height/2);
                            cc.setBounds(right-Math.min(availWidth, csize.width), y, csize.width, csize.height);
                        }
                        else if( cc.position.equals(EAST_BOTTOM) ) {
                            int y = bottom-csize.height;
                            cc.setBounds(right-Math.min(availWidth, csize.width), y, csize.width, csize.height);
                        }
                        else {
                            cc.setSize(csize.width, bottom-top);
                            cc.setBounds(right-Math.min(availWidth, csize.width), top, Math.min(availWidth, csize.width), bottom-top);
                        }
                        int hspc = components.indexOf(cc)==components.size()-1 ? 0 : hgap;
                        // right shrinks by the full preferred width even when the component was
                        // clamped, so right can end up less than left.
                        right -= csize.width+hspc;
                    }
                if( centerComponent!=null )
                    right -= hgap;
            }

            // A stretched center fills the leftover rectangle exactly. CenterNonStretched keeps
            // its preferred size, centered and clamped to the space. Example: left 100, right 300
            // and preferred width 250 give (200 - 250) / 2 = -25, so x = max(100, 75) = 100 and w
            // = min(250, 200) = 200.
            if( centerComponent!=null && centerComponent.isVisible() ) {
                if( centerComponent.position.equals(CENTER_NONSTRETCHED) ) {
                    Dimension csize = centerComponent.getPreferredSize();
                    int x = Math.max(left, left+(right-left-csize.width)/2);
                    int y = Math.max(top, top+(bottom-top-csize.height)/2);
                    int w = Math.min(csize.width, right-left);
                    int h = Math.min(csize.height, bottom-top);
                    centerComponent.setBounds(x, y, w, h);
                } else
                    centerComponent.setBounds(left, top, right-left, bottom-top);
            }
        }
    }

    /**
     * Demo frame that puts one component at every position with 5-pixel gaps and a 20-pixel empty
     * border. The blue center panel is non-stretched, so the unused center area stays visible
     * around it.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.setTitle("Border Layout Test");
        frame.setSize(new Dimension(640, 480));
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(new EmptyBorder(20, 20, 20, 20));
        mainPanel.setLayout(new StackedBorderLayout(5, 5));
        mainPanel.add(new JButton("Top Button 1"), StackedBorderLayout.NORTH);
        mainPanel.add(new JButton("North Left"), StackedBorderLayout.NORTH_LEFT);
        mainPanel.add(new JButton("North Center"), StackedBorderLayout.NORTH_CENTER);
        mainPanel.add(new JButton("North Right"), StackedBorderLayout.NORTH_RIGHT);

        mainPanel.add(new JButton("Bottom Button 1"), StackedBorderLayout.SOUTH);
        mainPanel.add(new JButton("South Left"), StackedBorderLayout.SOUTH_LEFT);
        mainPanel.add(new JButton("South Center"), StackedBorderLayout.SOUTH_CENTER);
        mainPanel.add(new JButton("South Right"), StackedBorderLayout.SOUTH_RIGHT);

        mainPanel.add(new JButton("Left Button 1"), StackedBorderLayout.WEST);
        mainPanel.add(new JButton("Left Top"), StackedBorderLayout.WEST_TOP);
        mainPanel.add(new JButton("Left Center"), StackedBorderLayout.WEST_CENTER);
        mainPanel.add(new JButton("Left Bottom"), StackedBorderLayout.WEST_BOTTOM);

        mainPanel.add(new JButton("Right Button 1"), StackedBorderLayout.EAST);
        mainPanel.add(new JButton("East Top"), StackedBorderLayout.EAST_TOP);
        mainPanel.add(new JButton("East Center"), StackedBorderLayout.EAST_CENTER);
        mainPanel.add(new JButton("East Bottom"), StackedBorderLayout.EAST_BOTTOM);

        JPanel p = new JPanel();
        p.setBackground(Color.BLUE);
        p.add(new JButton("Center"));
        mainPanel.add(p, StackedBorderLayout.CENTER_NONSTRETCHED);

        frame.getContentPane().add(mainPanel);
        // pack sizes the frame from preferredLayoutSize, replacing the 640x480 set above.
        frame.pack();
        frame.setVisible(true);
    }

}
