package onyx.framework.utils;

import de.schlichtherle.io.ArchiveDetector;
import de.schlichtherle.io.ArchiveException;
import de.schlichtherle.io.ArchiveWarningException;
import de.schlichtherle.io.DefaultArchiveDetector;
import de.schlichtherle.io.File;

/**
 * Utility class for manipulating zip files.
 */
public final class ZipUtils
{
   /**
    * Runs once when the class loads, so every de.schlichtherle File made by this class afterwards
    * sees these extensions as zip archives. Each pair in the array is an extension followed by the
    * driver class used for it.
    */
   static
   {
      // Treat these extensions as zip archives as well
      File.setDefaultArchiveDetector(
          new DefaultArchiveDetector(
              ArchiveDetector.DEFAULT,
              new String[] {
                  "PrnInst", "de.schlichtherle.io.archive.zip.Zip32Driver",
                  "job",     "de.schlichtherle.io.archive.zip.Zip32Driver",
                  "LOJ",      "de.schlichtherle.io.archive.zip.Zip32Driver"
              }));
   }

   /**
    * Extracts the contents of a zip file into a destination directory.
    *
    * @param zipFile the zip file to extract
    * @param destinationDirectory the location to put zip contents
    * @return true if the operation was successful
    */
   public static boolean extractZipContents(java.io.File zipFile,
                                            java.io.File destinationDirectory)
   {
      // Both arguments are required; a null is logged as a warning rather than thrown, and the
      // caller only sees false.
      if (zipFile == null || destinationDirectory == null)
      {
         ErrorLog.getInstance().logWarning("null passed to extractZipContents");
         return false;
      }

      // Check to make sure the zip file exists
      if (!zipFile.exists())
      {
         // A missing source is logged as an error and reported as false, never as an exception.
         ErrorLog.getInstance().logError("Unable to extract zip file: " +
            zipFile.getAbsolutePath() + " does not exist");
         return false;
      }

      // Make the destination directory if it doesn't exist
      if (!destinationDirectory.exists())
      {
         // Create the destination directory
         if (!destinationDirectory.mkdirs())
         {
            // mkdirs also creates missing parent directories; if it fails, nothing has been
            // extracted yet.
            ErrorLog.getInstance().logError("Unable to extract zip file to " +
               destinationDirectory.getAbsolutePath() + ": Can not create directory");
            return false;
         }
      }

      // Make a virtual zip file object
      File zipFileObj = new File(zipFile);

      // Unzip the contents
      return zipFileObj.archiveCopyAllTo(new File(destinationDirectory));
   }

   /**
    * Lists the contents of a zip file.
    *
    * @param zipFile the zip file to list
    * @return an array of file and directory (relative) names in this zip file (paths separated
    *         by "/"); null if an error occurred
    */
   public static String[] listZipContents(java.io.File zipFile)
   {
      // A null argument returns null without logging, unlike the other methods, which log a
      // warning.
      if (zipFile == null)
         return null;

      // Make sure that the zip file exists
      if (!zipFile.exists())
      {
         ErrorLog.getInstance().logError("Unable to list zip file: " +
            zipFile.getAbsolutePath() + " does not exist");
         return null;
      }

      // Wrapping the file in a de.schlichtherle File makes list() return the archive's top-level
      // entry names rather than directory entries on disk.
      return new File(zipFile).list();
   }

   /**
    * Adds a file to a zip file.
    *
    * @param zipFile the zip file to add the file to
    * @param fileToAdd the file to add to the zip file
    * @param path the relative path to add the file to within the zip file. Paths are separated with
    * "/" characters or "\\"
    * @return true if the operation was successful
    */
   public static boolean addFileToZip(java.io.File zipFile, java.io.File fileToAdd, String path)
   {
      // path is not checked here, so a null path fails further down at replaceAll.
      if (zipFile == null || fileToAdd == null)
      {
         ErrorLog.getInstance().logWarning("null passed to addFileToZip");
         return false;
      }

      boolean success;

      // Make sure that the file to add exists
      if (!fileToAdd.exists())
      {
         ErrorLog.getInstance().logError("Unable to add file: " +
            fileToAdd.getAbsolutePath() + " does not exist");
         return false;
      }

      // Get the absolute zip file path
      String zipPath = zipFile.getAbsolutePath();
      // Backslashes become "/" so both separators map to the same archive path; "a\\b/c.txt"
      // becomes "a/b/c.txt".
      String tmpPath = path.replaceAll("\\\\", "/");
      // The last component is the entry name itself; only the components before it are treated as
      // directories.
      String[] pathCmps = tmpPath.split("/");

      // Make sure all the intermediate directories exist in the new archive
      String tmpDir = "";
      // Creates each parent in turn, shortest first. For "a/b/c.txt" it makes "a/" and then
      // "a/b/", so each directory exists before its child.
      for (int x = 0; x < pathCmps.length - 1; x++)
      {
         // Make the new directory
         tmpDir += pathCmps[x] + "/";
         // Inside an archive path, mkdir creates a directory entry in the zip rather than a
         // directory on disk.
         new File(zipPath + "/" + tmpDir + "/").mkdir();
      }

      // Add the file to the given path
      File tmp = new File(zipFile.getAbsolutePath() + "/" + tmpPath);
      // The archive change is only written out by the umount that follows, so umount must not be
      // skipped or moved before this call.
      success = tmp.archiveCopyAllFrom(fileToAdd);

      // Umount the archive
      success &= umount();

      return success;
   }

   /**
    * Removes files from a zip file.
    *
    * @param zipFile the zip file to remove the file from
    * @param filesToRemove an array of relative paths (separated as <code>path.split("/")</code>) to
    * remove
    * @return true if the operation was successful
    */
   public static boolean removeFilesFromZip(java.io.File zipFile, String[] filesToRemove)
   {
      // filesToRemove is not checked for null, so a null array fails in the loop.
      if (zipFile == null)
      {
         ErrorLog.getInstance().logWarning("null passed to removeFilesFromZip");
         return false;
      }

      File tmpFile;
      // Starts as true and is ANDed with each deletion, so one failure makes the whole result
      // false, while the rest are still tried.
      boolean result = true;

      // Get the absolute zip path
      String absZipPath = zipFile.getAbsolutePath().replaceAll("\\\\", "/");

      // Go through the files to remove and delete them
      for (int x = 0; x < filesToRemove.length; x++)
      {
         // The zip path is normalised to "/" so that it joins cleanly with the "/"-separated
         // relative entry paths.
         tmpFile = new File(absZipPath + "/" + filesToRemove[x]);
         // deleteAll removes a directory entry together with everything under it.
         result &= tmpFile.deleteAll();
      }

      // Umount the archive
      result &= umount();

      return result;
   }

   /**
    * Adds the contents of one zip file to another.
    *
    * @param zipFile the zip file to add the contents of another zip file to
    * @param zipToAdd the zip file whose contents should be added to zipFile
    * @param path the destination path within the zip file
    * @return true if the operation was successful
    */
   public static boolean addZipToZip(java.io.File zipFile, java.io.File zipToAdd, String path)
   {
      // path is not checked, so a null path fails at replaceAll below.
      if (zipFile == null || zipToAdd == null)
      {
         ErrorLog.getInstance().logWarning("null passed to addZipToZip");
         return false;
      }

      String tmpPath;
      String[] pathCmps;
      String tmpDir = "";

      // Make sure that the zip file exists
      if (!zipFile.exists())
      {
         // Create the root of the virtual zip file
         if (!new File(zipFile).mkdir())
         {
            // If the target zip is missing, mkdir on the virtual File creates it as an empty
            // archive. This message is only logged when that creation fails.
            ErrorLog.getInstance().logError("Error adding to " + 
               zipFile.getAbsolutePath() + ": file does not exist");
            return false;
         }
      }

      // Make sure that the zip to add exists
      if (!zipToAdd.exists())
      {
         ErrorLog.getInstance().logError("Error adding files from " +
            zipToAdd.getAbsolutePath() + ": file does not exist");
         return false;
      }

      // Append a "/" to the path if it doesn't have one
      tmpPath = path.replaceAll("\\\\", "/");
      // The trailing "/" makes path name a directory. Unlike addFileToZip, every component,
      // including the last, is therefore created as a directory below.
      if (!tmpPath.endsWith("/"))
         tmpPath += "/";

      // Split the path into path components
      pathCmps = tmpPath.split("/");

      // Make sure all the intermediate directories exist
      tmpDir = "";
      String absPath = zipFile.getAbsolutePath();
      // For "lib/ext/" this creates "lib/" and then "lib/ext/" inside the archive.
      for (int x = 0; x < pathCmps.length; x++)
      {
         // Make the new directory
         tmpDir += pathCmps[x] + "/";
         new File(absPath + "/" + tmpDir + "/").mkdir();
      }

      // Copy the zip to the new destination
      File dest = new File(absPath + "/" + tmpPath);
      // Wrapping zipToAdd in a de.schlichtherle File makes it read as an archive, so its entries
      // are copied into dest rather than the zip file as one entry.
      boolean result = dest.archiveCopyAllFrom(new File(zipToAdd));

      // Umount the archive
      result &= umount();

      return result;
   }

   /**
    * Creates a zip file containing the given directory's contents.
    *
    * @param dir the directory whose contents should be zipped
    * @param destination the location to put the new zip file
    * @return true if the zip file was created
    */
   public static boolean createZip(java.io.File dir, java.io.File destination)
   {
      // Returns false on null or on a missing source. result stays false unless a copy succeeds.
      if (dir == null || destination == null)
      {
         ErrorLog.getInstance().logWarning("null passed to createZip");
         return false;
      }

      if (!dir.exists())
      {
         ErrorLog.getInstance().logError("Unable to zip " + dir.getAbsolutePath() +
            ": directory does not exist");
         return false;
      }

      boolean result = false;

      // A single file is copied as one entry named after the file inside the destination archive.
      // A directory has its contents copied into the archive root.
      if (!dir.isDirectory())
      {
         File destT = new File(destination.getAbsolutePath() + "/" + dir.getName());
         result = destT.archiveCopyFrom(dir);
      }
      else
      {
         // Make a virtual zip file object
         File zipFileObj = new File(destination);

         // Make the zip file
         result = zipFileObj.archiveCopyAllFrom(dir);
      }

      // Umount the archive
      result &= umount();

      return result;
   }

   /**
    * Umount a zip file.
    *
    * @return true if the changes were written
    */
   private static boolean umount()
   {
      // File.umount writes out and releases every archive that is open, not just the one used by
      // the caller. A warning still means the archive was written; any other ArchiveException
      // means the changes were lost.
      try
      {
         // Unmount all archives (this should only happen at the
         // end of an operation)
         File.umount();
      }
      catch (ArchiveWarningException e) {}
      catch (ArchiveException e)
      {
         ErrorLog.getInstance().logError("Unable to write zip file: " + e.getMessage());
         return false;
      }
      return true;
   }
}
