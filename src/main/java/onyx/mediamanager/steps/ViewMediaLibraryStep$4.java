/*
 * Key handler for the media tree that deletes the selected nodes when Delete is typed. The kind of
 * the first selected node decides which of the step's delete operations runs. Only selected nodes
 * of that same kind are collected and passed to it, so a mixed selection deletes just the nodes
 * that match the first one. Mode data nodes are passed on as their underlying mode data.
 */
package onyx.mediamanager.steps;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.tree.TreePath;

import onyx.mediamanager.media.ModeDataNode;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;

class ViewMediaLibraryStep$4 extends KeyAdapter
{

   final ViewMediaLibraryStep step;

    ViewMediaLibraryStep$4(ViewMediaLibraryStep step)
    {
        super();
        this.step = step;
    }


    public void keyTyped(KeyEvent keyevent)
    {
        // Char 127 is DEL; keyTyped events usually carry only the character.
        if (keyevent.getKeyCode() == KeyEvent.VK_DELETE || keyevent.getKeyChar() == '\177')
        {
            TreePath atreepath[] = step.mediaTree.getSelectionPaths();
            // With nothing selected the key does nothing.
            if (atreepath != null && atreepath.length > 0)
            {
                // Only the first node's kind is checked, and a first node of none of the four
                // kinds below deletes nothing.
                Object obj = atreepath[0].getLastPathComponent();
                if (obj instanceof IMediaGroup)
                {
                    ArrayList arraylist = new ArrayList();

                    for (TreePath treePath : atreepath) {
                        // The type check on each path guards the cast, so paths of another kind
                        // are skipped instead of failing.
                        if ((treePath.getLastPathComponent() instanceof IMediaGroup)) {
                            arraylist.add((IMediaGroup)treePath.getLastPathComponent());
                        }
                    }
                    step.deleteMediaGroup(arraylist);
                } else
                    if (obj instanceof IMedia)
                    {
                        ArrayList arraylist1 = new ArrayList();
                        TreePath atreepath1[] = atreepath;
                        int j = atreepath1.length;
                        for (int i1 = 0; i1 < j; i1++)
                        {
                            TreePath treepath1 = atreepath1[i1];
                            if (treepath1.getLastPathComponent() instanceof IMedia)
                            {
                                arraylist1.add((IMedia)treepath1.getLastPathComponent());
                            }
                        }

                        step.deleteMedia(arraylist1);
                    } else
                        if (obj instanceof IMode)
                        {
                            ArrayList arraylist2 = new ArrayList();
                            TreePath atreepath2[] = atreepath;
                            int k1 = atreepath2.length;
                            for (int l1 = 0; l1 < k1; l1++)
                            {
                                TreePath treepath2 = atreepath2[l1];
                                if (treepath2.getLastPathComponent() instanceof IMode)
                                {
                                    arraylist2.add((IMode)treepath2.getLastPathComponent());
                                }
                            }

                            step.deleteMode(arraylist2);
                        } else
                            if (obj instanceof ModeDataNode)
                            {
                                ArrayList arraylist3 = new ArrayList();
                                TreePath atreepath3[] = atreepath;
                                int i2 = atreepath3.length;
                                for (int j2 = 0; j2 < i2; j2++)
                                {
                                    TreePath treepath3 = atreepath3[j2];
                                    if (treepath3.getLastPathComponent() instanceof ModeDataNode)
                                    {
                                        // Tree nodes are unwrapped to their mode data before
                                        // deletion.
                                        arraylist3.add(((ModeDataNode)treepath3.getLastPathComponent()).getModeData());
                                    }
                                }

                                step.deleteModeData(arraylist3);
                            }
            }
        }
    }
}
