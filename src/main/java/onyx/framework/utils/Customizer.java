package onyx.framework.utils;

import java.awt.Color;
import java.awt.SystemColor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSigner;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.ImageIcon;

import net.jcip.annotations.GuardedBy;

import onyx.framework.localization.ResourceEntry;
import onyx.framework.localization.ResourceFile;
import onyx.framework.localization.ResourceKey;

/**
 * Customize the application. The supplied JAR file will be loaded, the resource file contained within the jar file will be checked for
 * valid settings. Those settings can be queried by the framework and applied to the running system.
 * <p>
 * Customizer will check the contents of the given jar file. Only files that have a valid digital signature, signed by the specified
 * certificate will be processed and installed. The JAR file must also contain a resource file that will be queried by the framework.
 * The methods contained within should be used to retrieve configuration information being passed to the application.
 * <p>
 * Usage:
 * <p>
 * <code>
 * #
 * # First create a class instance
 * Customizer custom = Customizer.getInstance(new File("/tmp/custom.jar"));
 * #
 * # Next check the content of the jar file, if there are errors, no configuration will be available.
 * if(!custom.isValid()){ ... }
 * #
 * # Retrieve specific configuration attributes
 * String appTitle = custom.getString(Customizer.APPLICATION_NAME);
 * Image splashImage = custom.getImage(Customizer.APPLICATION_SPLASH_SCREEN).getImage();
 * Color bgColor = custom.getColor(Customizer.DESKTOP_COLOR);
 * 
 */
public class Customizer
 {
   @GuardedBy("Customizer.class")
   private static Customizer instance = null;

   private File inputFile; 
   private boolean valid = false; // Has the input file passed inspection
   private ResourceFile resourceFile; // The loaded resources
   private boolean useSystemColors = false; // Color preferences

   // Customizable resources

   // Colors
   public static final String HIGHLIGHT_COLOR = "highlight_color";
   public static final String ROLLOVER_COLOR = "rollover_color";
   public static final String DESKTOP_COLOR = "desktop_color";
   public static final String TOOLBAR_COLOR = "toolbar_color";
   public static final String TOOLBAR_TEXT_ENABLED_COLOR = "toolbar_text_enabled_color";
   public static final String TOOLBAR_TEXT_DISABLED_COLOR = "toolbar_text_disabled_color";
   public static final String SELECTION_COLOR = "selection_color";
   public static final String CONTRAST_COLOR = "contrast_color";
   public static final String STANDARD_COLOR = "standard_color";
   public static final String DEVICE_MARGIN_COLOR = "device_margin_color";
   public static final String USER_MARGIN_COLOR = "user_margin_color";

   // Other resources
   public static final String APPLICATION_NAME = "application_name";
   public static final String APPLICATION_ICON = "application_icon";
   public static final String APPLICATION_SPLASH_SCREEN = "application_splash_screen";
   public static final String APPLICATION_HELP_URL = "help_url";
   public static final String TOOLBAR_LOGO_URL = "tool_logo_url";
   public static final String TOOLBAR_LOGO = "tool_logo";

   /** The contrast color */
   private Color contrast = new Color(SystemColor.inactiveCaption.getRGB());

   /** The standard color */
   private Color standard = new Color(SystemColor.control.getRGB());

   /** The desktop color */
   private Color desktop = new Color(SystemColor.desktop.getRGB());

   /** The selected color */
   private Color selection = new Color(96, 128, 172);

   /** The rollover color */
   private Color rollover = new Color(255, 207, 49);

   /** The highlight color */
   private Color highlight = new Color(249, 224, 137);

   /** The toolbar color */
   private Color toolbar = new Color(SystemColor.activeCaption.getRGB());

   /** The toolbar text color */
   private Color toolbarTextEnabled = new Color(255, 255, 255);

   /** The disabled toolbar text color */
   private Color toolbarTextDisabled = new Color(192, 192, 192);

   /** The device margin color */
   private Color deviceMargin = new Color(0, 0, 0, 16);

   /** The user margin color */
   private Color userMargin = new Color(0, 0, 0, 32);

   // The customization jar file
   private JarFile jarFile;

   // The entries within the jar file
   private ArrayList<JarEntry> entries = new ArrayList<JarEntry>();

   // Non-public constructor
   private Customizer()
    {
      // Set default colors
      if (SystemUtils.isMac())
       {
         contrast = new Color(SystemColor.controlShadow.brighter().getRGB());
         standard = new Color(SystemColor.control.getRGB());
         desktop = new Color(SystemColor.activeCaption.getRGB());
         toolbar = new Color(SystemColor.activeCaption.getRGB());
      }
   }

   // Non-public constructor
   private Customizer(File file)
    {
      this();

      setFile(file);
   }

   /**
    * Get the instance of the customizer.
    * 
    * @return The instance.
    */

   public static synchronized Customizer getInstance()
    {
      if (instance == null)
         instance = new Customizer();

      return instance;
   }

   /**
    * Get the instance of the customizer.
    * 
    * @param file The file to customize from
    * @return The instance.
    */

   public static synchronized Customizer getInstance(File file)
    {
      // A new instance is made when none exists or the current one has no file yet, replacing an
      // instance from getInstance().
      if (instance == null || (instance != null && instance.inputFile == null))
       {
         instance = new Customizer(file);
      }
      else
       {
         // Changing to another file reloads the same instance, so any colors set earlier are kept.
         if (!instance.inputFile.equals(file))
            instance.setFile(file);
      }

      return instance;
   }

   /**
    * Set the file to customize the application from.
    * 
    * @param file The file to customize from
    */

   public void setFile(File file)
    {
      // A missing file is ignored and leaves the previous file, entries and validity as they were.
      if (!file.exists())
       {
         return;
      }
      // The entry list is cleared before the new jar is read so entries from the previous file
      // don't remain.
      entries.clear();

      inputFile = file;
      try
       {
         // The jar is opened with verification on; signers are only known after an entry is read
         // fully, which validateJarFile does.
         jarFile = new JarFile(file, true);
         valid = validateJarFile();
         // Entries and settings load only if validation passed; otherwise the list stays empty.
         parseEntries();
      }
      catch (IOException ioe)
       {
         // return nothing for a corrupt file
         valid = false;
      }
   }

   /**
    * Adds a new resource key to the current settings. If a key with the same name key already exists in the data structure, then the
    * key is not added and false is returned.
    * 
    * @param type The type of the resource
    * @param name The name of the resource
    * @param content The content of the resource
    * @return boolean indicating if the key was created
    */

   public boolean addKey(String type, String name, String content)
    {
      ResourceEntry entry = new ResourceEntry(new ResourceKey(type, name, null), content);

      // resourceFile is set only by a valid jar containing settings.xml; before that, this and the
      // other key methods throw NullPointerException.
      return resourceFile.addResource(entry);
   }

   /**
    * Grants access to key data.
    * 
    * @return An ArrayList representing the list of keys.
    */

   public ArrayList<ResourceKey> getKeys()
    {
      return resourceFile.getKeys();
   }

   /**
    * Removes all keys from the ArrayList.
    */

   public void clearKeys()
    {
      resourceFile.clearContents();
   }

   /**
    * Retrieve the name of the text file associated with the given resource.
    * 
    * @param resource The symbol for the text file
    * @return The name of the text file
    */

   public String getTextFileName(String resource)
    {
      if (!valid)
       {
         return null;
      }
      // Check the resource file
      ResourceEntry settings = resourceFile.getEntry(resource);
      // Only entries typed "text_file" count; the same name with another type gives null.
      if (settings != null && settings.getKey().getType().equals("text_file"))
       {
         // Get the text file name
         return settings.getContent().trim();
      }

      return null;
   }

   /**
    * Retrieve the text file associated with the given resource.
    * 
    * @param resource The symbol for the text file
    * @return The String containing the data in the text file
    */

   public String getTextFromFile(String resource)
    {
      if (!valid)
       {
         return null;
      }
      // Check the resource file
      ResourceEntry settings = resourceFile.getEntry(resource);
      if (settings != null && settings.getKey().getType().equals("text_file"))
       {
         // Get the text file name
         String fileName = settings.getContent().trim();

         for (JarEntry jEntry : entries)
          {
            // The content is matched against jar entry names exactly, so it must give the full
            // path within the jar.
            if (jEntry.getName().equals(fileName))
             {
               String content = null;

               try
                {
                  // Get the text file stream
                  InputStream is = jarFile.getInputStream(jEntry);

                  // Read it into a byte array
                  byte[] buffer = new byte[(int) jEntry.getSize()];
                  // Reads repeat until the buffer is full or the stream ends; the stream is never
                  // closed here.
                  int off = is.readNBytes(buffer, 0, buffer.length);

                  // Convert byte array to String
                  content = new String(buffer, 0, off);
               }
               catch (IOException ioe)
                {
                  content = null;
               }

               return content;
            }
         }
      }

      return null;
   }

   /**
    * Retrieve the icon associated with the given resource. Icons are not loaded, so this always returns null.
    * 
    * @param resource The symbol for the icon
    * @return null
    */

   public IconFile getIcon(String resource)
    {
      if (!valid)
       {
         return null;
      }
      // Check the resource file
      ResourceEntry settings = resourceFile.getEntry(resource);
      if (settings != null && settings.getKey().getType().equals("icon"))
       {
         // Get the icon file name
         String fileName = settings.getContent().trim();

         for (JarEntry jEntry : entries)
          {
            if (jEntry.getName().equals(fileName))
             {
            }
         }
      }

      return null;
   }

   /**
    * Retrieve the image associated with the given id and the type 'image'.
    * 
    * @param id The symbol for the image
    * @return The ImageIcon containing the image data
    */

   public ImageIcon getImage(String id)
    {
      return getImage(id, false);
   }

   /**
    * Retrieve the image associated with the given id.
    * 
    * @param id The symbol for the image
    * @param anyType If true, then the get is not just for 'image', but 'image_reversed', 'image_lite', 'image_disabled', etc
    * @return The ImageIcon containing the image data
    */

   public ImageIcon getImage(String id, boolean anyType)
    {
      if (!valid)
       {
         return null;
      }
      // Check the resource file
      ResourceEntry settings = resourceFile.getEntry(id);
      // With anyType set, any entry type is accepted, provided its content names a jar entry.
      if (settings != null && (anyType || settings.getKey().getType().equals("image")))
       {
         // Get the image file name
         String fileName = settings.getContent().trim();

         for (JarEntry jEntry : entries)
          {
            if (jEntry.getName().equals(fileName))
             {
               InputStream in = null;

               try
                {
                  // Get the image stream
                  in = jarFile.getInputStream(jEntry);
               }
               catch (IOException ioe)
                {
                  // A read failure returns null at once instead of trying any later entry of the
                  // same name.
                  return null;
               }

               if (in != null)
                return ImageUtil.createImageIcon(in);
            }
         }
      }

      return null;
   }

   /**
    * Retrieve the string associated with the given resource.
    * 
    * @param resource The symbol for the string
    * @return The string
    */

   public String getString(String resource)
    {
      if (!valid)
       {
         return null;
      }
      // Check the resource file
      ResourceEntry settings = resourceFile.getEntry(resource);
      if (settings != null)
       {
         // Any entry type is accepted here; the content is returned trimmed.
         return settings.getContent().trim();
      }

      return null;
   }

   /**
    * Indicate whether or not to use system color preferences.
    * 
    * @param b If true, use system colors.
    */

   public void useSystemColors(boolean b)
    {
      useSystemColors = b;
   }

   /**
    * Retrieve the color in scheme for the given resource.
    * 
    * @param resource The symbol for the color
    * @return The color of the resource
    */

   public Color getColor(String resource)
    {
      // With system colors on, or no valid jar, the settings are skipped and the built-in or set
      // colors are used.
      if (valid && !useSystemColors)
       {
         // Check resource file
         ResourceEntry settings = resourceFile.getEntry(resource);
         if (settings != null && settings.getKey().getType().equals("color"))
          {
            // Get the color string representation
            String color = settings.getContent().trim();

            // A stored color that fails to parse returns null here; it doesn't fall back to the
            // default.
            return ColorStrings.getColor(color);
         }
      }

      // Default values
      if (resource.compareTo(STANDARD_COLOR) == 0)
       {
         return standard;
      }
      else if (resource.compareTo(CONTRAST_COLOR) == 0)
       {
         return contrast;
      }
      else if (resource.compareTo(DESKTOP_COLOR) == 0)
       {
         return desktop;
      }
      else if (resource.compareTo(SELECTION_COLOR) == 0)
       {
         return selection;
      }
      else if (resource.compareTo(ROLLOVER_COLOR) == 0)
       {
         return rollover;
      }
      else if (resource.compareTo(HIGHLIGHT_COLOR) == 0)
       {
         return highlight;
      }
      else if (resource.compareTo(TOOLBAR_COLOR) == 0)
       {
         return toolbar;
      }
      else if (resource.compareTo(TOOLBAR_TEXT_ENABLED_COLOR) == 0)
       {
         return toolbarTextEnabled;
      }
      else if (resource.compareTo(TOOLBAR_TEXT_DISABLED_COLOR) == 0)
       {
         return toolbarTextDisabled;
      }
      else if (resource.compareTo(DEVICE_MARGIN_COLOR) == 0)
       {
         return deviceMargin;
      }
      else if (resource.compareTo(USER_MARGIN_COLOR) == 0)
       {
         return userMargin;
      }

      // Unknown names have no default and give null.
      return null;
   }

   /**
    * Replaces the default returned for a name; a color from a valid jar still takes precedence
    * unless system colors are used. Unknown names are ignored.
    */
   public void setColor(String resource, Color c)
    {
      // Default values
      if (resource.compareTo(STANDARD_COLOR) == 0)
       {
         standard = c;
      }
      else if (resource.compareTo(CONTRAST_COLOR) == 0)
       {
         contrast = c;
      }
      else if (resource.compareTo(DESKTOP_COLOR) == 0)
       {
         desktop = c;
      }
      else if (resource.compareTo(SELECTION_COLOR) == 0)
       {
         selection = c;
      }
      else if (resource.compareTo(ROLLOVER_COLOR) == 0)
       {
         rollover = c;
      }
      else if (resource.compareTo(HIGHLIGHT_COLOR) == 0)
       {
         highlight = c;
      }
      else if (resource.compareTo(TOOLBAR_COLOR) == 0)
       {
         toolbar = c;
      }
      else if (resource.compareTo(TOOLBAR_TEXT_ENABLED_COLOR) == 0)
       {
         toolbarTextEnabled = c;
      }
      else if (resource.compareTo(TOOLBAR_TEXT_DISABLED_COLOR) == 0)
       {
         toolbarTextDisabled = c;
      }
      else if (resource.compareTo(DEVICE_MARGIN_COLOR) == 0)
       {
         deviceMargin = c;
      }
      else if (resource.compareTo(USER_MARGIN_COLOR) == 0)
       {
         userMargin = c;
      }
   }

   /**
    * Retrieve the URL for the given resource.
    * 
    * @param resource The symbol for the URL
    * @return The URL for the resource
    */

   public URL getURL(String resource)
    {
      if (!valid)
       {
         return null;
      }
      // Check resource file
      ResourceEntry settings = resourceFile.getEntry(resource);
      if (settings != null && settings.getKey().getType().equals("url"))
       {
         // Get the URL
         String sURL = settings.getContent().trim();
         try
          {
            // A malformed URL gives null, the same as a missing entry.
            URL url = new URL(sURL);

            return url;
         }
         catch (MalformedURLException mue)
          {
            return null;
         }
      }

      return null;
   }

   /**
    * Writes the content of the given resource to a file. Image, icon and file resources are copied from the jar, to the given file
    * or, if it is null, to a file named like the jar entry. String resources are written only if an output file is given.
    * 
    * @param resource The symbol of the file to write
    * @param output_file The file to write the symbol to
    */

   public void writeFile(String resource, File output_file)
    {
      if (!valid)
       {
         return;
      }
      ResourceEntry settings = resourceFile.getEntry(resource);
      if (settings == null)
       {
         return;
      }

      ResourceKey key = settings.getKey();
      if (key.getType().equals("image") || key.getType().equals("icon") || key.getType().equals("file"))
       {
         // Get the string
         String fileName = settings.getContent().trim();

         for (JarEntry jEntry : entries)
          {
            if (jEntry.getName().equals(fileName))
             {
               InputStream in = null;

               try
                {
                  // Get the entry stream
                  in = jarFile.getInputStream(jEntry);

                  if (output_file == null)
                   {
                     // With no output file the entry name is used, resolved against the working
                     // directory, including any folders in it.
                     output_file = new File(fileName);
                  }

                  // Neither stream is closed here unless FileUtils.write closes them.
                  FileOutputStream out = new FileOutputStream(output_file);

                  FileUtils.write(in, out);
               }
               catch (IOException ioe)
                {
                  // An I/O error stops silently; the caller can't tell whether anything was
                  // written.
                  return;
               }
            }
         }
      }
      else if (key.getType().equals("string"))
       {
         if (output_file == null)
          {
            // A string resource has no entry name to fall back on, so nothing is written without
            // an output file.
            return;
         }
         try
          {
            FileOutputStream out = new FileOutputStream(output_file);

            // Only the raw content is written, untrimmed, unlike the getters.
            FileUtils.write(new StringReader(settings.getContent()), out);
         }
         catch (IOException ioe)
          {
         }
      }
   }

   /**
    * Saves the current settings to the given file.
    * 
    * @param patchJar The file to save the settings to
    */

   public void saveSettings(File patchJar)
    {
      // resourceFile must be loaded; the default instance without a jar has none.
      resourceFile.save(patchJar);
   }

   /**
    * Indicates whether or not the supplied JAR file is valid for customization.
    * 
    * @return boolean indicating customizer validity
    */

   public boolean isValid()
    {
      return valid;
    }

   /**
    * After verifying the content of the jar file, this method collects the jar file's entries and loads the settings.xml resource
    * file.
    */

   private void parseEntries()
    {
      if (!valid)
       {
         return;
      }
      // Build the list of entries
      if (jarFile != null)
       {
         // Entries are listed again here; the list built in validateJarFile is local to that
         // method.
         Enumeration<JarEntry> e = jarFile.entries();
         while (e.hasMoreElements())
          {
            JarEntry entry = e.nextElement();
            entries.add(entry);
         }
      }

      // Get the resource file
      for (JarEntry entry : entries)
       {
         // Only an entry named exactly "settings.xml" at the jar root is used as the resource
         // file.
         if (entry.getName().equals("settings.xml"))
          {
            // Load the file
            try
             {
               resourceFile = new ResourceFile(jarFile.getInputStream(entry));
            }
            catch (IOException ioe)
             {
               // A failure to load settings leaves valid true but resourceFile possibly null.
               return;
            }
         }
      }
   }

   /**
    * After checking the jar, and if a certificate exists in the store, then the JAR signers are checked to determine validity. The
    * validity is set if the signers match the certificate store. Only directories and signature files can have no signer, entries
    * not signed by the certificate do not continue processing. A partially written jar file does not continue processing.
    * 
    * @return true if the signatures have been validated against the built in certificate store, false otherwise
    */

   private boolean validateJarFile()
    {
      // This local list hides the field of the same name; the field is filled later by
      // parseEntries.
      ArrayList<JarEntry> entries = new ArrayList<JarEntry>(); // read all jar entries
      
      if (jarFile == null)
       {
         return false; // jar file is unreadable
      }
      // Buffer for draining each entry; its content is discarded
      byte buffer[] = new byte[8192];
      Enumeration<JarEntry> e = jarFile.entries();

      /*
       * read everything. we need to do this in order for signature checking to work
       */

      try
       {
         while (e.hasMoreElements())
          {
            JarEntry entry = e.nextElement();
            entries.add(entry);
            InputStream is = jarFile.getInputStream(entry);
            // Each entry is read to the end because JarFile checks signatures only once an entry
            // is fully read; a tampered entry throws SecurityException.
            while (is.read(buffer, 0, buffer.length) != -1)
             {
            }
            is.close();
         }
      }
      catch (SecurityException se)
       {
         return false;
      }
      catch (IOException ioe)
       {
         return false;
      }

      try
       {
         /*
          * load the keystore.
          */
         KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
         // The store is read from a class resource next to this class; a missing resource gives a
         // null stream, which KeyStore.load treats as an empty store, so the alias check then
         // fails.
         ks.load(Customizer.class.getResourceAsStream("resources/store.bin"), "KEYSTORE_PASSWORD".toCharArray());
         // Without the expected alias no jar is accepted.
         if (!ks.containsAlias("onyx"))
          {
            return false;
         }
         /*
          * Do certificate verification.
          */
         Certificate server_cert = ks.getCertificate("onyx");

         for (JarEntry entry : entries)
          {
            CodeSigner signers[] = entry.getCodeSigners();
            // An unsigned entry is allowed only when it is a directory or manifest/signature file;
            // any other rejects the whole jar.
            if (signers == null || signers.length == 0)
             {
               /*
                * directories and signature files are not signed themselves.
                */
               if (!entry.isDirectory() && !isSignatureEntry(entry.getName()))
                {
                  return false;
               }
            }
            else
             {
               /*
                * Get the public key of each signer
                */
               boolean known = false;
               for (CodeSigner signer : signers)
                {
                  CertPath cp = signer.getSignerCertPath();
                  // Only the first certificate, the signer's own, is compared; the rest of the
                  // chain is not checked.
                  Certificate issued_cert = cp.getCertificates().get(0);
                  // Trust is by matching public key with the stored certificate, not by
                  // certificate equality.
                  if (issued_cert.getPublicKey().equals(server_cert.getPublicKey()))
                   {
                     known = true;
                  }
               }
               // Each signed entry needs at least one signer with the stored key; one unknown-only
               // entry rejects the jar.
               if (!known)
                {
                  /*
                   * unknown signer.
                   */
                  return false;
               }
            }
         }

         return true;
      }
      catch (FileNotFoundException fnfe)
       {
         return false;
      }
      catch (SecurityException se)
       {
         return false;
      }
      catch (KeyStoreException kse)
       {
         return false;
      }
      catch (NoSuchAlgorithmException nsae)
       {
         return false;
      }
      catch (CertificateException ce)
       {
         return false;
      }
      catch (IOException e1)
       {
         return false;
      }
   }

   /**
    * Returns true if the entry name denotes the manifest or a signature file of the jar.
    */

   private static boolean isSignatureEntry(String name)
    {
      // Locale.ENGLISH keeps the uppercase mapping fixed so names like "meta-inf/x.sf" match on
      // any default locale.
      String upper = name.toUpperCase(Locale.ENGLISH);
      if (!upper.startsWith("META-INF/"))
         return false;
      String file = upper.substring("META-INF/".length());
      // Only files directly in META-INF count; nested files must be signed like any other entry.
      if (file.indexOf('/') >= 0)
         return false;
      // These are the manifest and the signature and signature block files named by the jar
      // format, which are themselves unsigned.
      return file.equals("MANIFEST.MF") || file.endsWith(".SF") || file.endsWith(".DSA") || file.endsWith(".RSA")
            || file.endsWith(".EC") || file.startsWith("SIG-");
   }

   /**
    * Main routine for outputing a file based on resource ID and output file.
    */

   public static void main(String[] args) {
	   
	   // Arguments:
	   // 1. jar input file
	   // 2. resource id in the settings
	   // 3. output file (optional)
	   if (args.length == 2)
       {
         // With no output file, file-type resources are written under their jar entry name and
         // string resources are skipped.
         Customizer.getInstance(new File(args[0])).writeFile(args[1], null);
      }
      else if (args.length == 3)
       {
         Customizer.getInstance(new File(args[0])).writeFile(args[1], new File(args[2]));
      }
      else
       {
         System.out.println("Usage: java onyx.framework.utils.Customizer jarfile key outfile");
      }
   }

}
