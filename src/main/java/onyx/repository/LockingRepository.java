/*
 * Wraps the BasicRepository settings and contents calls in a lock held through a .lock file in the
 * repository root. Each wrapped call takes the write lock, delegates to the parent, then releases
 * the lock. LockFile.getWriteLock either returns true or throws LockFailureException, so a failed
 * lock surfaces as that exception rather than as the null or false default. LockFile holds a lock
 * by opening a stream on the lock file's content and releases it by closing that content;
 * releaseAll drops both read and write holds at once.
 */
package onyx.repository;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Collection;

import lombok.SneakyThrows;

import onyx.framework.repository.NamedNode;
import onyx.repository.exceptions.LockFailureException;

import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;

public class LockingRepository extends BasicRepository
{
  protected LockFile lockFile;

  public LockingRepository(FileObject root)
  {
    super(root);
    try
    {
      // If the .lock path cannot be resolved, a LockFile over null is used instead; it is never
      // lockable, so every later lock request throws.
      lockFile = new LockFile(root.resolveFile(".lock"));
    } catch (FileSystemException fse)
    {
      lockFile = new LockFile(null);
    }
  }

  public NamedNode getSettings(FileObject folder, boolean create)
  {
    NamedNode node = null;

    if (lockFile.getWriteLock())
    {
      node = super.getSettings(folder, create);
      lockFile.releaseWriteLock();
    }
    return node;
  }

  public boolean saveSettings(NamedNode tree, FileObject folder)
  {
    boolean result = false;
    if (lockFile.getWriteLock())
    {
      result = super.saveSettings(tree, folder);
      lockFile.releaseWriteLock();
    }
    return result;
  }

  public void backupSettings(FileObject folder)
  {
    if (lockFile.getWriteLock())
    {
      super.backupSettings(folder);
      lockFile.releaseWriteLock();
    }
  }

  public Collection<FileObject> getContents()
  {
    Collection<FileObject> children = null ;
    if (lockFile.getWriteLock())
    {
      children = super.getContents();
      lockFile.releaseWriteLock();
    }
    return children;
  }

  public FileObject getRoot()
  {
    return super.getRoot();
  }

  public boolean releaseLock()
  {
    return lockFile.releaseAll();
  }

  public URI getURI()
  {
    return null;
  }

  public static class LockFile
  {
    // A lock backed by a file. If the lock file cannot be used,
    // acquiring a lock fails with a LockFailureException.

    FileObject lockFile;
    /**
     * Set to true only when the constructor finds the path to be a regular file, after first
     * creating it if it was missing but its parent exists.
     */
    boolean lockable;
    private FileContent readLockFile;
    private FileContent writeLockFile;
    private InputStream readLock;
    private OutputStream writeLock;

    public LockFile (FileObject fo)
    {
      lockFile = fo;
      lockable = false;
      if (lockFile == null) return;
      try
      {
        if (lockFile.getType() == FileType.IMAGINARY && lockFile.getParent().exists())
        {
          // if the parent is legit, and the object is not, this creates a file
          lockFile.createFile();
        }

        if (lockFile.getType() == FileType.FILE)
        {
          lockable = true;
        }
      } catch (FileSystemException ex)
      {
        lockable = false;
      }
    }

    /**
     * The stream fields are cleared first either way; the method returns false as soon as one
     * close fails, and the closes after it are not attempted.
     */
    public boolean releaseAll()
    {
      readLock = null;
      writeLock = null;
      try
      {
        if (readLockFile != null)
        readLockFile.close();

        if (writeLockFile != null)
        writeLockFile.close();

        if (lockFile != null)
        lockFile.close();
        return true;
      } catch (FileSystemException ex)
      {
        return false;
      }
    }

    @SneakyThrows
    public boolean getWriteLock()
    {
      if (writeLock != null)
        return true;
      if (lockable)
      {
        try
        {
          writeLockFile = lockFile.getContent();
          writeLock = writeLockFile.getOutputStream();
          if (writeLock != null)
            return true;
        } catch (FileSystemException ex) {}
      }
      throw new LockFailureException("Unable to get write lock");
    }

    @SneakyThrows
    public boolean getReadLock()
    {
      if (readLock != null)
        return true;
      if (lockable)
      {
        try
        {
          readLockFile = lockFile.getContent();
          readLock = readLockFile.getInputStream();

          if (readLock != null)
            return true;
        } catch (FileSystemException ex) {}
      }
      throw new LockFailureException("Unable to get read lock");
    }

    @SneakyThrows
    public void releaseReadLock()
    {
      // readLockFile must have been set by an earlier getReadLock; if the content is already
      // closed the method returns at once, so a second release does nothing.
      if (!readLockFile.isOpen()) return;
      readLock = null;
      try
      {
        readLockFile.close();
      } catch (FileSystemException ex)
      {
        throw new LockFailureException("Unable to close read lock");
      }
    }

    @SneakyThrows
    public void releaseWriteLock()
    {
      // Same rule as releaseReadLock: writeLockFile comes from an earlier getWriteLock, and a
      // closed content makes this a no-op.
      if (!writeLockFile.isOpen()) return;
      writeLock = null;
      try
      {
        writeLockFile.close();
      } catch (FileSystemException ex)
      {
        throw new LockFailureException("Unable to close write lock");
      }
    }
  }
}
