package onyx.preflight.job;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import onyx.core.page.IPageTile;
import onyx.core.source.ISource;
import onyx.core.source.ISourcePage;
import onyx.core.source.ISourceTile;
import onyx.core.sourceimage.ISourcePageImage;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * The sources of a page (nest) and the tiles made from each of their page images. The order of
 * the sources is their z-order: the first source lies at the back. Saved with a job; the tree
 * that shows the list is not.
 */
public class JobList implements IVisualProxyProvider {

    public static final UIProperty UI_JOBLIST = new UIProperty("JOB_LIST");

    /** The page manager the list belongs to; set again when a saved job is read. */
    transient PageManager pageManager;

    /** The sources, back to front. */
    private final ArrayList<ISource> sources = new ArrayList<ISource>();

    /** The tiles of each page image. */
    private final LinkedHashMap<ISourcePageImage, ArrayList<ISourceTile>> tiles =
            new LinkedHashMap<ISourcePageImage, ArrayList<ISourceTile>>();

    private transient JTree tree;
    private transient DefaultTreeModel treeModel;
    /** Set while the tree selection is being set from the tiles, so it is not sent back. */
    private transient boolean updatingTree;

    public JobList(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    public synchronized void addSources(Collection<ISource> newSources) {
        for (ISource source : newSources) {
            if (!sources.contains(source)) {
                sources.add(source);
            }
        }
        refreshTree();
    }

    /**
     * Removes a source and the tiles of its pages.
     */
    public synchronized void removeSource(ISource source) {
        sources.remove(source);
        Iterator<Map.Entry<ISourcePageImage, ArrayList<ISourceTile>>> it = tiles.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ISourcePageImage, ArrayList<ISourceTile>> e = it.next();
            if (e.getKey().getSourcePage().getSource() == source) {
                cleanup(e.getValue());
                it.remove();
            }
        }
        refreshTree();
    }

    /** @return the sources, back to front */
    public synchronized Collection<ISource> getSources() {
        return new ArrayList<ISource>(sources);
    }

    /**
     * Sets the tiles made from a page image, in place of the ones it had.
     */
    public synchronized void setTiles(ISourcePageImage image, Collection<ISourceTile> newTiles) {
        ArrayList<ISourceTile> old = tiles.put(image, new ArrayList<ISourceTile>(newTiles));
        if (old != null) {
            old.removeAll(newTiles);
            cleanup(old);
        }
    }

    /**
     * Drops the tiles of page images that the source's pages no longer have.
     */
    public synchronized void updateSourcePages(ISource source) {
        ArrayList<ISourcePageImage> current = new ArrayList<ISourcePageImage>();
        for (ISourcePage page : source.getSourcePageList()) {
            current.addAll(page.getSourcePageImages());
        }
        dropImages(source, null, current);
        refreshTree();
    }

    /**
     * Drops the tiles of page images that the page no longer has.
     */
    public synchronized void updateSourcePageImages(ISourcePage page) {
        dropImages(page.getSource(), page, page.getSourcePageImages());
    }

    private void dropImages(ISource source, ISourcePage page, Collection<ISourcePageImage> current) {
        Iterator<Map.Entry<ISourcePageImage, ArrayList<ISourceTile>>> it = tiles.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ISourcePageImage, ArrayList<ISourceTile>> e = it.next();
            ISourcePage imagePage = e.getKey().getSourcePage();
            boolean ours = page == null ? imagePage.getSource() == source : imagePage == page;
            if (ours && !current.contains(e.getKey())) {
                cleanup(e.getValue());
                it.remove();
            }
        }
    }

    private static void cleanup(Collection<ISourceTile> dropped) {
        for (ISourceTile tile : dropped) {
            tile.cleanup();
        }
    }

    /**
     * Shows the new tiles of a page in the tree.
     */
    public void sourcePageChanged(ISourcePage page) {
        refreshTree();
    }

    public synchronized Collection<ISourceTile> getSourceTiles(ISourcePageImage image) {
        ArrayList<ISourceTile> list = tiles.get(image);
        return list == null ? new ArrayList<ISourceTile>() : new ArrayList<ISourceTile>(list);
    }

    public synchronized Collection<ISourceTile> getSourceTiles(ISourcePage page) {
        ArrayList<ISourceTile> result = new ArrayList<ISourceTile>();
        for (Map.Entry<ISourcePageImage, ArrayList<ISourceTile>> e : tiles.entrySet()) {
            if (e.getKey().getSourcePage() == page) {
                result.addAll(e.getValue());
            }
        }
        return result;
    }

    public synchronized Collection<ISourceTile> getSourceTiles(ISource source) {
        ArrayList<ISourceTile> result = new ArrayList<ISourceTile>();
        for (Map.Entry<ISourcePageImage, ArrayList<ISourceTile>> e : tiles.entrySet()) {
            if (e.getKey().getSourcePage().getSource() == source) {
                result.addAll(e.getValue());
            }
        }
        return result;
    }

    /**
     * @return all tiles of the listed sources, those of the back source first (the pages of a
     *         removed source may still be retiled when their images arrive; those tiles are not
     *         on the page)
     */
    public synchronized Collection<ISourceTile> getAllSourceTiles() {
        ArrayList<ISourceTile> result = new ArrayList<ISourceTile>();
        for (ISource source : sources) {
            result.addAll(getSourceTiles(source));
        }
        return result;
    }

    /** @return the tiles placed on a page */
    public synchronized Collection<ISourceTile> getAllSourceTiles(int page) {
        ArrayList<ISourceTile> result = new ArrayList<ISourceTile>();
        for (ISourceTile tile : getAllSourceTiles()) {
            if (tile.getPlacement().getPage() == page) {
                result.add(tile);
            }
        }
        return result;
    }

    /** @return the highest page a tile is placed on, -1 when none is placed */
    public synchronized int getMaxPage() {
        int max = -1;
        for (ISourceTile tile : getAllSourceTiles()) {
            max = Math.max(max, tile.getPlacement().getPage());
        }
        return max;
    }

    /** @return the number of tiles placed on a page of the preview */
    public synchronized int getTileCount() {
        int count = 0;
        for (ISourceTile tile : getAllSourceTiles()) {
            if (tile.getPlacement().getPage() >= 0) {
                count++;
            }
        }
        return count;
    }

    /** @return the tile's place in the drawing order, 0 at the back */
    public synchronized int getSourceZOrder(ISourceTile tile) {
        int index = 0;
        for (ISourceTile t : getAllSourceTiles()) {
            if (t == tile) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public synchronized void moveSourceToFront(ISourceTile tile) {
        moveSource(tile.getSource(), sources.size());
    }

    public synchronized void moveSourceToBack(ISourceTile tile) {
        moveSource(tile.getSource(), 0);
    }

    public synchronized void moveSourceForward(ISourceTile tile) {
        moveSource(tile.getSource(), sources.indexOf(tile.getSource()) + 1);
    }

    public synchronized void moveSourceBackward(ISourceTile tile) {
        moveSource(tile.getSource(), sources.indexOf(tile.getSource()) - 1);
    }

    private void moveSource(ISource source, int index) {
        if (!sources.remove(source)) {
            return;
        }
        sources.add(Math.max(0, Math.min(index, sources.size())), source);
        refreshTree();
    }

    // ------------------------------------------------------------------ tree

    public JComponent createProxy(UIProperty property, UIType type) {
        if (!property.equals(UI_JOBLIST)) {
            return null;
        }
        treeModel = new DefaultTreeModel(new DefaultMutableTreeNode());
        tree = new JTree(treeModel);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setAlignmentX(Component.LEFT_ALIGNMENT);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                if (!updatingTree) {
                    selectTilesOfTree();
                }
            }
        });
        refreshTree();
        return tree;
    }

    /**
     * Selects on the page the tiles chosen in the tree (a source stands for all its tiles).
     */
    private void selectTilesOfTree() {
        ArrayList<IPageTile> chosen = new ArrayList<IPageTile>();
        TreePath[] paths = tree.getSelectionPaths();
        if (paths != null) {
            for (TreePath path : paths) {
                Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
                if (o instanceof SourceItem) {
                    chosen.addAll(getSourceTiles(((SourceItem) o).source));
                } else if (o instanceof TileItem && !chosen.contains(((TileItem) o).tile)) {
                    chosen.add(((TileItem) o).tile);
                }
            }
        }
        pageManager.selectTiles(chosen);
    }

    /**
     * Shows in the tree which tiles are selected on the page.
     */
    public void updateSelection() {
        if (tree == null) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updatingTree = true;
                ArrayList<TreePath> paths = new ArrayList<TreePath>();
                DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
                for (int i = 0; i < root.getChildCount(); i++) {
                    DefaultMutableTreeNode sourceNode = (DefaultMutableTreeNode) root.getChildAt(i);
                    for (int j = 0; j < sourceNode.getChildCount(); j++) {
                        DefaultMutableTreeNode tileNode = (DefaultMutableTreeNode) sourceNode.getChildAt(j);
                        if (((TileItem) tileNode.getUserObject()).tile.isSelected()) {
                            paths.add(new TreePath(tileNode.getPath()));
                        }
                    }
                }
                tree.setSelectionPaths(paths.toArray(new TreePath[paths.size()]));
                updatingTree = false;
            }
        });
    }

    /** Rebuilds the tree from the sources, front source on top. */
    private void refreshTree() {
        if (tree == null) {
            return;
        }
        final ArrayList<ISource> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<ISource>(sources);
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                DefaultMutableTreeNode root = new DefaultMutableTreeNode();
                for (int i = snapshot.size() - 1; i >= 0; i--) {
                    ISource source = snapshot.get(i);
                    DefaultMutableTreeNode sourceNode = new DefaultMutableTreeNode(new SourceItem(source));
                    for (ISourceTile tile : getSourceTiles(source)) {
                        sourceNode.add(new DefaultMutableTreeNode(new TileItem(tile)));
                    }
                    root.add(sourceNode);
                }
                updatingTree = true;
                treeModel.setRoot(root);
                for (int i = 0; i < tree.getRowCount(); i++) {
                    tree.expandRow(i);
                }
                updatingTree = false;
                updateSelection();
            }
        });
    }

    /** A source in the tree, shown by its file name. */
    private static class SourceItem {
        final ISource source;

        SourceItem(ISource source) {
            this.source = source;
        }

        @Override
        public String toString() {
            File file = source.getInputFile();
            return file == null ? "" : file.getName();
        }
    }

    /** A tile in the tree, shown by its description. */
    private static class TileItem {
        final ISourceTile tile;

        TileItem(ISourceTile tile) {
            this.tile = tile;
        }

        @Override
        public String toString() {
            return tile.getDescription();
        }
    }
}
