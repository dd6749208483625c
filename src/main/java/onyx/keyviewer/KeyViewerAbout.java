/*
 * Builds a fixed-size about dialog. It stacks four localized paragraphs in a wrapped, read-only
 * text area, then the application version, the running JVM version and a support hyperlink. The
 * version comes from the File-Version attribute in the manifest of lib/keyviewer.jar and falls
 * back to "0.0". Text lookups use KeyViewerUtil's resources.
 */
package onyx.keyviewer;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;

import onyx.framework.controls.HyperlinkPane;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.ErrorLog;

@LanguageResourceKey("keyviewer")
public class KeyViewerAbout extends BasicDialog
{
	JScrollPane scroller;
	
	public KeyViewerAbout(Component parentComponent) {
		super(parentComponent, true);
		setAcceptVisible(true);
		setTitle(getString("about_app"));

		// set up dialog to close on accept (ok) or cancel (close)
		setDisposeOnAction(true);
		setResizable(false);
		
		JComponent ui = createUI();
		setView(ui);
		
		setWindowListener( new WindowAdapter(){
			public void windowOpened(WindowEvent wevent) {
				// scroller is only set by createUI, so this listener depends on
				// setView(createUI()) having run first. Setting the value to 0 opens the text at
				// its top.
				scroller.getVerticalScrollBar().setValue(0);
			}
		});
	}
	
	private JComponent createUI() {
		JPanel panel = new JPanel();
        Border empty = BorderFactory.createEmptyBorder( 5, 5, 5, 5 );
        panel.setBorder(empty);
		
		StackedBorderLayout sbl = new StackedBorderLayout(0, 3);
		panel.setLayout(sbl);
		
		// Text Area with description
		JTextArea about = new JTextArea(10,40);
		about.setLineWrap(true);
		about.setWrapStyleWord(true);
		about.setEditable(false);
		
		// Uses a plain label's default font so the paragraphs match the other labels instead of
		// the text area's font.
		about.setFont(new JLabel().getFont());
		// The paragraphs are separated by blank lines, so text1, text2, text3 and text4 become
		// "text1\n\ntext2\n\ntext3\n\ntext4".
		StringBuilder text = new StringBuilder();
		text.append(getString("about_text_1"));
		text.append('\n');
		text.append('\n');
		text.append(getString("about_text_2"));
		text.append('\n');
		text.append('\n');
		text.append(getString("about_text_3"));
		text.append('\n');
		text.append('\n');
		text.append(getString("about_text_4"));
		about.setText(text.toString());
		
		// Word wrap is on and the horizontal bar is turned off, so long text only scrolls
		// vertically.
		scroller = new JScrollPane(about, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		panel.add(scroller, "North");
		
		String jvmVersion;
		String appVersion; // the jar file version
		
		// Relative to the process working directory, so the jar is looked for at
		// ./lib/keyviewer.jar.
		String libDirName = "." + File.separator + "lib";
		File libDir = new File(libDirName);

		File moraJar = null;
		if (libDir.exists()) {
			String jarname = "keyviewer.jar";
			moraJar = new File(libDir, jarname);
			if (moraJar.exists()) {
				try {
					// The jar is closed once its manifest is read. If it has no manifest, the
					// version is left null.
					JarFile jarFile = new JarFile(moraJar);
					Manifest manifest = jarFile.getManifest();
					jarFile.close();
					// Every branch assigns appVersion, so it is always set before the fallback
					// check below.
					appVersion = null;
					if (manifest != null) {
						Attributes attributes = manifest.getMainAttributes();
						// Gives null when the manifest lacks this main attribute.
						appVersion = attributes.getValue("File-Version");
					}
				} catch (IOException e) {
					appVersion = null;
				}
			}
			else {
				appVersion = null;
			}
		}
		else {
			appVersion = null;
		}
		// For example, a missing jar, manifest or attribute, or a read failure, all make the label
		// show the app_version text followed by " 0.0".
		if (appVersion == null) {
			appVersion = "0.0";
		}
		
		// Displays the version
		String appVersionTxt = getString("app_version");
		String version = "" + appVersionTxt + " " + appVersion;
		JLabel appVersionLbl = new JLabel(version);
		panel.add(appVersionLbl, "NorthLeft");

		jvmVersion = "Java VM: " + System.getProperty("java.version");
		JLabel jvmVersionLbl = new JLabel(jvmVersion);
		panel.add(jvmVersionLbl, "NorthLeft");

		// create the support hyperlink; log a warning if that fails
		HyperlinkPane hyperlink;
		try {
			String link = "http://www.vendor.example/support";
			hyperlink = new HyperlinkPane(link, "Product Support");
			// The hyperlink is added only when it is built without error. On IOException the
			// dialog opens without it and a warning is logged.
			panel.add(hyperlink);
		} catch (IOException ioException) {
			ErrorLog.getInstance().logWarning("Couldn't create a link to www.vendor.example/support for the About box");
			ioException.printStackTrace();
		}
		
		return panel;
	}
	
	private static String getString(String key) {
		// Keys are resolved against KeyViewerUtil, not this class, so they must exist in that
		// class's resources.
		return ResourceProvider.Factory.getInstance().getString(KeyViewerUtil.class, key);
	}
}
