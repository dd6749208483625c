/*
 * Defines the interface a variable-data import wizard page implements on top of IVisualProxy:
 * navigation through next, back and cancel, a title and a maximum size, and handling of the
 * collected VariableDataWizardResult. The result is a plain holder whose import choice and column
 * choice sit next to the CSV path, folder and file list.
 */
package onyx.core.source.variabledata;

import java.awt.Dimension;
import java.io.File;

import onyx.framework.ui.IVisualProxy;

public interface IWizardComponent extends IVisualProxy
{
    void next();

    void back();

    void cancel();

    String getWizardTitle();

    Dimension getMaxSize();

    void handleResult(VariableDataWizardResult result);

    public static class VariableDataWizardResult
    {
        public enum ImportChoice
        {
            importCsv,
            importImageFolder,
            importImageBrowse
        }

        public enum ImportColumn
        {
            newColumns,
            existingColumns
        }

        public ImportChoice importChoice;
        public File csvPath;
        public File folder;
        public File[] files;
        public ImportColumn importColumnChoice;

        /**
         * Writes each field to standard output between separator lines; the files array prints
         * through its default toString, not its elements.
         */
        public void printDebug()
        {
            System.out.println("------------------------------------------------------");
            System.out.println("importChoice: " + importChoice);
            System.out.println("csvPath: " + csvPath);
            System.out.println("folder: " + folder);
            System.out.println("files: " + files);
            System.out.println("importColumnChoice: " + importColumnChoice);
            System.out.println("------------------------------------------------------");
        }
    }
}
