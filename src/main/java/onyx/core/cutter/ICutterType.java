package onyx.core.cutter;

import java.io.File;
import java.util.Collection;

/**
 * The cutter type is a definition of a cutter by model and cutter type id.
 */
public interface ICutterType extends Comparable<ICutterType> {
    /**
     * Model name shown for this cutter type.
     */
    public String getModelName();

    /**
     * The Model ID is the ID also commonly referred to in documentation as the
     * MID.
     * 
     * @return the model id.
     */
    public String getModelID();

    /**
     * The string is the manufacturer instance ID. The instances created this way are the ones
     * getCutterInstances returns.
     */
    public ICutter createCutterInstance(String manufacturerInstanceID);

    /**
     * Removes an instance either by its manufacturer instance ID or by the cutter object.
     */
    public void deleteCutterInstance(String manufacturerInstanceID);

    public void deleteCutterInstance(ICutter theCutter);

    /**
     * Gets a list of the cutter instances currently being managed.
     * 
     * @return a collection of the cutter instances.
     */
    public Collection<ICutter> getCutterInstances();

    /**
     * Constraints are useful for determining maximum cut areas and speeds.
     * 
     * @return The constraints for this cutter type.
     */
    public CutterConstraints createCutterConstraints(String resourceFilePath);

    /**
     * Indicates that the cutters of this type should use settings defined in
     * the settings file.
     * 
     * @param settingsFile
     *            the settings file to use.
     */
    public void useSettings(File settingsFile);

    /**
     * An identifier used to identify the cutter across product lines and
     * distributors.
     * 
     * @return A shop unique identifier for this manufacturer.
     */
    public String getPShopID();

    /**
     * The number of ports on the cutter.
     * 
     * @return The number of ports that this type of cutter should have.
     */
    public int getPortNum();

    /**
     * @return true if the cutter is a flatbed cutter.
     */
    public boolean isFlatbed();

}
