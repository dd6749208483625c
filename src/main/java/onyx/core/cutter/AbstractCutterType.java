package onyx.core.cutter;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import onyx.framework.messenger.Messenger;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;

/** 
 * This class contains information about a cutter.  Specifically, the Model Name and Model ID.
 */
public abstract class AbstractCutterType implements ICutterType {

    /** The cutter models ID. */
    private final String MODEL_ID;
    ArrayList<String> cutterDescriptions;
    private LinkedList<ICutter> cutters;
    File settingsDir;
    File settingsFile;
    
    /**
     * The converter is bound to this instance so that unmarshalled copies inherit this object's
     * settings paths.
     */
    private XStream xstream = new XStream();

    protected AbstractCutterType (final String modelID) {

        xstream.allowTypesByWildcard(new String[] { "onyx.**" });
        xstream.registerConverter(
                new AbstractCutterTypeConverter (this));

        this.MODEL_ID = modelID;
        cutters = new LinkedList<ICutter> ();
        cutterDescriptions = new ArrayList<String> ();
    }

    /**
     * Returns the models name represented by this ICutterType.
     * @return The models name represented by this ICutterType.
     */
    @Override
    public abstract String getModelName ();

    /**
     * Returns the model's ID.
     * @return The ID of the model.
     */
    @Override
    public String getModelID () {
        return MODEL_ID;
    }

    /**
     * Returns the default port number used to connect to the cutter.
     * @return The default port number. The default implementation returns 515.
     */
    @Override
    public int getPortNum () {
        // 515 is the default only; subclasses override for models that use another port.
        return 515;
    }

    /**
     * Creates a cutter instance of this type.
     * @return The ICutter instance.
     */
    @Override
    public ICutter createCutterInstance (final String description) {
        
        if (settingsFile != null) {
            // Each instance directory is named by the hex hash of its description, for example a
            // hash of 255 gives "ff". Two descriptions with equal hashes would share one
            // directory.
            File settingDir = new File (settingsFile.getParent (),
                                        Integer.toHexString (description.hashCode ()));
            if (!settingDir.exists ()) {
                settingDir.mkdirs ();
            }

            // Checked again because mkdirs can fail; in that case no cutter is registered and null
            // is returned.
            if (settingDir.exists ()) {
                ICutter newCutter = createNewCutter (description, settingDir);
                cutterDescriptions.add (description);
                cutters.add (newCutter);
                save ();
                Messenger.publish (this, new CutListChangedMessage ());
                return newCutter;
            }
        }
        
        // Also returns null when useSettings has not run or failed to create the settings file.
        return null;
    }

    /**
     * Delete a cutter instance of this type.
     *
     * @param description The description of the cutter instance to delete.
     */
    @Override
    public void deleteCutterInstance (final String description) {
        
        ICutter remove = null;
        
        // The loop does not stop at the first match, so if descriptions repeat, the last match is
        // the one removed.
        for (ICutter c : cutters) {
            
            if (c.getDescription ().equals (description)) {
                remove = c;
            }
        }
        
        if (remove != null) {
            deleteCutterInstance (remove);
        }
    }

    /**
     * Delete a cutter instance of this type.
     *
     * @param cutter The cutter instance to delete.
     */
    @Override
    public void deleteCutterInstance (final ICutter cutter) {
        
        String description = cutter.getDescription ();
        // This path must resolve to the same directory that createCutterInstance builds from
        // settingsFile's parent, namely settingsDir/modelID/hash.
        String path = this.settingsDir + "/" +
                        cutter.getCutterType ().getModelID ();
        File settingDir = new File (path,
                                    Integer.toHexString (description.hashCode ()));
        
        // if the setting directory exists, delete it and its contents
        if (settingDir.exists ()) {
            FileUtils.deleteDir (settingDir);
        }
        
        cutterDescriptions.remove (description);
        cutters.remove (cutter);

        save ();
        Messenger.publish (this, new CutListChangedMessage ());
    }

    /**
     * Returns a Collection of cutter instances of this type.
     *
     * @return A Collection of ICutters installed on this system.
     */
    @Override
    public Collection<ICutter> getCutterInstances () {
        
        LinkedList<ICutter> cutters = new LinkedList<ICutter> ();
        // Returns a copy, so callers cannot change the internal list.
        cutters.addAll (this.cutters);
        return cutters;
    }

    @Override
    public abstract CutterConstraints createCutterConstraints (final String cutterTypeName);

    /**
     * Loads cutters from disk and creates cutter instances.
     *
     * @param settingsDirectory The directory in which all cutter settings are held.
     */
    @Override
    public void useSettings (final File settingsDirectory) {
        
        if (settingsDirectory == null) {
            return;
        }
        
        this.settingsDir = settingsDirectory;
         
        if (!settingsDirectory.exists ()) {
            settingsDirectory.mkdir ();
        }

        // Layout on disk: settingsDir/MODEL_ID/MODEL_ID.xml, with one hashed subdirectory per
        // instance beside the file.
        File settingDir = new File (settingsDirectory, this.MODEL_ID);
        if (!settingDir.exists ()) {
            settingDir.mkdir ();
        }
        
        this.settingsFile = new File (settingDir, MODEL_ID + ".xml");
        
        if (settingsFile.exists ()) {
            load ();
            createKnownCutters ();
        } else {
            try {
                settingsFile.createNewFile ();
                save ();
            } catch (IOException ex) {
                // A null settingsFile disables later instance creation and loading.
                settingsFile = null;
                ErrorLog.getInstance ().logError (ex.getMessage ());
            }
        }
    }

    protected void createKnownCutters () {

        for (String description : cutterDescriptions) {

            File settingDir = new File(new File (this.settingsDir, this.MODEL_ID), 
                                       Integer.toHexString (description.hashCode ()));
            
            // Descriptions whose directory has gone missing stay in the list but get no cutter
            // object.
            if (settingDir.exists()) {
                cutters.add (createNewCutter(description, settingDir));
            }
        }
    }

    public void save () {

        PrintWriter out = null;
        try {
            out = new PrintWriter(this.settingsFile,"UTF-8");
            out.write ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            // Only descriptions are written, through AbstractCutterTypeConverter; cutter objects
            // are rebuilt from directories afterwards.
            xstream.toXML(this,out);
        } catch (Exception ex) {
            ErrorLog.getInstance ().logError (ex.getMessage ());
        } finally {
            if (out != null) {
                out.close ();
            }
        }
    }


    public void load () {

        if (this.settingsFile == null) {
            return;
        }

        FileInputStream is = null;
        InputStreamReader reader = null;
        try {
            is = new FileInputStream(this.settingsFile);
            reader = new InputStreamReader(is,"UTF-8");
            AbstractCutterType cutterType = (AbstractCutterType)xstream.fromXML(reader);

            cutterType.settingsFile = this.settingsFile;
            cutterType.settingsDir = this.settingsDir;

            this.cutterDescriptions = new ArrayList<String>(cutterType.cutterDescriptions);
            // The deserialized copy has no cutters, so this resets the list, and
            // createKnownCutters then fills it.
            this.cutters = new LinkedList<ICutter>(cutterType.cutters);

        } catch (Exception ex) {
            // On a failed read both lists are emptied, so no cutters are recreated.
            ErrorLog.getInstance().logError(ex.toString());
            this.cutterDescriptions = new ArrayList<String>();
            this.cutters = new LinkedList<ICutter> ();
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                }catch (IOException e) {
                }
            }
        }
    }
    
    protected abstract ICutter createNewCutter (final String cutterName, final File settingDir);

    @Override
     public boolean isFlatbed () {
        return false;
    }

     @Override
    public int compareTo (final ICutterType ct) {
        
        if (this == ct) {
            return 0;
        } else {
           // Ordering is by model name, ignoring case; distinct types with equal names compare as
           // 0.
           return this.getModelName ().compareToIgnoreCase (ct.getModelName ());
        }
    }
}
