package onyx.framework.hotfolder;

import java.io.File;
import java.io.FileFilter;
import java.util.Timer;
import java.util.TimerTask;

import onyx.framework.utils.FileNameCreator;

/**
 * A folder that automatically renames and sends files to a receiver at a set period.
 * Allows new files to arrive.
 * Useful if you have a folder into which files are dropped by third parties and you
 * want to use them as soon as they are received.
 * 
 * 
 */
public class HotFolder {
	final File hotPath;			/* Folder watched for incoming files */
	final File destinationPath;	/* Where the file returned to client is stored. */
	private final Timer timer;
	final FileFilter filter;
	final IFileReceiver fileReceiver;
	
	/**
	 * Create new Hot Folder
	 * @param hotPath	the folder watched for incoming files
	 * @param destinationPath where the files are stored & moved after accept
	 * @param fileReceiver	notified of each accepted file
	 * @param filter		only files that pass this filter are accepted
	 */
	public HotFolder(File hotPath, File destinationPath, final IFileReceiver fileReceiver, final FileFilter filter){
		// Assertions only run with -ea; otherwise bad folders show up later as a null from
		// listFiles, and the check task skips that round.
		assert hotPath.isDirectory() && hotPath.exists();
		assert destinationPath.isDirectory() && destinationPath.exists();
		this.hotPath = hotPath;
		this.destinationPath = destinationPath;
		this.fileReceiver = fileReceiver;
		this.filter=filter;
		// The timer thread is not a daemon, so it keeps the JVM alive until close is called.
		this.timer = new Timer("HotFolder -- "+hotPath.getAbsolutePath());			
	}
	
	public HotFolder(File hotPath, File destinationPath, final IFileReceiver fileReceiver, final FileFilter filter, int millisPeriodicity){
		this(hotPath, destinationPath, fileReceiver, filter);
		// First check runs at once, then every millisPeriodicity ms; the value must be positive or
		// schedule throws.
		timer.schedule(new FileCheckTask(), 0, millisPeriodicity);
	}
	
	public void close(){
		timer.cancel();
	}
	
	public void poll(){
		// A one-off check on the same timer thread, so it never overlaps a periodic check; after
		// close this throws IllegalStateException.
		timer.schedule(new FileCheckTask(), 0);
	}
	
	public static void main(String[] args){
		new HotFolder(new File(args[0]), new File(args[1]), new IFileReceiver() {
			@Override
			public void fileReceived(File file) {
				System.out.println("Received file: "+file.getAbsolutePath());
			}
		}, new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return true;
			}
		}, 1000);
	}
	
	class FileCheckTask extends TimerTask{
		@Override
		public void run() {
			//Check all files that match filter; a missing or unreadable folder is tried again next time
			File[] accepted = hotPath.listFiles(filter);
			if(accepted == null){
				return;
			}
			for(File file : accepted){
				//Rename files to remove '~' character. This character is used to label with unique id
				File newFile = new File(destinationPath, file.getName().replaceAll("~", "_")+'~'+FileNameCreator.getUniqueID(file));
				// A file whose rename fails is left in place and offered again on the next check.
				if(file.renameTo(newFile)){
					fileReceiver.fileReceived(newFile);
				}
			}
			//Check for non-accepted files and remove. Prevents backup of files.
			File[] files = hotPath.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					// Rejected directories are skipped, since only files are deleted.
					return !filter.accept(pathname) && pathname.isFile();
				}
			});
			for(File file : files == null ? new File[0] : files){
				file.delete();
			}
		}
	}
}
