package onyx.printer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import onyx.framework.utils.ErrorLog;

import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;

/**
 * <p>
 * A table file is a color control module file, optionally with the .Link suffix.
 * </p>
 * 
 */
public class TableFile extends AbstractCMSFile
{
    /** Does this file have the encrypted header? */
    private boolean encrypted = false;

    /**
     * Encrypted header = 'ECFF' as a byte array.
     */
    private final static byte[] ENCRYPTED_HEADER = new byte[] {0x45, 0x43, 0x46, 0x46};

    /**
     * Creates a file type with the file name and file type of the specified Color Management System type
     * 
     * @param type
     *            the Color Management System type associated with this file
     * @param fileObject
     *            the file backing this object
     */
    public TableFile(CMSType type, FileObject fileObject)
    {
        super(type, fileObject);

        try
        {
            FileObject file = getFile();

            // Only an existing regular file is read, so a folder or a missing path leaves
            // encrypted false.
            if ((file != null) && (file.exists()) && (file.getType().equals(FileType.FILE)))
            {
                FileContent content = file.getContent();
                InputStream inputStream = content.getInputStream();

                byte[] headerByteArray = new byte[ENCRYPTED_HEADER.length];

                // A file shorter than the header, or a short read, is treated as not encrypted.
                if (inputStream.read(headerByteArray) == headerByteArray.length)
                {
                    encrypted = Arrays.equals(headerByteArray, ENCRYPTED_HEADER);
                }

                // The content and file are closed only on the success path. An exception above
                // skips these calls.
                content.close();
                file.close();
            }
        }

        catch (FileSystemException e)
        {
            // Any failure is logged and leaves encrypted false. Construction itself never fails
            // for this reason.
            ErrorLog.getInstance().logError("Unable to determine encrypted if encrypted -- " + e.getMessage());
        }
        catch (IOException e)
        {
            ErrorLog.getInstance().logError(
                "Problem reading first " + ENCRYPTED_HEADER.length + " bytes, corrupt or invalid file? -- "
                    + e.getMessage());
        }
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
        String coreName = getCoreName();

        // Determine the extension of the object
        String extension = getType().getExtension()[0];

        // The match is case-insensitive. When several extensions match, the last one in the type's
        // list wins.
        for (String currentExtension : getType().getExtension())
        {
            if (coreName.toLowerCase().endsWith(currentExtension.toLowerCase()))
            {
                extension = currentExtension;
            }
        }

        // Removes the extension and the one separator before it. For "Paper.abc": 9 - 3 - 1 = 5,
        // giving "Paper". A core name shorter than the extension plus one character makes
        // substring throw.
        return coreName.substring(0, coreName.length() - extension.length() - 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getExtension()
    {
        // Determine the extension of the object
        String coreName = getCoreName();
        // The first extension is the default when none of the type's extensions matches the name.
        String extension = getType().getExtension()[0];

        for (String currentExtension : getType().getExtension())
        {
            if (coreName.toLowerCase().endsWith(currentExtension.toLowerCase()))
            {
                extension = currentExtension;
            }
        }

        if (isLink())
        {
            // Links report the extension followed by ".Link".
            extension += ".Link";
        }

        return extension;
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
                    // A zero-length file counts as invalid.
                    valid = fileSize > 0;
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
     * {@inheritDoc}
     */
    @Override
    public boolean isEncrypted()
    {
        // Fixed at construction from the file's first bytes. Later changes to the file are not
        // seen.
        return encrypted;
    }
}
