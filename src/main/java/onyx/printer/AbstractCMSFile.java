package onyx.printer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import onyx.framework.utils.ErrorLog;

import org.apache.commons.vfs.FileChangeEvent;
import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileListener;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.impl.DefaultFileMonitor;
import org.apache.commons.vfs.provider.UriParser;

/**
 * Base for CMS data files backed by a Commons VFS FileObject. A file whose base name ends in
 * ".Link" holds a path to the real file on its first line, and getFile, getPath and toString
 * follow that path.
 */
public abstract class AbstractCMSFile implements ICMSFile
{
    /** Constant value to indicate if we are debuging file deletions */
   private static final boolean DEBUG_DELETES = debugDeletes();

   private CMSType type;
   protected FileObject fileObject;
   private boolean isLink;   // indicates if file is a link

   /**
    * Create a new ICMSFile of the given <code>type</code>
    *
    * @param type  Type of CMS file.
    * @param fileToUse  File to use when storing ICM data.
    */
   public AbstractCMSFile(CMSType type, FileObject fileToUse)
   {
      this.type = type;
      fileObject = fileToUse;
      if (fileObject != null)
      {
	 // The check is case-sensitive, so ".link" is not treated as a link. It is done only at
	 // construction, and rename does not recompute it.
	 isLink = fileObject.getName().getBaseName().endsWith(".Link");
      }
   }

   /**
    * @return  the currently open ICM as a Java file.
    */
   public FileObject getFile()
   {
      // For a link this reads and resolves the link file on every call, and it returns null if the
      // link cannot be read.
      FileObject file = fileObject;

      if (isLink())   // if we are dealing with a link file
      {
	 // parse the file and get the real file location
	 file = resolveLink(fileObject);
      }

      return file;
   }

   /**
    * Delete this ICC file.
    */
   public boolean remove()
   {
      boolean result = false;

      try
      {
         // make sure the file exists, before we try removing it
         if (fileObject != null && fileObject.exists())
         {
            // The file object is closed before deleting so any open content is released first.
            fileObject.close();

            // in the interest of debugging deleted files
            if (DEBUG_DELETES)
            {
               ErrorLog.getInstance().logInfo(getName() + " deleting table file: " + fileObject.getName().getPath());
            }

            // Deletes the link file itself, never the file it points to.
            result = fileObject.delete();
         }
      }
      catch (FileSystemException ignore)
      {
      }

      return result;
   }

   public CMSType getType()
   {
      return type;
   }

   public boolean isLink()
   {
      return isLink;
   }

   /**
    * Get the path to the current ICC file.
    *
    * @return Path of the current file.
    */
   public String getPath()
   {
      return resolvePath(getFile());
   }

   /**
    * Get the path of the current ICC file.
    *
    * @return Path of the file.
    */
   @Override
   public String toString()
   {
      String s = null;

      try
      {
         // Turns %-escapes back into plain characters for display. If decoding fails, the
         // still-encoded path is shown instead.
         s = UriParser.decode(getPath());
      }
      catch (FileSystemException e)
      {
         s = getPath();
      }

      return s;
   }

   /**
    *  Read and parse the contents of a link file. The path contained in the link file is then encoded
    *  and resolved relative to the link file's folder.
    *
    * @param linkFile File from which contents will be read.
    *
    * @return Link's linked file, or null if it could not be read.
    */
   protected static FileObject resolveLink(FileObject linkFile)
   {
      FileObject file = null;

      // Anything that is not a link is returned unchanged. This method does no null check on
      // linkFile.
      if (linkFile.getName().getBaseName().endsWith(".Link"))  // if we are dealing with a link file
      {
         // parse the file and get the real file location
         BufferedReader br = null;
         try
         {
            if (linkFile.exists())
            {
               FileContent fc = linkFile.getContent();
               br = new BufferedReader(new InputStreamReader(fc.getInputStream()));
               // Only the first line is read. It is encoded and resolved relative to the link's
               // parent folder, so a relative path in the link is relative to the link file. An
               // empty link file makes readLine return null.
               FileObject linked = linkFile.getParent().resolveFile(UriParser.encode(br.readLine()));
               fc.close();
               linkFile.close();
               file = linked;
            }
         }
         catch (FileSystemException e)
         {
            ErrorLog.getInstance().logError(e.getMessage());
         }
         catch (IOException e)
         {
            ErrorLog.getInstance().logError(e.getMessage());
         }
         finally
         {
            try
            {
               if (br != null)
               {
                  br.close();
               }
            }
            catch (IOException ioe)
            {
            }
         }
      }
      else
      {
         file = linkFile;
      }

      return file;
   }

   /**
    *
    *  Get the absolute path for the given File.
    *
    * @param file File for which the path will be returned.
    *
    * @return  Absolute path of <code>file</code>.
    */
   protected static String resolvePath(FileObject file)
   {
      String path = null;

      if (file != null)
      {
         path = file.getName().getURI();
         if (path.startsWith("file:///"))
         {
            path = path.substring(8);
         }
         // Relative results are made absolute against the process working directory.
         path = getNormalizedPath(path);
      }


      return path;
   }

   private static String getNormalizedPath(String path)
   {
      return (new File(path)).getAbsolutePath();
   }

   /**
    *
    *  Update the name of this file.
    *
    * @param name New name for the file.
    *
    * @return true if name was updated, otherwise false is returned.
    */
   public boolean rename(String name)
   {
      boolean result;
      try
      {
         // The name is encoded before it is resolved, so spaces and reserved characters are taken
         // literally. The rename is refused if the target already exists.
         FileObject dest = fileObject == null ? null : fileObject.getParent().resolveFile(UriParser.encode(name));
         if (dest != null && !dest.exists())
         {
            fileObject.moveTo(dest);
            // Points at the moved file. isLink still reflects the old name.
            fileObject = dest;
            result = true;
         }
         else
         {
            result = false;
         }
      }
      catch (FileSystemException ignore)
      {
         result = false;
      }


      return result;
   }

   /**
    *
    *  @return Checks if the file exists. Returns true if file exists, otherwise false.
    *          if the file object does not exist a best effort is used to wait for the
    *          file to exist.
    *
    */
   public boolean update()
   {
      // Returns true at once when the file is already valid, and also after a FileSystemException.
      if (!isValid())
      {
         try
         {
            FileObject file = null;
            // The listener does nothing. Existence is found by polling below, not through events.
            DefaultFileMonitor fileMonitor = new DefaultFileMonitor(new FileListener()
            {
               public void fileChanged(FileChangeEvent event)
               {
               }

               public void fileCreated(FileChangeEvent event)
               {
               }

               public void fileDeleted(FileChangeEvent event)
               {
               }
            });

            FileObject dir = getFile().getParent();
            String path = getFile().getName().getBaseName();

            fileMonitor.setRecursive(true);
            fileMonitor.addFile(dir);
            fileMonitor.start();

            // Polls once a second, up to 10 times, so it waits about 10 seconds at most. An
            // interrupt only shortens one sleep and does not stop the loop.
            file = dir.resolveFile(UriParser.encode(path));
            int i = 10;
            while (i > 0 && (file == null || !file.exists()))
            {
               try
               {
                  Thread.sleep(1000L);
               }
               catch (InterruptedException e)
               {
               }

               file = dir.resolveFile(UriParser.encode(path));
               i--;
            }

            fileMonitor.stop();

            if (file == null || !file.exists())
            {
               ErrorLog.getInstance().logError("Error updating file: " + (file == null ? "Unknown file" : file.getName().getPathDecoded()));
               return false;
            }

            return true;
         }
         catch (FileSystemException e)
         {
            e.printStackTrace();
         }
      }

      return true;
   }


    /**
     * @return <code>true</code> if the debug deletes file if exists, <code>false</code> otherwise.
     */
   private static boolean debugDeletes()
   {
      File file;
      String basePath = null;

      if (basePath == null || basePath.length() == 0)
      {
         // Relative to the working directory, and it uses a Windows separator. The marker file is
         // "debugdeletes.txt" in that folder.
         basePath = "..\\db";
      }

      file = new File(basePath, "debugdeletes.txt");

      return file.exists();
   }
}
