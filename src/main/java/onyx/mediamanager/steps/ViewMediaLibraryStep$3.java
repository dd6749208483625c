/*
 * Mouse motion handler that continues the gestures begun by the tree's press handler, using the
 * step's shared drag flags. After a press on empty space, it builds a rubber-band rectangle
 * between the stored start and end points and selects the rows it covers. After a press on a
 * media, it tracks the pointer and marks a real drag once the pointer has moved more than 5
 * pixels. During that drag it highlights a valid drop group or shows the invalid cursor. The
 * release handler clears the start and end points.
 */
package onyx.mediamanager.steps;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.tree.TreePath;

import onyx.printer.IMediaGroup;

class ViewMediaLibraryStep$3 extends MouseMotionAdapter
{

   final ViewMediaLibraryStep step;

    ViewMediaLibraryStep$3(ViewMediaLibraryStep step)
    {
        super();
        this.step = step;
    }


    public void mouseDragged(MouseEvent mouseevent)
    {
        if (step.draggingHighlight)
        {
            // The first drag event fixes the rectangle's origin; later events only move the end
            // point.
            if (step.mediaTree.startDrag == null)
            {
                step.mediaTree.startDrag = mouseevent.getPoint();
                step.mediaTree.endDrag = mouseevent.getPoint();
            } else
            {
                step.mediaTree.endDrag = mouseevent.getPoint();
            }
            // The rectangle is normalised so dragging up or left works: start (40,100) and end
            // (10,60) give x 10, y 60, width 30 and height 40.
            int i = Math.min(step.mediaTree.startDrag.x, step.mediaTree.endDrag.x);
            int j = Math.min(step.mediaTree.startDrag.y, step.mediaTree.endDrag.y);
            int k = Math.abs(step.mediaTree.startDrag.x - step.mediaTree.endDrag.x);
            int l = Math.abs(step.mediaTree.startDrag.y - step.mediaTree.endDrag.y);
            Rectangle rectangle = new Rectangle(i, j, k, l);
            // Moving more than 5 pixels on either axis drops any existing selection.
            if ((k > 5 || l > 5) && step.mediaTree.getSelectionPath() != null)
            {
                step.mediaTree.setSelectionPath(null);
            }
            // Only rows between the rectangle's top and bottom edges are candidates. x is 0
            // because rows are looked up by height alone.
            int i1 = step.mediaTree.getClosestRowForLocation(0, j);
            int j1 = step.mediaTree.getClosestRowForLocation(0, j + l);
            TreePath atreepath[] = step.mediaTree.getPathBetweenRows(i1, j1);
            ArrayList arraylist = new ArrayList();
            if (atreepath != null && atreepath[0] != null)
            {
                step.mediaTree.setSelectionPath(null);
                int k1 = atreepath.length;

                for (int l1 = 0; l1 < k1; l1++)
                {
                    TreePath treepath = atreepath[l1];
                    Rectangle rectangle1 = step.mediaTree.getPathBounds(treepath);
                    int i2 = rectangle1.width;
                    int j2 = rectangle1.height;
                    // Each row's bounds shrink to their central 80 percent, so the band must reach
                    // 10 percent into a row to select it. For example, a 200 by 20 row at (30,40)
                    // becomes 160 by 16 at (50,42).
                    rectangle1.x += (int)((double)i2 * 0.10000000000000001D);
                    rectangle1.y += (int)((double)j2 * 0.10000000000000001D);
                    rectangle1.width = (int)((double)i2 * 0.80000000000000004D);
                    rectangle1.height = (int)((double)j2 * 0.80000000000000004D);
                    if (rectangle.intersects(rectangle1))
                    {
                        arraylist.add(treepath);
                    }
                }

                if (arraylist.size() > 0)
                {
                    TreePath atreepath1[] = new TreePath[arraylist.size()];
                    Iterator iterator = arraylist.iterator();
                    do
                    {
                        if (!iterator.hasNext())
                        {
                            break;
                        }
                        TreePath treepath1 = (TreePath)iterator.next();
                        // indexOf gives each path its list position, so the array keeps the list's
                        // top-to-bottom order.
                        atreepath1[arraylist.indexOf(treepath1)] = treepath1;
                    } while (true);
                    step.mediaTree.setSelectionPaths(atreepath1);
                }
            }
            step.mediaTree.repaint();
        } else
        if (step.draggingMediasEnabled)
        {
            // Drop targeting starts only after an earlier event has crossed the threshold.
            if (step.draggingMedias)
            {
                TreePath treepath2 = null;
                TreePath treepath3 = step.mediaTree.getPathForLocation(mouseevent.getX(), mouseevent.getY());
                // A valid target is a media group other than the parent of the first selected
                // path; the other selected paths are not checked.
                if (treepath3 != null && (treepath3.getLastPathComponent() instanceof IMediaGroup) && step.mediaTree.getSelectionPaths() != null && step.mediaTree.getSelectionPaths().length > 0)
                {
                    TreePath treepath4 = step.mediaTree.getSelectionPaths()[0].getParentPath();
                    if ((treepath4.getLastPathComponent() instanceof IMediaGroup) && treepath4.getLastPathComponent() != treepath3.getLastPathComponent())
                    {
                        treepath2 = treepath3;
                    }
                }
                if (treepath2 != null)
                {
                    step.mediaTreeRenderer.setHighlightPath(treepath2);
                    // The cursor is set only when it changes, not on every drag event.
                    if (step.mediaTree.getCursor() != Cursor.getDefaultCursor())
                    {
                        step.mediaTree.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                } else
                {
                    step.mediaTreeRenderer.setHighlightPath(null);
                    if (step.mediaTree.getCursor() != step.invalidCursor)
                    {
                        step.mediaTree.setCursor(step.invalidCursor);
                    }
                }
            }
            if (step.mediaTree.startDrag == null)
            {
                step.mediaTree.startDrag = mouseevent.getPoint();
                step.mediaTree.endDrag = mouseevent.getPoint();
            } else
            {
                step.mediaTree.endDrag = mouseevent.getPoint();
            }
            int k2 = Math.abs(step.mediaTree.startDrag.x - step.mediaTree.endDrag.x);
            int l2 = Math.abs(step.mediaTree.startDrag.y - step.mediaTree.endDrag.y);
            // Moving more than 5 pixels on either axis from the press point turns the armed drag
            // into a real drag, e.g. a 6 pixel horizontal move. The release handler drops only
            // when this flag is set.
            if (k2 > 5 || l2 > 5)
            {
                step.draggingMedias = true;
            }
            step.mediaTree.repaint();
            return;
        }
    }
}
