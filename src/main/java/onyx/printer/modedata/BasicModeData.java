package onyx.printer.modedata;

import onyx.printer.CMMType;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;
import onyx.repository.ModeRepository;

import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.provider.UriParser;

/**
 * Initial command management of mode data. Any specialized data should either extend this type or one of it's children. {@link ModeDataFactory}
 * should then be updated to produce a reference to the specified type.
 * <br>
 * All classes that extend BasicModeData should implement {@link #isValid()}.
 * 
 */
public class BasicModeData implements IModeData {
    
    private String name;
    private IMode mode;
    private TableFile tableFile;
    private SwatchFile swatchFile;
    private CMSType type;
    private boolean isDefault;
    private boolean shared = false;
    
    protected BasicModeData(CMSType type, String name, TableFile table, SwatchFile swatch, IMode mode) {
        this.type = type;
        try {
            // The name may arrive URI-encoded, as when it comes from a file name, so it is decoded
            // once here; if decoding fails, the raw name is kept.
            this.name = UriParser.decode(name);
        } catch(FileSystemException e) {
            this.name = name;
        }
        this.mode = mode;
        tableFile = table;
        swatchFile = swatch;
        // The fields are assigned before this check, but the exception still prevents a half-built
        // object from being returned. Every subclass relies on table and swatch being non-null at
        // construction.
        if(table == null || swatch == null) {
            // invalid state
            throw new NullPointerException();
        }
        // Mode data built without a mode starts out shared; a mode passed in leaves shared false
        // unless setShared is called later.
        if(mode == null)
            shared = true;
    }
    
    protected BasicModeData(BasicModeData data) {
        copyFrom(data);
    }
    
    /**
     * Get name.
     * @return name for mode data
     */
    public String getName() {
        return name;
    }

    /**
     * Get mode managing mode data.
     * @return mode associated to this mode data
     */
    public IMode getMode() {
        return mode;
    }

    /**
     * Sets mode associated to this mode data.
     * @param mode the associated mode
     */
    public void setMode(IMode mode) {
        this.mode = mode;
    }
    
    @Override
    public String toString() {
        return getName();
    }
    
    /**
     * isDefault is not copied, so clones and copies always start with it false.
     */
    protected void copyFrom(BasicModeData data) {
        if(data == null)
            return;
        name = data.name;
        mode = data.mode;
        tableFile = data.tableFile;
        swatchFile = data.swatchFile;
        type = data.type;
        shared = data.shared;
    }
    
    @Override
    public BasicModeData clone() {
        try {
            // super.clone already copies every field, so copyFrom only repeats those assignments;
            // isDefault is kept from the shallow copy.
            BasicModeData clone = (BasicModeData)super.clone();
            clone.copyFrom(this);
            return clone;
        } catch(CloneNotSupportedException ex){
            throw new InternalError();
        }
    }
    
    /**
     * Each file reference is cleared only when its removal succeeded, so a failed removal leaves
     * the object pointing at the file that still exists.
     */
    public void remove() {
        if(swatchFile != null && swatchFile.remove())
            swatchFile = null;
        if(tableFile != null && tableFile.remove())
            tableFile = null;
        if(mode != null) {
            // The data is detached from its mode before the reference is dropped, so the mode no
            // longer lists it.
            mode.removeModeData(this);
            mode = null;
        }
    }
    
    @Override
    public boolean equals(Object obj) {
        // Equality uses only type and name, which matches hashCode. Two entries with the same type
        // and name but different files or modes compare equal.
        if(obj == this) return true;
        if(obj instanceof BasicModeData) {
            BasicModeData md = (BasicModeData)obj;
            if(type != md.type)
                return false;
            if(name != null && md.name != null) {
                if(!name.equals(md.name))
                    return false;
            } else if(!(name == null && md.name == null)) {
                return false;
            }
            return true;
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        int iseed = 37;
        int result = 17;
        // Standard 37/17 hash: with a null type and null name the result is 37*17 = 629.
        result = iseed*result + (type == null ? 0: type.hashCode());
        result = iseed*result + (name == null ? 0: name.hashCode());
        return result;
    }
    
    public TableFile getTable() {
        return tableFile;
    }

    public SwatchFile getSwatch() {
        return swatchFile;
    }

    public CMSType getType() {
        return type;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
    
    /**
     * @return true if table file is encrypted
     */
    public boolean isEncrypted() {
        return tableFile != null && tableFile.isEncrypted();
    }
    
    /**
     * Passes the new name to {@link TableFile#rename(String)} and
     * {@link SwatchFile#rename(String)} in order to physically rename files on filesystem.
     * @param newName the new name
     */
    public boolean rename(String newName){
        // The name field takes the new name once the files have been renamed, and the modified
        // time of the mode is updated.
        if(tableFile != null)
            tableFile.rename(newName);
        if(swatchFile != null)
            swatchFile.rename(newName);
        name = newName;
        ModeRepository.updateModifiedTime(mode);
        return true;
    }
    
    /**
     * @param shared the shared to set
     */
    public void setShared(boolean shared) {
        this.shared = shared;
    }

    /**
     * @return the shared
     */
    public boolean isShared() {
        return shared;
    }
    
    /**
     * @return true if both swatch and table are valid; false otherwise
     */
    public boolean isValid() {
        return tableFile != null && tableFile.isValid() &&
                swatchFile != null && swatchFile.isValid();
    }
    
    /**
     * @return the isLinked
     */
    public boolean isLinked() {
        // This relies on the constructor guarantee that both files are non-null; after remove()
        // clears them, this call would throw.
        return tableFile.isLink() || swatchFile.isLink();
    }

	@Override
	public CMMType getCMM() {
		// Subclasses that wrap ICC profiles override this to read the engine type from the
		// profile.
		return CMMType.ONYX;
	}
}
