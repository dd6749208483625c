package onyx.core.printservice;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.event.IIOWriteProgressListener;
import javax.imageio.stream.ImageOutputStream;

import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.printer.exception.PrintException;

/**
 * The plugin of the IMAGE_WRITER print method: writes the print image of a request to a TIFF file
 * named after the job, in the folder of the "print_method_path" property (the path the file
 * printer last wrote to; a file path stands for its folder).
 */
public class ImageWriterPrintServicePlugin implements IPrintServicePlugin {

    private final Object lock = new Object();
    private IPrintStatusListener listener;
    private ImageWriter writer;
    private boolean cancelled;

    @Override
    public void registerListener(IPrintStatusListener listener) {
        synchronized (lock) {
            this.listener = listener;
        }
    }

    @Override
    public boolean doPrint(PrintRequest request) {
        File outputFile = getOutputFile(request.jobName);
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("tiff");
        if (!writers.hasNext()) {
            doErrorNotification(new PrintException("write_failed"));
            return false;
        }

        synchronized (lock) {
            if (cancelled) {
                return false;
            }
            writer = writers.next();
        }
        writer.addIIOWriteProgressListener(new WriteProgressListener());

        // An existing file of the same name is replaced.
        if (outputFile.exists()) {
            outputFile.delete();
        }

        try {
            ImageOutputStream ios = ImageIO.createImageOutputStream(outputFile);
            try {
                writer.setOutput(ios);
                writer.write(request.printImage.getPlanarImage());
            }
            finally {
                ios.close();
            }
        }
        catch (IOException e) {
            ErrorLog.getInstance().logError("Could not write " + outputFile.getAbsolutePath() + ": " + e.getMessage());
            doErrorNotification(new PrintException("write_failed"));
            return false;
        }
        finally {
            writer.dispose();
        }

        synchronized (lock) {
            // An aborted write leaves a partial file behind, which is removed.
            if (cancelled) {
                outputFile.delete();
                return false;
            }
        }
        doProgressNotification(1f);
        return true;
    }

    @Override
    public void cancelPrint() {
        synchronized (lock) {
            cancelled = true;
            if (writer != null) {
                writer.abort();
            }
        }
    }

    /**
     * The file is named after the job ("output.tif" without a name); the folder is the one of the
     * "print_method_path" property, else the "browse_dir" property, else the working directory.
     */
    static File getOutputFile(String jobName) {
        File path = new File(OnyxApp.getProperty("print_method_path", OnyxApp.getProperty("browse_dir", ".")));
        File folder = path.isDirectory() ? path : path.getAbsoluteFile().getParentFile();
        return new File(folder, (jobName != null ? jobName : "output") + ".tif");
    }

    private void doErrorNotification(PrintException ex) {
        synchronized (lock) {
            if (listener != null) {
                listener.handlePrintException(ex);
            }
        }
    }

    private void doProgressNotification(float progress) {
        synchronized (lock) {
            if (listener != null) {
                listener.printStatusUpdated(progress);
            }
        }
    }

    /**
     * Passes the writer's progress (0 to 100) on to the listener as 0.0 to 1.0; the end of the print
     * is told by doPrint.
     */
    private class WriteProgressListener implements IIOWriteProgressListener {

        public void imageStarted(ImageWriter source, int imageIndex) {
            doProgressNotification(0f);
        }

        public void imageProgress(ImageWriter source, float percentageDone) {
            doProgressNotification(percentageDone / 100f);
        }

        public void imageComplete(ImageWriter source) {
        }

        public void thumbnailStarted(ImageWriter source, int imageIndex, int thumbnailIndex) {
        }

        public void thumbnailProgress(ImageWriter source, float percentageDone) {
        }

        public void thumbnailComplete(ImageWriter source) {
        }

        public void writeAborted(ImageWriter source) {
        }
    }
}
