package onyx.mediamanager.media;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Tree model of the media library. The tree nodes (printer, media groups, medias and modes) call
 * childrenChanged when a child is added or removed, and every model whose tree holds the node
 * tells its tree.
 */
public class MediaTreeModel extends DefaultTreeModel
{
    /**
     * Weak keys let a model that is no longer referenced be collected without removing it here.
     * The set is synchronized because models may be made on other threads than the one that runs
     * tell.
     */
    private static final Set<MediaTreeModel> models =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<MediaTreeModel, Boolean>()));

    public MediaTreeModel(TreeNode root)
    {
        super(root);
        models.add(this);
    }

    /**
     * Tells the trees that hold the node that its children have changed. On the event thread the
     * tree may be reading the node's children right now (they load on first use), so it is told
     * afterwards; other threads have the event thread tell it and wait for that, before they go on
     * (to select a new node, say).
     */
    public static void childrenChanged(final TreeNode node)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    tell(node);
                }
            });
        }
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        tell(node);
                    }
                });
            }
            catch (InterruptedException e)
            {
                // This restores the interrupt flag for the caller. The tree may then not have been
                // told yet.
                Thread.currentThread().interrupt();
            }
            catch (InvocationTargetException e)
            {
                // Whatever tell threw is rethrown unchecked in the calling thread.
                throw new RuntimeException(e.getCause());
            }
        }
    }

    private static void tell(TreeNode node)
    {
        TreeNode root = node;
        // Only models rooted at the node's topmost ancestor are told about it.
        while (root.getParent() != null)
            root = root.getParent();
        ArrayList<MediaTreeModel> all;
        synchronized (models)
        {
            // Iterating a synchronized set needs its lock, so the set is copied under the lock.
            // nodeStructureChanged then runs without holding it.
            all = new ArrayList<MediaTreeModel>(models);
        }
        for (MediaTreeModel model : all)
        {
            if (model.getRoot() == root)
                model.nodeStructureChanged(node);
        }
    }
}
