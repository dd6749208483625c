/*
 * Reads the printer's Workflow.xml, checks it against a bundled schema, and builds CustomWorkflow
 * objects from its workflow entries. getDocument caches one parsed document in static fields,
 * together with the printer it came from. It reloads when the printer changes or after
 * invalidate(), and it writes the bundled default file into the printer repository when the file
 * is missing or fails the schema. The public load methods fetch that document and pick a workflow:
 * by name, through a chooser dialog, or by taking the first entry. They then register the result
 * with the printer.
 */
package onyx.mediamanager.workflow;

import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.security.Definitions.ProfilerFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IPrinter;
import onyx.repository.PrinterRepository;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class WorkflowLoader {

    /**
     * Printer the cached document belongs to; getDocument compares it by identity to decide
     * whether to reload.
     */
    private static IPrinter printer;
    private static Document document;
    /**
     * True whenever the cached document must not be used; only a successful parse in getDocument
     * clears it.
     */
    private static boolean invalid = true;

    /**
     * With no name this defers to the type-only load, which also marks the result temporary. If a
     * name is given but absent from the file, the private load falls back to type-based selection,
     * and the result is not marked temporary on this path.
     */
    public static CustomWorkflow load(WorkflowPrinter printer, CustomWorkflow.WorkflowType type, String name) {
        if (name == null) {
            return load(printer, type);
        }
        Document doc = getDocument(printer);
        if (doc == null) {
            return null;
        }
        CustomWorkflow cw = load(doc, type, name);
        if (cw != null) {
            printer.addWorkflow(cw);
        }
        return cw;
    }

    /**
     * Selects by type alone (chooser or first entry) and marks the workflow temporary before
     * registering it with the printer.
     */
    public static CustomWorkflow load(WorkflowPrinter printer, CustomWorkflow.WorkflowType type) {
        Document doc = getDocument(printer);
        if (doc == null) {
            return null;
        }
        CustomWorkflow cw = load(doc, type);
        if (cw != null) {
            cw.setTemporary(true);
            printer.addWorkflow(cw);
        }
        return cw;
    }

    /**
     * Does anything only when the file holds more than one workflow entry; with zero or one entry
     * nothing is loaded. Entries without attributes or without a name attribute are skipped, and
     * each remaining name is loaded as GENERIC.
     */
    public static void loadAllWorkflows(WorkflowPrinter printer) {
        Document doc = getDocument(printer);
        if (doc == null) {
            return;
        }
        NodeList nl;
        Node node;
        NamedNodeMap attributes;
        Node attrib;
        String name;
        nl = XMLUtil.getNodes(doc, "workflows/workflow");
        int count = nl.getLength();
        if (count > 1) {
            Vector<String> workflows = new Vector<String>();
            for (int i = 0; i < count; i++) {
                node = nl.item(i);
                if (node == null) {
                    continue;
                }
                attributes = node.getAttributes();
                if (attributes != null) {
                    attrib = attributes.getNamedItem("name");
                    if (attrib == null) {
                        continue;
                    }
                    name = attrib.getNodeValue();
                    workflows.add(name);
                }
            }
            for (String workflowName : workflows) {
                CustomWorkflow cw = load(printer, CustomWorkflow.WorkflowType.GENERIC, workflowName);
                if (cw != null) {
                    printer.addWorkflow(cw);
                }
            }
        }
    }

    /**
     * Returns the cached document when it was built for this same printer and is still valid;
     * otherwise it rebuilds the cache. Null means no usable document: no printer, repository or
     * root, a file that cannot be created, a schema failure even after restoring the default, or a
     * file system error, which is logged.
     */
    private static Document getDocument(IPrinter printer) {
        try {
            if (document == null || printer != WorkflowLoader.printer) {

                // Marked invalid up front so that any early return below leaves the cache
                // unusable.
                invalid = true;

                // Ensure printer isn't null
                if (printer == null) {
                    return null;
                }

                // Get printer repository
                PrinterRepository printerRepository = printer.getRepository();
                if (printerRepository == null) {
                    return null;
                }

                // Get the root file object of the printer repository
                FileObject rootFile = printerRepository.getRoot();
                if (rootFile == null) {
                    return null;
                }

                // Workflow.xml
                FileObject workflowFO = rootFile.getChild("Workflow.xml");
                if (workflowFO == null) {
                    // A missing file is replaced by the bundled default and then looked up again.
                    if (!copyDefaultWorkflow(rootFile) || (workflowFO = rootFile.getChild("Workflow.xml")) == null) {
                        return null;
                    }
                }

                WorkflowLoader.printer = printer;
                document = null;
                try {
                    // Any parse or validation exception is swallowed, so a null document is the
                    // only sign of failure here.
                    document = XMLUtil.loadXML(workflowFO, WorkflowLoader.class.getResourceAsStream("workflow.xsd"));
                } catch (Exception ex) {
                }

                if (document == null) {
                    // The current file is written over with the bundled default and parsed once
                    // more. The cache is marked valid only if that second parse succeeds.
                    if (copyDefaultWorkflow(rootFile)) {
                        try {
                            document = XMLUtil.loadXML(workflowFO, WorkflowLoader.class.getResourceAsStream("workflow.xsd"));
                        } catch (Exception ex) {
                        }
                        if (document != null) {
                            invalid = false;
                        }
                    }
                    if (invalid) {
                        ErrorLog.getInstance().logError("Workflow configuration file does not conform to schema");
                        return null;
                    }
                } else {
                    invalid = false;
                }
            }

            // Ensure that the xml loaded properly by be sure we already have or now have a document
            if (document == null || invalid) {
                return null;
            }

            return document;
        } catch (FileSystemException ex) {
            ErrorLog.getInstance().logError(ex.getMessage());
            return null;
        } finally {
            // The printer is recorded even on an early return. If such a return leaves a document
            // from another printer cached, the next call for this printer finds a matching printer
            // and a non-null document and skips the reload. Because invalid is still set, it
            // returns null until invalidate() clears the cache.
            WorkflowLoader.printer = printer;
        }
    }

    /**
     * Builds the workflow for the named entry, or defers to type-based selection when no entry has
     * that name. That method calls back here only with a name it has confirmed exists, so the two
     * cannot recurse endlessly.
     */
    private static CustomWorkflow load(Document doc, CustomWorkflow.WorkflowType type, String name) {
        CustomWorkflow cw;

        boolean iccWorkflow = true;

        NodeList nl = XMLUtil.getNodes(doc, "workflows/workflow[@name='" + name + "']");
        if (nl.getLength() == 0) {
            cw = load(doc, type);
        } else {
            Node node;
            NamedNodeMap attributes;

            node = nl.item(0);
            attributes = node.getAttributes();
            // icc defaults to true when absent; parseBoolean turns any value other than a
            // case-insensitive "true" into false.
            Node attrib = attributes.getNamedItem("icc");
            if (attrib != null) {
                iccWorkflow = Boolean.parseBoolean(attrib.getNodeValue());
            }

            // From here nl holds the entry's feature elements, and this same list is handed to the
            // workflow constructor chosen below.
            nl = XMLUtil.getNodes(doc, "workflows/workflow[@name='" + name + "']/feature");
            cw = null;
            boolean useG7Profiler = false;
            int nodeSize = nl.getLength();
            // The features are scanned only to learn whether G7Validation is requested.
            for (int i = 0; i < nodeSize; i++) {
                node = nl.item(i);
                attributes = node.getAttributes();
                if (attributes != null) {
                    attrib = attributes.getNamedItem("name");
                    String s = attrib.getNodeValue();
                    if (s.equals("G7Validation")) {
                        useG7Profiler = true;
                    }
                }
            }
            switch (type) {
                case CREATE_MEDIA:
                    cw = new CustomNewMediaWorkflow(name, nl);
                    break;
                case CREATE_MODE:
                    cw = new CustomNewModeWorkflow(name, nl);
                    break;
                case EDIT_MEDIA:
                    cw = new CustomEditMediaWorkflow(name, nl);
                    break;
                case EDIT_MODE:
                    cw = new CustomEditModeWorkflow(name, nl);
                    break;
                case RECALIBRATE:
                    cw = new CustomRecalibrationWorkflow(name, nl);
                    break;
                case GENERIC:
                    cw = new GenericWorkflow(name, nl);
                    break;
            }//switch
            // A workflow using G7 validation is unavailable when that profiler feature isn't supported
            if (!OnyxSecurityManager.getProvider().isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_VERIFYG7CURVE) && useG7Profiler) {
                cw = null;
            }
            if (cw == null) {
                return null;
            }
            // Runs only for a workflow that survived the type switch and the G7 check.
            cw.setICCWorkflow(iccWorkflow);

            ArrayList<IStep> steps = cw.getSteps();
            // A workflow with no steps is discarded.
            if (steps.size() == 0) {
                return null;
            }
            // Reset every step to its initial state
            for (IStep step : steps) {
                step.setVisited(false);
                step.setState(StepState.INCOMPLETE);
            }
        }
        return cw;
    }

    /**
     * Chooses which entry to load when no name is given. With several entries and any type other
     * than RECALIBRATE, the user picks from a chooser. The chooser lists only named entries, and
     * it leaves out those with a G7Validation feature when that profiler feature is unsupported.
     * With exactly one entry, or several for RECALIBRATE, the first entry is used. For example,
     * three entries and type RECALIBRATE load the first entry without asking.
     */
    protected static CustomWorkflow load(Document doc, CustomWorkflow.WorkflowType type) {
        NodeList nl;
        Node node;
        NamedNodeMap attributes;
        Node attrib;
        String name = null;

        nl = XMLUtil.getNodes(doc, "workflows/workflow");
        boolean useG7Profiler = OnyxSecurityManager.getProvider().isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_VERIFYG7CURVE);

        int count = nl.getLength();
        if (count > 1 && !type.equals(CustomWorkflow.WorkflowType.RECALIBRATE)) {
            Vector<String> workflows = new Vector<String>();
            for (int i = 0; i < count; i++) {
                node = nl.item(i);
                if (node == null) {
                    continue;
                }
                attributes = node.getAttributes();
                if (attributes != null) {
                    attrib = attributes.getNamedItem("name");
                    if (attrib == null) {
                        continue;
                    }
                    String avoid = "G7Validation";
                    NodeList subList = XMLUtil.getNodes(node, "feature[@name='" + avoid + "']");
                    if (useG7Profiler || subList.getLength() <= 0) {
                        name = attrib.getNodeValue();
                        workflows.add(name);
                    }
                }
            }
            WorkflowChooser wc = new WorkflowChooser(workflows);
            wc.showDialog(true);
            // Dismissing the chooser without accepting loads nothing.
            if (wc.acceptPressed() == false) {
                return null;
            }
            // If every entry was filtered out, the combo box is empty and getSelectedItem returns
            // null, so the check below returns null.
            name = wc.getSelection();
        } else if (count == 1 || (count > 1 && type.equals(CustomWorkflow.WorkflowType.RECALIBRATE))) {
            node = nl.item(0);
            attributes = node.getAttributes();
            if (attributes != null) {
                attrib = attributes.getNamedItem("name");
                if (attrib != null) {
                    name = attrib.getNodeValue();
                }
            }
        }
        // If the file has no workflows, name stays null, and nothing is loaded.
        if (name == null || XMLUtil.getNodes(doc, "workflows/workflow[@name='" + name + "']").getLength() == 0) {
            // Also reached when the first entry has no name attribute.
            return null;
        }
        return load(doc, type, name);
    }

    /**
     * Copies the Workflow.xml resource stored beside this class into the repository root, writing
     * over any existing content. Returns false when the resource is missing, no output stream is
     * available, the write fails or a file system error occurs. Returns true only after a complete
     * write.
     */
    private static boolean copyDefaultWorkflow(FileObject rootFile) {
        try {
            InputStream input = WorkflowLoader.class.getResourceAsStream("Workflow.xml");
            if (input == null) {
                return false;
            }
            FileObject fileInTarget = rootFile.resolveFile("Workflow.xml");
            fileInTarget.createFile();
            OutputStream output = fileInTarget.getContent().getOutputStream();
            if (output == null) {
                return false;
            }
            if (!FileUtils.write(input, output)) {
                return false;
            }
            // Close failures are ignored because the content has already been written.
            try {
                input.close();
                output.close();
            } catch (IOException ex) {
            }

            return true;
        } catch (FileSystemException ext) {
            return false;
        }
    }

    /**
     * Invalidate workflow
     */
    public static void invalidate() {
        // With the document cleared, getDocument reparses on its next call, even for the same
        // printer.
        document = null;
        invalid = true;
    }

    /**
     * Chooser dialog listing workflow names in a combo box. accept() only records that accept was
     * pressed, and the caller reads the chosen name afterwards.
     */
    static class WorkflowChooser extends BasicDialog implements DialogListener {

        private JComboBox workflowCombo;

        /**
         * Stays false unless accept() is called, so any other way of closing counts as not
         * accepted.
         */
        private boolean acceptPressed = false;

        WorkflowChooser(Vector<String> workflows) {
            super(true);

            TransPanel view = new TransPanel(new StackedBorderLayout(10, 10));
            // Fixed preferred size of 250 by 55 pixels for the label and combo box.
            view.setPreferredSize(new Dimension(250, 55));
            view.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            JLabel textLabel = new JLabel(WorkflowUtils.getString("choose_workflow"));
            textLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
            view.add(textLabel, "North");

            workflowCombo = new JComboBox(workflows);
            view.add(workflowCombo, "North");

            setTitle(WorkflowUtils.getString("choose_workflow_title"));
            setView(view);
            setAcceptVisible(true);
            setDefaultButton(0);
            setListener(this);
            setIconsOnButtons(false);

            pack();
        }

        /**
         * Returns null when the list of names was empty.
         */
        String getSelection() {
            return (String) workflowCombo.getSelectedItem();
        }

        boolean acceptPressed() {
            return acceptPressed;
        }

        public void accept() {
            acceptPressed = true;
        }

        public void cancel() {
        }

        public void help() {
        }
    }
}
