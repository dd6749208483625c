package onyx.printer;

import onyx.framework.utils.ErrorLog;

import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;

/**
 * <p>
 * A swatch file is a color control module file which includes the Swa suffix or the Swa.Link suffix.
 * </p>
 *
 */
public class SwatchFile extends AbstractCMSFile
{
    /**
     * Creates a file type with the file name and file type of the specified Color Management System type
     * 
     * @param type
     *            the Color Management System type associated with this file
     * @param fileObject
     *            the file backing this object
     */
    public SwatchFile(CMSType type, FileObject fileObject)
    {
        super(type, fileObject);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return getBaseName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getBaseName()
    {
        // Get the base name of the object
        String baseName = getCoreName();

        // Determine the extension of the object
        String extension = getExtension();

        // The index is where the separator before the extension sits. For a core name
        // "Paper.abcSwa" with extension "abcSwa": 12 - 6 - 1 = 5, giving "Paper".
        int index = (baseName.length() - extension.length()) - 1;

        // index must be positive, so a name that is only the extension, or the extension plus
        // separator, is returned unchanged.
        if ((index > 0) && (baseName.endsWith(extension)))
        {
            baseName = baseName.substring(0, index);
        }
        else if (extension.endsWith(".Link"))
        {
            extension = extension.substring(0, extension.length() - ".Link".length());
            index = (baseName.length() - extension.length()) - 1;

            if ((index > 0) && (baseName.endsWith(extension)))
            {
                baseName = baseName.substring(0, index);
            }
        }

        return baseName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getExtension()
    {
        // The first extension in the list acts as the default
        String bestExtension = getType().getExtension()[0];

        String baseName = getCoreName();

        // The "Swa" suffix is removed before matching, so the type's extensions are compared
        // against the name without it.
        if (baseName.endsWith("Swa"))
        {
            baseName = baseName.substring(0, baseName.length() - "Swa".length());
        }

        for (String currentExtension : getType().getExtension())
        {
            if (baseName.toLowerCase().endsWith(currentExtension.toLowerCase()))
            {
                bestExtension = currentExtension;
            }
        }

        // The result always ends in "Swa", plus ".Link" for links.
        bestExtension += "Swa";

        if (isLink())
        {
            bestExtension += ".Link";
        }

        return bestExtension;
    }

    /**
     * Gets the file's base name, without the link suffix for links
     * 
     * @return the file's base name, without the link suffix for links
     */
    private String getCoreName()
    {
        FileObject fileObject = this.fileObject;

        // Falls back to the superclass's file when this object's own field is unset.
        if (fileObject == null)
        {
            fileObject = super.getFile();
        }

        String coreName = fileObject.getName().getBaseName();

        // For a link, ".Link" is removed only when it is present in the name.
        if (isLink() && coreName.endsWith(".Link"))
        {
            coreName = coreName.substring(0, coreName.length() - ".Link".length());
        }

        return coreName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid()
    {
        boolean valid = false;

        try
        {
            FileObject fileObject = getFile();

            if ((fileObject != null) && (fileObject.exists()))
            {
                FileContent fileContent = fileObject.getContent();

                if (fileContent != null)
                {
                    // Only a non-empty file is valid
                    long fileSize = fileContent.getSize();
                    // The content is closed once the size has been read.
                    fileContent.close();
                    // A zero-length file counts as invalid.
                    valid = fileSize > 0;
                }
                else
                {
                    fileObject.close();
                }
            }
        }
        catch (FileSystemException e)
        {
            // An error reading the file is logged and the file is reported invalid.
            ErrorLog.getInstance().logError("Unable to determine file size -- " + e.getMessage());
        }

        return valid;
    }

    /**
     * @return <code>false</code> as check is only implemented in {@link TableFile} for swatch file types.
     */
    @Override
    public boolean isEncrypted()
    {
        // Currently no checks for encryption of swatch file types.
        return false;
    }
}
