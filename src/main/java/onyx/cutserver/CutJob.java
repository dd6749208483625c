package onyx.cutserver;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import onyx.core.cutfile.CutAlignmentMethod;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRotation;
import onyx.core.cutfile.xml.CutFileInfo;
import onyx.core.cutter.ICutter;
import onyx.core.util.UsageReport;
import onyx.cutserver.messages.CutFileSelectedMessage;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ErrorLog;

/**
 * The cut job on screen: the cut documents chosen in a file list (or opened, scanned or
 * dropped), their shared job parameters, and the preview, layers tool and toolbar that show
 * them. The views are told of changes through updateProxy with an EventType.
 */
@LanguageResourceKey("cutserver")
public class CutJob implements IVisualProxyProvider
{
    /**
     * These are the property keys createProxy accepts. Any other key gets an unregistered empty
     * panel.
     */
    public static final UIProperty UI_PREVIEW = new UIProperty("onyx.cutserver.CutJob.UI_PREVIEW");
    public static final UIProperty UI_LAYERSTOOL = new UIProperty("onyx.cutserver.CutJob.UI_LAYERSTOOL");
    public static final UIProperty UI_TOOLBARTOOL = new UIProperty("onyx.cutserver.CutJob.UI_TOOLBARTOOL");

    /**
     * What changed, as handed to the views.
     */
    public enum EventType
    {
        /** Other documents were chosen. */
        NEW_CUT_JOB,
        /** The size of the job (rotation, copies, gaps, scale) changed. */
        SIZE_CHANGE,
        /** Paths or layers changed. */
        PATH_CHANGE,
        /** Only the selection changed. */
        SELECTION_CHANGE
    }

    /**
     * Every view made by createProxy registers here and gets every EventType.
     */
    private final VisualProxyManager proxyManager = new VisualProxyManager();
    /**
     * getCutDocuments hands out this list itself. useDocuments replaces the list rather than
     * clearing it, so a list a caller holds keeps the old documents.
     */
    private ArrayList<CutDocument> documents = new ArrayList<CutDocument>();
    /** The file shown: the single document's file, or the documents' files one below the other. */
    private CutFile cutFile;
    /**
     * In file units, as calculateJobSize gives them. It is 0 x 0 while there is no job.
     */
    private Dimension jobSize = new Dimension(0, 0);

    public CutJob()
    {
    }

    /**
     * Each call makes a new view and registers it, so a view asked for twice is updated twice.
     */
    public Component createProxy(UIProperty property, UIType type)
    {
        if (UI_PREVIEW.equals(property))
            return proxyManager.addProxy(new CutBasicPreview(this));
        if (UI_LAYERSTOOL.equals(property))
            return proxyManager.addProxy(new CutLayersTool(this));
        if (UI_TOOLBARTOOL.equals(property))
            return proxyManager.addProxy(new CutToolbarUI(this));
        return new JPanel();
    }

    // ---- documents

    public ArrayList<CutDocument> getCutDocuments()
    {
        return documents;
    }

    /**
     * Makes the document (null: none) the job. See setCutDocuments.
     */
    public void setCutDocument(CutDocument document)
    {
        ArrayList<CutDocument> docs = new ArrayList<CutDocument>();
        if (document != null)
            docs.add(document);
        setCutDocuments(docs);
    }

    /**
     * Offers to save the current documents, then loads the given ones (those that fail to load or
     * have no cutter are left out) and makes them the job.
     */
    public void setCutDocuments(Collection<CutDocument> docs)
    {
        // checkSave runs against the documents still in the job, before any new one is loaded.
        checkSave();
        ArrayList<CutDocument> loaded = new ArrayList<CutDocument>();
        if (docs != null)
        {
            for (CutDocument doc : docs)
            {
                // A document that fails is dropped with only a log entry. An empty result still
                // replaces, and so clears, the current job.
                if (loadDocument(doc))
                    loaded.add(doc);
            }
        }
        useDocuments(loaded);
    }

    private static boolean loadDocument(CutDocument doc)
    {
        // A document that is already loaded is kept as it is, without the cutter check.
        if (doc.isLoaded())
            return true;
        // The cutter is checked before load, so a document without a cutter is never loaded.
        if (doc.getCutter() == null)
        {
            ErrorLog.getInstance().logError("CutJob: no cutter for the cut file " + doc.getFile());
            return false;
        }
        if (!doc.load())
        {
            ErrorLog.getInstance().logError("CutJob: could not load the cut file " + doc.getFile());
            return false;
        }
        return true;
    }

    private void useDocuments(ArrayList<CutDocument> docs)
    {
        this.documents = docs;
        // The cut file must be built before the size is taken from it, and both must be set before
        // the views are told.
        this.cutFile = buildCutFile(docs);
        this.jobSize = calculateJobSize(this.cutFile);
        proxyManager.updateProxies(EventType.NEW_CUT_JOB);
    }

    /**
     * One document: its own cut file, edited in place. Several: their files stacked top to bottom.
     */
    static CutFile buildCutFile(ArrayList<CutDocument> docs)
    {
        // No documents give a null file, which hasActiveJob treats as no job.
        if (docs.isEmpty())
            return null;
        if (docs.size() == 1)
            return docs.get(0).getCutFile();

        // Each file is moved so its box starts at x 0 and directly below the one before, with no
        // gap. Example: boxes 100 x 50 at (10, 20) and 80 x 30 at (-5, 0) get offsets (-10, -20)
        // and (5, 50), for a total height of 80.
        CutFile combined = new CutFile();
        int y = 0;
        for (CutDocument doc : docs)
        {
            CutFile f = doc.getCutFile();
            Rectangle box = f.calculateBoundingBox(true);
            combined.append(f, -box.x, y - box.y);
            y += box.height;
        }
        return combined;
    }

    /**
     * The job's size in file units (hundredths of a millimetre), as Resolution.mm2Pixels takes
     * them: the box around its paths and marks.
     */
    static Dimension calculateJobSize(CutFile file)
    {
        // A file with neither layers nor marks gives 0 x 0 rather than the box of nothing.
        if (file == null || (file.getLayers().isEmpty() && file.getRegistrationMarks().isEmpty()))
            return new Dimension(0, 0);
        Rectangle box = file.calculateBoundingBox(true);
        return new Dimension(box.width, box.height);
    }

    public boolean hasActiveJob()
    {
        return !documents.isEmpty() && cutFile != null;
    }

    public CutFile getCutFile()
    {
        return cutFile;
    }

    public ICutter getCutter()
    {
        // The first document's cutter stands for the job. Documents given to setCutDocuments may
        // have other cutters.
        return documents.isEmpty() ? null : documents.get(0).getCutter();
    }

    public Dimension getJobSize()
    {
        return jobSize;
    }

    // ---- change notices

    public void updateJobSize()
    {
        // The parameter setters do not call this; whoever changes a size-affecting parameter must.
        jobSize = calculateJobSize(cutFile);
        proxyManager.updateProxies(EventType.SIZE_CHANGE);
    }

    public void updatePathInformation()
    {
        proxyManager.updateProxies(EventType.PATH_CHANGE);
    }

    public void updateUISelection()
    {
        proxyManager.updateProxies(EventType.SELECTION_CHANGE);
    }

    /**
     * Marks every document of the job as changed.
     */
    public void setDirtyFlag()
    {
        // Only the documents are marked; the combined file of several documents is not.
        for (CutDocument doc : documents)
            doc.setDirtyFlag(true);
    }

    // ---- job parameters (read from the first document, written to all)

    public CutRotation getRotation()
    {
        // Getters read the first document and setters write every document. With no documents, the
        // defaults are: no rotation, no mirror, scale 1, one copy, gap 0.
        return documents.isEmpty() ? CutRotation.ROTATE_0 : documents.get(0).getRotate();
    }

    public void setRotation(CutRotation rotation)
    {
        for (CutDocument doc : documents)
            doc.setRotate(rotation);
        // Also written to the shown file, so the views can draw it without rebuilding. No view is
        // told; the caller has to call updateJobSize or another update method.
        if (cutFile != null)
            cutFile.rotation = rotation;
    }

    public boolean getMirrorCut()
    {
        return !documents.isEmpty() && documents.get(0).getMirrorCut();
    }

    public void setMirrorCut(boolean mirror)
    {
        for (CutDocument doc : documents)
            doc.setMirrorCut(mirror);
        if (cutFile != null)
            cutFile.mirrorCut = mirror;
    }

    public void setAlignmentMethod(CutAlignmentMethod method)
    {
        for (CutDocument doc : documents)
            doc.setAlignmentMethod(method);
        if (cutFile != null)
            cutFile.alignment = method;
    }

    public double getXScale()
    {
        return documents.isEmpty() ? 1.0 : documents.get(0).getXScale();
    }

    public double getYScale()
    {
        return documents.isEmpty() ? 1.0 : documents.get(0).getYScale();
    }

    public int getXCopies()
    {
        return documents.isEmpty() ? 1 : documents.get(0).getXCopies();
    }

    public void setXCopies(int copies)
    {
        for (CutDocument doc : documents)
            doc.setXCopies(copies);
        if (cutFile != null)
            cutFile.xCopies = copies;
    }

    public int getYCopies()
    {
        return documents.isEmpty() ? 1 : documents.get(0).getYCopies();
    }

    public void setYCopies(int copies)
    {
        for (CutDocument doc : documents)
            doc.setYCopies(copies);
        if (cutFile != null)
            cutFile.yCopies = copies;
    }

    public double getXGap()
    {
        return documents.isEmpty() ? 0 : documents.get(0).getXGap();
    }

    public void setXGap(double gap)
    {
        for (CutDocument doc : documents)
            doc.setXGap(gap);
        if (cutFile != null)
            cutFile.xGap = gap;
    }

    public double getYGap()
    {
        return documents.isEmpty() ? 0 : documents.get(0).getYGap();
    }

    public void setYGap(double gap)
    {
        for (CutDocument doc : documents)
            doc.setYGap(gap);
        if (cutFile != null)
            cutFile.yGap = gap;
    }

    // ---- user actions

    /**
     * Asks, for each changed document, whether to save it, and saves it when told to.
     */
    public void checkSave()
    {
        for (CutDocument doc : documents)
        {
            // Only changed documents are asked about.
            if (!doc.isDirty())
                continue;
            int answer = JOptionPane.showConfirmDialog(OnyxApp.getOwningFrame(),
                    getString("save_changes") + "\n" + doc.getFile().getName(),
                    getString("save"), JOptionPane.YES_NO_OPTION);
            // No, or closing the dialog, clears the flag so the question is not asked again. The
            // changes stay in memory unsaved.
            if (answer == JOptionPane.YES_OPTION)
                doc.save();
            else
                doc.setDirtyFlag(false);
        }
    }

    /**
     * Lets the user choose cut files and the cutter to cut them on, reads them behind a
     * "reading" dialog that can cancel the reading, and makes them the job.
     */
    public void showOpenFileDialog()
    {
        CutServerFileChooser chooser = new CutServerFileChooser(OnyxApp.getOwningFrame(), OnyxApp.getProperty("job_browse_dir"));
        if (!chooser.showOpenDialog())
            return;

        // Saving is offered before reading starts. The old documents stay the job until done
        // replaces them, and they stay if the reading is cancelled.
        checkSave();
        final ICutter cutter = chooser.getSelectedCutter();
        final File[] files = chooser.getSelectedFiles();

        final ReadingFileDialog dialog = new ReadingFileDialog(this, getString("reading_file"));
        SwingWorker<ArrayList<CutDocument>, Void> worker = new SwingWorker<ArrayList<CutDocument>, Void>()
        {
            @Override
            protected ArrayList<CutDocument> doInBackground()
            {
                ArrayList<CutDocument> docs = new ArrayList<CutDocument>();
                for (File file : files)
                {
                    // Cancelling is checked between files, so a file already being read finishes.
                    if (isCancelled())
                        break;
                    CutDocument doc = new CutDocument(file, cutter);
                    if (loadDocument(doc))
                        docs.add(doc);
                    else
                        showError(getString("error_loading") + "\n" + file.getName());
                }
                return docs;
            }

            @Override
            protected void done()
            {
                // The dialog is closed first, whatever the outcome.
                dialog.dispose();
                // After a cancel, get would throw CancellationException, so the old job is kept.
                if (isCancelled())
                    return;
                try
                {
                    // This calls useDocuments directly, not setCutDocuments, because saving was
                    // already offered before reading.
                    useDocuments(get());
                    Messenger.publish(CutJob.this, new CutFileSelectedMessage());
                }
                catch (InterruptedException e)
                {
                    // Restores the interrupt flag that get cleared.
                    Thread.currentThread().interrupt();
                }
                catch (ExecutionException e)
                {
                    ErrorLog.getInstance().logError("CutJob: reading the cut files failed: " + e.getCause());
                }
            }
        };
        dialog.setSwingWorker(worker);
        worker.execute();
        // Shown after execute, so the worker is already running; done disposes the dialog.
        dialog.setVisible(true);
    }

    /**
     * Asks for a scanned (typed) job name among the files of all file lists and makes the
     * matching file the job, on the cutter of its list.
     */
    public void showScanDialog()
    {
        CutterFileListManager manager = CutServerApp.getInstance().getCutterFileListManager();
        ArrayList<String> names = new ArrayList<String>();
        // Names from every file list are offered; files without a name are left out.
        for (CutFileInfo info : manager.getAllActiveFiles())
        {
            String name = info.getFileName();
            if (name != null)
                names.add(name);
        }

        ScanDialog dialog = new ScanDialog(names);
        dialog.setVisible(true);
        if (!dialog.acceptPressed())
            return;

        // The first match across the lists, in order and ignoring case, wins. If nothing matches,
        // nothing happens and no message is shown.
        String accepted = dialog.getAcceptedText();
        for (CutterFileList list : manager.fileLists)
        {
            for (CutFileInfo info : list.getActiveFiles())
            {
                if (accepted.equalsIgnoreCase(info.getFileName()))
                {
                    // Goes through setCutDocument, so saving is offered and the file is loaded. If
                    // loading fails, the job ends up empty and the message is still published.
                    setCutDocument(new CutDocument(info.file, list.cutter));
                    Messenger.publish(this, new CutFileSelectedMessage());
                    return;
                }
            }
        }
    }

    /**
     * Cuts every document of the job in the background; then, as the "recycle" setting says
     * (1: archive, 2: delete, else leave), moves the files away and clears the job.
     */
    public void processJob()
    {
        if (!hasActiveJob())
            return;
        // Copied so the cut works on the documents of this moment, whatever the job becomes
        // meanwhile.
        final ArrayList<CutDocument> docs = new ArrayList<CutDocument>(documents);
        new SwingWorker<Boolean, Void>()
        {
            @Override
            protected Boolean doInBackground()
            {
                boolean allCut = true;
                for (CutDocument doc : docs)
                {
                    // Stops at the first failure. Documents already cut stay cut, later ones are
                    // not cut, and nothing is recycled.
                    if (!doc.cut())
                    {
                        allCut = false;
                        showError(getString("error_cutting") + "\n" + doc.getFile().getName());
                        break;
                    }
                }
                return allCut;
            }

            @Override
            protected void done()
            {
                boolean allCut;
                try
                {
                    allCut = get();
                }
                catch (Exception e)
                {
                    // Any exception from the worker counts as a failed cut.
                    ErrorLog.getInstance().logError("CutJob: cutting failed: " + e);
                    allCut = false;
                }
                if (!allCut)
                    return;

                new UsageReport().submit();
                // The job is cleared only when the files were moved away. Otherwise it stays
                // loaded.
                if (recycle(docs))
                {
                    useDocuments(new ArrayList<CutDocument>());
                    Messenger.publish(CutJob.this, new CutFileSelectedMessage());
                }
            }
        }.execute();
    }

    /**
     * Archives or deletes the cut documents' files as the "recycle" setting says.
     * @return true when the files were moved away.
     */
    static boolean recycle(Collection<CutDocument> docs)
    {
        String recycleType = OnyxApp.getProperty("recycle");
        int t = 0;
        // A missing setting means 0, which leaves the files in place. A value that is not an
        // integer throws NumberFormatException.
        if (recycleType != null)
            t = Integer.parseInt(recycleType);
        if (t != 1 && t != 2)
            return false;
        for (CutDocument doc : docs)
        {
            // A file that fails is only logged. The result stays true, so the job is cleared even
            // when some files remain.
            boolean done = (t == 1) ? doc.archive() : doc.delete();
            if (!done)
                ErrorLog.getInstance().logError("CutJob: the cut file " + doc.getFile() + " could not be archived or deleted.");
        }
        return true;
    }

    /**
     * Deletes the job's files, after asking when confirm is true, and clears the job.
     */
    public void delete(boolean confirm)
    {
        if (!hasActiveJob())
            return;
        if (confirm)
        {
            int answer = JOptionPane.showConfirmDialog(OnyxApp.getOwningFrame(), getString("delete_job_confirm"),
                    getString("delete"), JOptionPane.YES_NO_OPTION);
            if (answer != JOptionPane.YES_OPTION)
                return;
        }
        // Results are not checked, and saving is not offered, so unsaved changes are dropped along
        // with the files.
        for (CutDocument doc : documents)
            doc.delete();
        useDocuments(new ArrayList<CutDocument>());
        Messenger.publish(this, new CutFileSelectedMessage());
    }

    private static void showError(String message)
    {
        JOptionPane.showMessageDialog(OnyxApp.getOwningFrame(), message, "", JOptionPane.ERROR_MESSAGE);
    }

    static String getString(String key)
    {
        // Keys are looked up under CutJob's class, within the "cutserver" resources named by the
        // annotation.
        return ResourceProvider.Factory.getInstance().getString(CutJob.class, key);
    }
}
