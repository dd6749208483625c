package onyx.web.media.data;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import onyx.web.media.logging.DownloadLogger;
import onyx.web.media.util.PathList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Base class for XML backend data. Supports a series of methods which
 * map values from config.xml to information requested in query string.
 *
 */
public abstract class XMLFileStrategy implements DataStrategy
{
  /**
   * Read on each checkFiles call and each SAXFileStrategy parse. It may be null or point to a
   * missing file; both cases are skipped.
   */
  final File mapFile;

  /**
   * Provides a mapping from the requested media zip file name to the backing zip file name to use.
   */
  private final HashMap<String, String> fileMapping = new HashMap<String, String>();

  public XMLFileStrategy(String filePath)
  {
    this(new File(filePath));
  }

  public XMLFileStrategy(File file)
  {
    mapFile = file;
  }

  /**
   * Checks that every media zip listed in the map file exists below the data directory,
   * recording a substitute name where only a close match exists.
   *
   * @param dataDirPath
   * @param dlLogger
   * @see onyx.web.media.data.DataStrategy#checkFiles(java.lang.String, onyx.web.media.logging.DownloadLogger)
   */
  public void checkFiles(String dataDirPath, DownloadLogger dlLogger)
  {
    // The mapping is rebuilt from scratch on every call, so earlier substitutions do not survive a
    // recheck.
    fileMapping.clear();
    final List<String> unresolvedPaths = new ArrayList<String>();
        
    if(null != mapFile && mapFile.exists() && null != dataDirPath)
    {
      // Clean up the media data directory path to make later comparisons work:
      //1.) trim the data directory name
      dataDirPath = dataDirPath.trim();
      //2.) convert all back backslashes to forward
      dataDirPath = dataDirPath.replaceAll("\\\\", "/");
      //3.) remove all trailing forward (and back) slashes
      for (; dataDirPath.endsWith("/") || dataDirPath.endsWith("\\"); dataDirPath = dataDirPath.substring(0, dataDirPath.length()-1));
      
      FileInputStream fileIn = null;
      try 
      {
        fileIn = new FileInputStream(mapFile);
        MediaXmlReader config = new MediaXmlReader(fileIn);
        config.read();

        // Collect all files, and
        // prep for use by converting all backslashes to forward
        List<String> allFiles = new ArrayList<String>(PathList.getPathListings(dataDirPath, false));
        for (int i = 0, len = allFiles.size(); i < len; ++i)
          allFiles.set(i, allFiles.get(i).replaceAll("\\\\", "/"));

        // Each zip's exact absolute path should be present in
        // dataDirPath + the file's entry in config XML.
        final int dataDirPlus1 = dataDirPath.length() + 1;
        for (final ManufacturerInfo manufac : config.getManufacturers())
        {
          for (final PrinterInfo printer : manufac.getPrinters())
          {
            for (final OEMInfo oem : printer.getOEMs())
            {
              for (final MediaConfigInfo mediaConfig : oem.getConfigs())
              {
                for (final MediaInfo media : mediaConfig.getMedias())
                {
                  // Make sure that each zip file listed in config XML
                  // exists exactly or with a simple substitution.
                  boolean good = false;
                  // getPath renders the path with the platform separator, so it is converted to
                  // forward slashes to match the listing entries above.
                  String absPath = new File(
                                dataDirPath + "/" +
                                manufac.getName() + "/" +
                                mediaConfig.getPath() + "/" +
                                media.getName() + ".zip").getPath().replaceAll("\\\\", "/");
                  if (allFiles.contains(absPath))
                    good = true;  // strict case-sensitive search - nice

                  else
                  {
                    // Try for simple literal matches (_ -> spaces), and grow sloppy:
                    final File abstractPath = new File(absPath);
                    // A path the filesystem resolves as written is accepted without recording a
                    // mapping.
                    if (abstractPath.exists())
                    {
                      good = true;
                    }
                    else
                    {
                      // Fallbacks are tried in a fixed order: spaces to underscores, then
                      // underscores to spaces, then a case-insensitive scan. The first hit wins.
                      String transposed = absPath.replaceAll(" ", "_");
                      if (allFiles.contains(transposed))
                      {
                        // Keys and values are relative to the data directory, matching the query
                        // paths that getBackingMediaPath looks up.
                        fileMapping.put(absPath.substring(dataDirPlus1), transposed.substring(dataDirPlus1));
                        good = true;
                        logFileMismatch(absPath, transposed, "spaces -> underscores", dlLogger);
                      }
                      else
                      {
                        transposed = absPath.replaceAll("_", " ");
                        if (allFiles.contains(transposed))
                        {
                          fileMapping.put(absPath.substring(dataDirPlus1), transposed.substring(dataDirPlus1));
                          good = true;
                          logFileMismatch(absPath, transposed, "underscores -> spaces", dlLogger);
                        }
                        else
                        {
                          // Can't match it up? Grow desperate, and ignore capitalization:
                          for (final String path : allFiles)
                          {
                            if (path.equalsIgnoreCase(absPath))
                            {
                              fileMapping.put(absPath.substring(dataDirPlus1), path.substring(dataDirPlus1));
                              good = true;
                              logFileMismatch(absPath, path, "change capitalization", dlLogger);
                              // Only the first case-insensitive match in listing order is used.
                              break;
                            }
                          }
                        }
                      }
                    }
                  }
                  
                  // Remember the path if we can't find any match; it is reported below
                  if (!good)
                  {
                    unresolvedPaths.add(absPath);
                  }
                }
              }
            }
          }
        }

      }
      catch (ParserConfigurationException e)
      {
        e.printStackTrace();
      }
      catch (SAXException e)
      {
        e.printStackTrace();
      }
      catch(IOException e)
      {
        logFileError(e.toString(), dlLogger); 
      }
      finally {
        if (null != fileIn) {
          try {
            fileIn.close();
          }
          catch (IOException e) { }
        }
      }
    }
    // Unresolved paths are reported only after the whole scan, and only when a logger is given. A
    // parse or read failure leaves the list partly filled.
    if (dlLogger != null)
    {
      for (String unresolvedPath : unresolvedPaths)
        logFileError("Can't resolve " + unresolvedPath, dlLogger);
    }
  }

  /**
   * Log an error message if a logger is present
   * @param message
   * @param dlLogger
   */
  private void logFileError(final String message, final DownloadLogger dlLogger)
  {
    if (null != dlLogger && null != message)
      dlLogger.logInfo("*ERROR*: " + message);
  }

  /**
   * Log a warning that the provided badFile was found instead of the expected goodFile
   * @param badFile
   * @param goodFile
   * @param difference
   * @param dlLogger
   */
  private void logFileMismatch(final String badFile, final String goodFile, final String difference, final DownloadLogger dlLogger)
  {
    if (null != dlLogger && null != badFile && null != goodFile)
      dlLogger.logInfo("Warning: " + badFile + " found, should be " + goodFile + " (" + difference + ")");
  }

  /**
   * @param queryMediaFilePath
   * @return the mapped backing path, or the query path itself if there is no mapping
   * @see onyx.web.media.data.DataStrategy#getBackingMediaPath(java.lang.String)
   */
  public String getBackingMediaPath(final String queryMediaFilePath)
  {
    // If there's no mapping from the query string, just return it again
    String result = fileMapping.get(queryMediaFilePath);
    // An empty mapped value counts as no mapping. The query path itself is returned.
    if (null == result || 0 == result.length())
      result = queryMediaFilePath;
    return result;
  }


  /**
   * Takes an XML node and sends it along to the output stream constructed from response object.
   * @param response
   * @param node
   */
  void sendXML(HttpServletResponse response, Node node)
  {

    if(response == null) return;
    if(node == null) return;

    OutputStream outputStream = null;
    try
    {
      outputStream = response.getOutputStream();
      // UTF-8 output with indentation enabled; whitespace from the source is not preserved.
      OutputFormat of = new OutputFormat("XML","UTF-8",true);
      of.setPreserveSpace(false);
      XMLSerializer serializer = new XMLSerializer(outputStream, of);
      
      // Documents and elements go through different serializer overloads, so the cast must match
      // the node's actual kind.
      if(node instanceof Document)
      {
        serializer.serialize((Document) node);
      }
      else
      {
        serializer.serialize((Element) node);
      }
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      // The content type is set in finally, after the body has been written. It applies even when
      // serialization fails.
      response.setContentType("text/xml");
      
      if(outputStream != null)
      {
        try
        {
          outputStream.flush();
        }
        catch(IOException e){}
      }
    }
  }
}
