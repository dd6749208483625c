package onyx.core.source.variabledata;

import java.io.File;

/**
 * A mutable holder of wizard choices. Every field starts as null until it is set.
 */
public class IWizardComponent$VariableDataWizardResult
{
    public IWizardComponent$VariableDataWizardResult$ImportChoice importChoice;
    public File csvPath;
    public File folder;
    public File[] files;
    public IWizardComponent$VariableDataWizardResult$ImportColumn importColumnChoice;

    public void printDebug()
    {
        System.out.println("------------------------------------------------------");
        System.out.println("importChoice: " + importChoice);
        System.out.println("csvPath: " + csvPath);
        System.out.println("folder: " + folder);
        // Prints the array reference, not the individual file names.
        System.out.println("files: " + files);
        System.out.println("importColumnChoice: " + importColumnChoice);
        System.out.println("------------------------------------------------------");
    }
}
