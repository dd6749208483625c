/*
 * Writes each job's bytes into one file and, when readable, reads that file back whole. open()
 * closes any earlier stream, makes the file's folder and starts the file empty; write() adds to
 * that stream until close(). The flags and path are kept with the port, while the stream and proxy
 * manager are transient and rebuilt by initTransients. ProxyUI edits the path, or a FolderPort's
 * folder, and is refreshed through the proxy manager on each change.
 */
package onyx.core.comm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import onyx.core.util.ByteString;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

/**
 * Port that writes everything sent to it into one file. When readable, read() returns what the
 * file holds.
 */
public class FilePort implements IPort
{
    private boolean readable;
    private boolean writable;
    protected String fileName;

    private transient OutputStream out;
    transient VisualProxyManager proxyManager;

    /**
     * @param readable whether read() may read the file back
     * @param writable whether write() may write to the file
     */
    public FilePort(boolean readable, boolean writable)
    {
        this.readable = readable;
        this.writable = writable;
        // A new port writes cut.out in the user's home folder until another path is set.
        this.fileName = new File(System.getProperty("user.home"), "cut.out").getPath();
        initTransients();
    }

    public void init() {}

    public void initTransients()
    {
        // Afterwards no stream is open and a fresh proxy manager holds no proxies.
        out = null;
        proxyManager = new VisualProxyManager();
    }

    public PortType type()
    {
        return PortType.FILE;
    }

    public boolean isBiDirectional()
    {
        return readable;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
        // Refreshes every open path field; the null check covers a call made before initTransients
        // has built the manager.
        if (proxyManager != null) proxyManager.updateProxies();
    }

    /** The file open() writes to. */
    protected File getFile()
    {
        // FolderPort overrides this to place the file in its folder.
        return new File(fileName);
    }

    /** Creates (or empties) the file; its folder is made when missing. */
    public int open() throws IOException
    {
        // Closing first drops any stream left from an earlier job, so open can be called again
        // without keeping the old one.
        close();
        // A port that is not writable opens no stream, and its write() then fails with the
        // not-writable error.
        if (!writable) return 0;
        File file = getFile();
        File parent = file.getAbsoluteFile().getParentFile();
        // The folder is made only when it does not exist yet; a mkdirs failure stops the open
        // here.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs())
            throw new IOException("Cannot create folder " + parent);
        // FileOutputStream empties an existing file, so each open starts the job at zero bytes.
        out = new FileOutputStream(file);
        return 0;
    }

    public byte[] read() throws IOException
    {
        if (!readable) throw new IOException("Port " + this + " is not readable");
        // Reads the whole current file on each call, apart from the write stream, and closes it
        // again.
        try (InputStream in = new FileInputStream(getFile()))
        {
            return in.readAllBytes();
        }
    }

    public int write(byte[] bytes) throws IOException
    {
        if (!writable) throw new IOException("Port " + this + " is not writable");
        if (out == null) throw new IOException("Port " + this + " is not open");
        out.write(bytes);
        return bytes.length;
    }

    public int write(ByteString bytes) throws IOException
    {
        return write(bytes.getBytes());
    }

    public int close() throws IOException
    {
        if (out != null)
        {
            try
            {
                out.close();
            }
            finally
            {
                // Cleared in finally so the port counts as closed even when close() throws; a
                // second close() then does nothing.
                out = null;
            }
        }
        return 0;
    }

    public String toString()
    {
        return PortType.FILE.toFancyString();
    }

    public JComponent createProxy(UIProperty property, UIType type)
    {
        // The property and type are not used; every call adds a new path proxy to the manager.
        return proxyManager.addProxy(new ProxyUI(this, false));
    }

    /**
     * Path field with a browse button; for folder ports the chooser picks folders.
     */
    static class ProxyUI extends JPanel implements ActionListener, IVisualProxy
    {
        private final FilePort port;
        private final boolean folders;
        private final JTextField path = new JTextField(20);
        private final JButton browse = new JButton("...");

        ProxyUI(FilePort port, boolean folders)
        {
            this.port = port;
            this.folders = folders;
            setOpaque(false);
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            add(new JLabel(PortManager.getString(folders ? "folder_port_label" : "file_port_label")));
            add(path);
            add(browse);
            path.addActionListener(this);
            browse.addActionListener(this);
            updateProxy(port);
        }

        public JComponent getComponent() { return this; }

        public void updateProxy(Object source)
        {
            // The folder flag is set only by FolderPort.createProxy, which makes the cast hold.
            path.setText(folders ? ((FolderPort) port).getFolder() : port.getFileName());
        }

        public void actionPerformed(ActionEvent e)
        {
            String chosen = path.getText();
            // Enter in the text field takes its text as is; the browse button opens a chooser at
            // that text and keeps the old value when cancelled.
            if (e.getSource() == browse)
            {
                JFileChooser chooser = new JFileChooser(chosen);
                if (folders) chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (chooser.showDialog(this, null) != JFileChooser.APPROVE_OPTION) return;
                chosen = chooser.getSelectedFile().getPath();
            }
            // The setters refresh every proxy, this one included, so the field then shows the
            // stored value.
            if (folders) ((FolderPort) port).setFolder(chosen);
            else port.setFileName(chosen);
        }
    }
}
