package onyx.mediadownloader.media.download;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.ui.LookAndFeelManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;

/**
 * This class is for downloading media files. The address of the server to download from is read from the
 * "Server" property of the client.properties file. If that file can't be read, the first command-line
 * parameter is used, or the default server if there is none.
 */
@LanguageResourceKey("mediadownloader")
public class MediaDownloader {
    private DownloaderFrame frame;
    private final String address;

    private static final String SERVLET_NAME = "Media";
    /**
     * Used when no host is given and when the properties file has no Server entry.
     */
    private static final String DEFAULT_SERVER = "http://mediaserver.example";

    public MediaDownloader(String host) {
        String prefix = "http://"; //$NON-NLS$
        if (host == null)
            host = DEFAULT_SERVER;
        else if (!host.toLowerCase().startsWith(prefix) && !host.toLowerCase().startsWith("https://")) //$NON-NLS$
            host = prefix + host;

        if (!host.endsWith("/")) //$NON-NLS$
            host += "/"; //$NON-NLS$

        address = host + SERVLET_NAME;
    }

    /** Show the downloader frame */
    final void showDownloader() {
        // The frame is built once; later calls reuse it and only pack and re-center it.
        if (frame == null) {
            frame = new DownloaderFrame(address);
            Image image = ImageUtil.createImageIcon(getClass(), "images/Icon16x16.png").getImage();
            if (image != null)
                frame.setIconImage(image);
        }
        frame.pack();

        //Center the frame at the center of the screen
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        frame.setLocation((screenSize.width - frame.getWidth()) / 2, (screenSize.height - frame.getHeight()) / 2);

        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // A listener is added on every call, so showing the frame again makes stopDownloaderThread
        // run more than once on close.
        frame.addWindowListener(new WindowAdapter(){
            @Override
            public void windowClosing(WindowEvent evt) {
                if(frame != null)
                    frame.stopDownloaderThread();
            }
        });
        frame.setVisible(true);
    }

    public static void main(String[] args){
        OnyxApp.getInstance().initialize();
        OnyxApp.setRunJavaOnly(true);

        //Set the native look and feel
        LookAndFeelManager.setNativeLookAndFeel();

        //Get the server address
        String server = null;
        Properties props = new Properties();
        try{
            // A readable file decides the server even when it lacks the Server key, since then the
            // default is used and args are ignored.
            props.load(new FileInputStream("client.properties"));
            server = props.getProperty("Server", DEFAULT_SERVER);
        }catch(FileNotFoundException ex){
        }catch(IOException iex){
        }
        // Only a file that is missing or cannot be read lets the first argument be used.
        if(server == null){
            if(args.length > 0)
                server = args[0];
            else
                server = DEFAULT_SERVER;
        }

        //Create and show the downloader
        final MediaDownloader downloader = new MediaDownloader(server);
        // The frame is built on the event thread, as Swing requires.
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                downloader.showDownloader();
            }
        });
    }
}
