package onyx.framework.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import net.jcip.annotations.GuardedBy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.Jdk14Logger;
import org.apache.commons.vfs.CacheStrategy;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSelector;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.commons.vfs.FileUtil;
import org.apache.commons.vfs.NameScope;
import org.apache.commons.vfs.Selectors;
import org.apache.commons.vfs.impl.StandardFileSystemManager;
import org.apache.commons.vfs.provider.UriParser;

public class FileUtils
{

  /**
   * Guards the lazy creation of the shared file system manager.
   */
  private static final Object managerLock = new Object();

  @GuardedBy("managerLock")
  private static StandardFileSystemManager manager;

  /**
   * Recursively delete a directory
   * 
   * @param path The directory to delete.
   * @return true if successful false otherwise.
   */
  public static boolean deleteDir(final File path)
  {
    // Every child is still attempted after a failure, because the result is combined with &=
    // instead of returning early.
    boolean result = true;
    if (path.isDirectory())
    {
      // list() returns null if the directory cannot be read, which throws NullPointerException
      // here.
      for (final String child : path.list())
      {
        result &= deleteDir(new File(path, child));
      }
    }

    if (!path.delete())
    {
      // A file that cannot be deleted now is scheduled for deletion at JVM exit, but the call
      // still reports failure.
      path.deleteOnExit();
      result = false;
    }
    return result;
  }

  /**
   * @param fileName file name
   * @param path search path
   * @return found file or null
   */
  public static File findInPath(final File path, final String fileName)
  {
    if (path == null)
    {
      // A null path means a search of the current working directory.
      return findInPath(new File("."), fileName);
    }

    if (path.isFile())
    {
      if (path.getName().equals(fileName))
      {
        return path;
      }
      else
      {
        return null;
      }
    }

    // The search is depth first and returns the first match; listFiles returns null for an
    // unreadable directory, which yields no match.
    final File[] children = path.listFiles();
    if (children == null)
    {
      return null;
    }
    for (final File f: children)
    {
      final File r = findInPath(f, fileName);
      if (r != null)
      {
        return r;
      }
    }

    return null;
  }

  /**
   * @param descriptionFile file to read
   * @return the file content, or null if no file is given
   */
  public static String readToString(final File descriptionFile)
  {
    if (descriptionFile == null)
    {
      // null is only returned for a null argument; a read error is logged and whatever was read so
      // far is returned.
      return null;
    }
    final StringBuilder description = new StringBuilder();
    BufferedReader reader = null;

    try
    {
      // FileReader decodes with the platform default charset.
      reader = new BufferedReader(new FileReader(descriptionFile));
      final char[] buf = new char[1024];
      int bytesRead;
      while ((bytesRead = reader.read(buf)) != -1)
      {
        description.append(buf, 0, bytesRead);
      }
      reader.close();
    }
    catch (final IOException e)
    {
      ErrorLog.getInstance().logError(e.getMessage());
    }
    finally
    {
      if (reader != null)
      {
        try
        {
          reader.close();
        }
        catch (final IOException e)
        {
        }
      }
    }
    return description.toString();
  }

  public static boolean write(final InputStream input, final OutputStream output)
  {
    final byte[] buf = new byte[4096];
    int n;
    try
    {
      // The loop stops when read returns 0 or -1; both streams are closed only on success, so on
      // IOException they stay open.
      while ((n = input.read(buf)) > 0)
      {
        output.write(buf, 0, n);
      }
      input.close();
      output.close();
    }
    catch (final IOException e)
    {
      return false;
    }
    return true;
  }

  public static boolean write(final Reader input, final OutputStream output)
  {
    int b;
    try
    {
      // One char at a time is encoded with the platform default charset, the same one that
      // readToString decodes with.
      final Writer writer = new OutputStreamWriter(output);
      while ((b = input.read()) != -1)
      {
        writer.write(b);
      }
      input.close();
      writer.close();
    }
    catch (final IOException e)
    {
      return false;
    }
    return true;
  }

  public static boolean write(final File source, final File target)
  {
    FileChannel inChannel = null;
    FileChannel outChannel = null;

    try
    {
      inChannel = new FileInputStream(source).getChannel();
      outChannel = new FileOutputStream(target).getChannel();

      // A single transferTo call may copy fewer bytes than size() on some platforms, so it is
      // repeated until all bytes are copied.
      final long size = inChannel.size();
      long position = 0;
      while (position < size)
      {
        final long n = inChannel.transferTo(position, size - position, outChannel);
        if (n <= 0)
        {
          return false;
        }
        position += n;
      }
      inChannel.close();
      outChannel.close();
    }
    catch (final Exception e)
    {
      return false;
    }
    finally
    {
      try
      {
        if (inChannel != null)
        {
          inChannel.close();
        }
        if (outChannel != null)
        {
          outChannel.close();
        }
      }
      catch (final IOException e)
      {
      }
    }

    return true;
  }

  /**
   * @param input
   * @param target
   * @return
   * @see FileUtils#write(InputStream, OutputStream)
   */
  public static boolean write(final InputStream input, final File target)
  {
    final byte[] buf = new byte[4096];
    int n;
    try
    {
      final OutputStream out = new FileOutputStream(target);
      while ((n = input.read(buf)) > 0)
      {
        out.write(buf, 0, n);
      }
      input.close();
      out.close();
    }
    catch (final IOException e)
    {
      return false;
    }
    return true;
  }

  /**
   * @param source
   * @param target
   * @return
   * @see FileUtils#write(InputStream, OutputStream)
   */
  public static boolean write(final File source, final FileObject target)
  {
    FileInputStream input = null;
    OutputStream output = null;
    try
    {
      input = new FileInputStream(source);
    }
    catch (final FileNotFoundException e)
    {
      e.printStackTrace();
    }
    try
    {
      output = target.getContent().getOutputStream();
    }
    catch (final FileSystemException e)
    {
      e.printStackTrace();
    }
    // If only one of the two streams opened, the other is not closed here.
    if (input != null && output != null)
    {
      return write(input, output);
    }
    return false;
  }

  /**
   * @param source
   * @param target
   * @return
   * @see FileUtils#write(InputStream, OutputStream)
   */
  public static boolean write(final FileObject source, final FileObject target)
  {
    InputStream input = null;
    OutputStream output = null;
    try
    {
      input = source.getContent().getInputStream();
      output = target.getContent().getOutputStream();
    }
    catch (final FileSystemException e)
    {
      ErrorLog.getInstance().logError("Unable to copy file [" + target.getName() + "] from [" + source.getName() + "].");
    }
    if (input != null && output != null)
    {
      return write(input, output);
    }
    return false;
  }

  /**
   * @param target
   * @param text
   * @return
   * @see FileUtils#write(Reader, OutputStream)
   */
  public static boolean writeString(final FileObject target, final String text)
  {
    OutputStream output = null;
    // The output stream is closed by write(Reader, OutputStream) on success.
    try
    {
      output = target.getContent().getOutputStream();
    }
    catch (final FileSystemException e)
    {
      return false;
    }
    return write(new StringReader(text), output);
  }

  /**
   * @param target
   * @param text
   * @return
   * @see FileUtils#write(Reader, OutputStream)
   */
  public static boolean writeString(final File target, final String text)
  {
    OutputStream output = null;
    try
    {
      output = new FileOutputStream(target);
    }
    catch (final FileNotFoundException e)
    {
      return false;
    }
    return write(new StringReader(text), output);
  }

  /**
   * Lists all files and directories under a given path.
   * 
   * @param dir path
   * @see FileUtils#listFiles(File)
   * @return paths relative to dir of the files under it, or null if dir is not a directory
   */
  public static String[] list(final File dir)
  {
    return list(dir, null);
  }

  /**
   * Lists all files and directories under a given path.
   * 
   * @param dir path
   * @param extension file extension
   * @see FileUtils#listFiles(File, String)
   * @return paths relative to dir of the files under it, or null if dir is not a directory
   */
  public static String[] list(final File dir, final String extension)
  {
    if ((dir != null) && dir.exists() && dir.isDirectory())
    {
      String d = dir.getAbsolutePath();
      if (!d.endsWith(File.separator))
      {
        d += File.separator;
      }
      final List<String> items = new ArrayList<String>();
      final File[] files = FileUtils.listFiles(dir, extension);

      if (files != null)
      {
        for (final File file : files)
        {
          if (!file.equals(dir))
          {
            // This removes the absolute directory prefix with a trailing separator, for example
            // "/a/b/" from "/a/b/c/d.txt" gives "c/d.txt"; replace would also remove any later
            // copy of that text.
            items.add(file.getAbsolutePath().replace(d, ""));
          }
        }
      }
      return items.toArray(new String[] {});
    }

    return null;
  }

  /**
   * Lists all files and directories under a given path.
   * 
   * @param dir path
   * @return files under path, or null if dir is not a directory
   */
  public static File[] listFiles(final File dir)
  {
    return listFiles(dir, null);
  }

  /**
   * Lists all files and directories under a given path.
   * 
   * @param dir path
   * @param extension file extension
   * @return files under path, or null if dir is not a directory
   */
  public static File[] listFiles(final File dir, final String extension)
  {
    if ((dir != null) && dir.exists() && dir.isDirectory())
    {
      final List<File> list = new ArrayList<File>();
      buildChildFileList(list, dir, (extension == null) ? null : new FileFilter()
      {
        @Override
        public boolean accept(final File file)
        {
          // A folder whose name lacks the extension is not listed, but it is still descended
          // into.
          return file.getName().toLowerCase().endsWith(extension.toLowerCase());
        }
      });
      // Don't include the base path, just the children
      list.remove(dir);
      return list.toArray(new File[] {});
    }
    return null;
  }

  /**
   * Get a list of all files under a directory
   * 
   * @param list list to hold discovered files
   * @param file current file object
   * @param filter file filter
   */
  private static void buildChildFileList(final List<File> list, final File file, final FileFilter filter)
  {
    // Every visited file that passes the filter is added before its children, so parents come
    // before their contents.
    if ((filter == null) || filter.accept(file))
    {
      list.add(file);
    }
    if (file.isDirectory())
    {
      final File[] files = file.listFiles();
      if (files != null)
      {
        for (final File child : files)
        {
          buildChildFileList(list, child, filter);
        }
      }
    }
  }

  /**
   * Copy a file list from one FileObject to another based on a FileSelector.
   * 
   * @param destFile The FileObject to use as the destination folder.
   * @param srcFile The FileObject to use as the source folder.
   * @param selector The FileSelector for determining which files are copied.
   * @param times If true, then the modified times of the source files are set
   *          on the created files.
   */
  @SuppressWarnings("unchecked")
  public static void copyFiles(final FileObject destFile, final FileObject srcFile, final FileSelector selector,
      final boolean times) throws FileSystemException
  {
    if (!srcFile.exists())
    {
      throw new FileSystemException("vfs.provider/copy-missing-file.error", srcFile);
    }

    if (!destFile.isWriteable())
    {
      throw new FileSystemException("vfs.provider/copy-read-only.error", new Object[] { srcFile.getType(),
          srcFile.getName(), destFile }, null);
    }

    // A ".busy" marker sits next to a file destination, or inside a folder destination, while
    // copying runs; it signals that the destination is incomplete.
    FileObject busyFile = null;
    if (destFile.getType().equals(org.apache.commons.vfs.FileType.FILE))
    {
      busyFile = destFile.getParent().resolveFile(".busy", NameScope.DESCENDENT_OR_SELF);
    }
    else if (destFile.getType().equals(org.apache.commons.vfs.FileType.FOLDER))
    {
      busyFile = destFile.resolveFile(".busy", NameScope.DESCENDENT_OR_SELF);
    }

    if (busyFile != null)
    {
      // An exception during the copy skips the later delete, so the marker stays behind.
      busyFile.createFile(); // Create the busy indicator file
    }

    final ArrayList list = new ArrayList();
    srcFile.findFiles(selector, false, list);
    final int count = list.size();
    for (int i = 0; i < count; i++)
    {
      final FileObject srcChild = (FileObject) list.get(i);
      // The relative name is URI-encoded so special characters in source names resolve correctly
      // under the destination.
      final FileObject destChild = destFile.resolveFile(UriParser.encode(srcFile.getName().getRelativeName(
          srcChild.getName())), NameScope.DESCENDENT_OR_SELF);

      // Handle an existing child of a different type
      if (destChild.exists() && (destChild.getType() != srcChild.getType()))
      {
        // Remove the existing child
        destChild.delete(Selectors.SELECT_ALL);
      }

      // Copy the source to the destination
      try
      {
        if (srcChild.getType().hasContent())
        {
          FileUtil.copyContent(srcChild, destChild);
          if (times)
          {
            destChild.getContent().setLastModifiedTime(srcChild.getContent().getLastModifiedTime());
          }
        }
        else if (srcChild.getType().hasChildren())
        {
          destChild.createFolder();
        }
      }
      catch (final IOException e)
      {
        throw new FileSystemException("vfs.provider/copy-file.error", new Object[] { srcChild, destChild }, e);
      }
    }

    if (busyFile != null)
    {
      busyFile.delete(Selectors.SELECT_SELF); // Remove the busy indicator file
    }
  }

  public static FileObject getFileObject(final File file)
  {
    try
    {
      // A null return means resolution failed, and the error was logged.
      return FileUtils.getFileSystemManager().resolveFile(file, ".");
    }
    catch (final FileSystemException e)
    {
      ErrorLog.getInstance().logError(e.getMessage());
      return null;
    }
  }

  public static FileSystemManager getFileSystemManager()
  {
    synchronized (managerLock)
    {
      if (manager == null)
      {
        final Log log = LogFactory.getLog("org.apache.commons.vfs.VfsLog");
        // Commons VFS logging is limited to SEVERE, but only when it is backed by
        // java.util.logging.
        if (log instanceof Jdk14Logger)
        {
          final Jdk14Logger jdk14Logger = (Jdk14Logger) log;
          final java.util.logging.Logger logger = jdk14Logger.getLogger();
          logger.setLevel(Level.SEVERE);
        }
        manager = new StandardFileSystemManager();
        try
        {
          // ON_CALL makes each file access refresh state, so changes made outside this process are
          // seen.
          manager.setCacheStrategy(CacheStrategy.ON_CALL);
          // If init fails, the error is logged but the partly set-up manager stays cached and is
          // returned on every later call.
          manager.init();
        }
        catch (final FileSystemException e)
        {
          ErrorLog.getInstance().logError(e.getMessage());
        }
      }
      return manager;
    }
  }

  /**
   * This set covers separators, control characters and characters reserved in Windows file names;
   * each is replaced one for one, so the length is kept.
   */
  private static final char[] ILLEGAL_CHARACTERS = { '/', '\n', '\r', '\t', '\0', '\f', '`', '?', '*', '\\', '<', '>',
      '|', '\"', ':' };

  /**
   * Modify a string such that any characters that aren't valid with a file name
   * are replaced with a '_'.
   * 
   * @param fileName The name to sanitize.
   * @return The new, valid file name.
   */
  public static String sanitizeFileName(String fileName)
  {
    for (final char ch : ILLEGAL_CHARACTERS)
    {
      fileName = fileName.replace(ch, '_');
    }
    return fileName;
  }

  /**
   * <p>
   * Modify a string such that any characters that aren't valid with a file name
   * are replaced with a '_'.
   * </p>
   * <p>
   * In addition, spaces are replaced with '_'.
   * </p>
   * 
   * @param fileName The name to sanitize.
   * @return The new, valid file name.
   */
  public static String sanitizeFileNameNoSpaces(String fileName)
  {
    // Illegal characters are replaced first and spaces second; for example "a b:c" becomes
    // "a_b_c".
    fileName = sanitizeFileName(fileName);
    return fileName.replace(' ', '_');
  }
}
