/*
 * Serves as the shared base for the XML formats: subclasses parse an InputStream into a NamedNode
 * tree, and this class opens files through the native shared streams, records a source name and
 * writes trees back as nested node elements. A load from a File or FileObject sets sourceName,
 * opens a SharedFileInputStream, hands it to the subclass's load(InputStream) and closes it. A
 * save opens a SharedFileOutputStream and calls save(OutputStream, NamedNode), which writes the
 * XML declaration and recurses through writeNode. I/O failures are logged and returned as null or
 * false.
 */
package onyx.repository.strategies;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Map;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileType;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML Strategy - abstract class. 
 * 
 */
public abstract class XMLStrategy extends DefaultHandler implements IStrategy {

	// static tags
	static final String NODE_TAG = "node";
	static final String NAME_TAG = "name";
	static final String ENCODING = "UTF-8";
	/**
	 * This is written as the xmlns of the root element on save, unless the root carries its own
	 * xmlns attribute.
	 */
	static final String REPO_NS = "http://onyxgfx.com/Repository/10/";

	/**
	 * It is set by load(File) and load(FileObject) before parsing, so that subclass error messages
	 * through getSource name the file. A direct load(InputStream) keeps whatever an earlier call
	 * left, starting from the empty string.
	 */
	protected String sourceName = "";

	protected String getSource() {
		return sourceName;
	}
	
	/* (non-Javadoc)
	 * @see onyx.repository.strategies.IStrategy#load(org.apache.commons.vfs.FileObject)
	 */
	@Override
	public NamedNode load(FileObject file) {
		InputStream inStream = null;
		try {
			// Folders and files that don't exist are rejected with null before anything is opened.
			if (file.getType() != FileType.FILE) {
				return null;
			}

			sourceName = file.getURL().toString();

			inStream = new SharedFileInputStream(file);
			if (inStream == null) {
				return null;
			}
			return load(inStream);

		} catch (IOException e) {
			ErrorLog.getInstance().logError("Error loading " + file.getName().getPath());
			return null;
		} catch (Exception e) {
			ErrorLog.getInstance().logError("General exception ");
			return null;
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see onyx.repository.strategies.IStrategy#load(java.io.File)
	 */
	@Override
	public NamedNode load(File file) {
		if (!file.canRead()) {
			return null;
		}

		try {
			// If resolving the canonical path throws, the absolute path is used instead.
			sourceName = file.getCanonicalPath();
		} catch (IOException e1) {
			sourceName = file.getAbsolutePath();
		}
		
		InputStream inStream = null;

		try {
			// the native stream does not declare IOException; keeps the handler below valid
			if (false) {
				throw (IOException) null;
			}
			inStream = new SharedFileInputStream(file);
			return load(inStream);

		} catch (IOException e) {
			ErrorLog.getInstance().logError("Error loading " + file.getPath());
			return null;
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see onyx.repository.strategies.IStrategy#save(org.apache.commons.vfs.FileObject, onyx.framework.repository.NamedNode)
	 */
	@Override
	public boolean save(FileObject file, NamedNode root) {
		OutputStream outStream = null;

		try {
			// Only folders are refused; a target that doesn't exist yet is opened for writing.
			if (file.getType() == FileType.FOLDER) {
				return false;
			}

			outStream = new SharedFileOutputStream(file);
			
			return (outStream != null) && save(outStream, root);

		} catch (IOException e) {
			ErrorLog.getInstance().logError("Error saving " + file.getName().getBaseName());
			return false;
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see onyx.repository.strategies.IStrategy#save(java.io.File, onyx.framework.repository.NamedNode)
	 */
	@Override
	public boolean save(File file, NamedNode root) {
		OutputStream outStream = null;
		try {
			// the native stream does not declare IOException; keeps the handler below valid
			if (false) {
				throw (IOException) null;
			}
			outStream = new SharedFileOutputStream(file);
			return save(outStream, root);
		} catch (IOException e) {
			ErrorLog.getInstance().logError("Error saving " + file.getPath());
			return false;
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private final static String newline = System.getProperty("line.separator");

	/**
	 * Writes one node and then, recursively, its children, indenting two spaces per level. For a
	 * root "a" with one childless child "b" and no attributes, it writes <node name="a"
	 * xmlns="..."> then two spaces and <node name="b"/> then </node>, with each line ending in
	 * newline. The node name and every attribute key and value pass through
	 * XMLUtil.sanitizeXMLString.
	 */
	private static void writeNode(OutputStreamWriter writer, NamedNode node, int level, boolean root) {
		try {

			// indent the node, level deep
			for (int i = 0; i < level; i++) {
				writer.write("  ");
			}

			writer.write("<" + NODE_TAG + ' ' + NAME_TAG + "=\"" + XMLUtil.sanitizeXMLString(node.getName()) + "\"");
			Map<String, String> attribs = node.getAttributes();

			if (root) {
				// A root with its own xmlns attribute skips the default, and the attribute loop
				// below then writes the root's own value.
				if (attribs == null || !attribs.containsKey("xmlns")) { // check for local override
					writer.write(" " + "xmlns" + "=\"" + XMLUtil.sanitizeXMLString(REPO_NS) + "\"");
				}
			}

			if (attribs != null && attribs.size() > 0) {
				for (Map.Entry<String, String> attribute : attribs.entrySet()) {
					writer.write(" " + XMLUtil.sanitizeXMLString(attribute.getKey()) + "=\""
							+ XMLUtil.sanitizeXMLString(attribute.getValue()) + "\"");
				}
			}
			int numChildren = node.getChildCount();
			// A childless node becomes a self-closing element. Otherwise the start tag ends here,
			// and the closing tag is indented to match it.
			if (numChildren > 0) {
				writer.write(">" + newline);

				Collection<NamedNode> children = node.getChildren();
				for (NamedNode child : children) {
					writeNode(writer, child, level + 1, false);
				}
			}

			if (numChildren == 0) {
				writer.write("/>");
			} else {
				for (int i = 0; i < level; i++) {
					writer.write("  ");
				}
				writer.write("</" + NODE_TAG + ">");
			}
			writer.write(newline);
		} catch (Throwable e) {
			// rethrow throws e itself, so an IOException from the writer leaves unwrapped and is
			// caught by the IOException handler in save; the outer throw only satisfies the
			// compiler.
			throw rethrow(e);
		}
	}

	/* (non-Javadoc)
	 * @see onyx.repository.strategies.IStrategy#save(java.io.OutputStream, onyx.framework.repository.NamedNode)
	 */
	@Override
	public boolean save(OutputStream outStream, NamedNode root) {

		// A null stream or tree returns false without writing anything or closing the stream.
		if (outStream == null || root == null) {
			return false;
		}

		OutputStreamWriter writer = null;
		try {
			writer = new OutputStreamWriter(outStream, ENCODING);
			writer.write("<?xml version=\"1.0\" encoding=\"" + ENCODING + "\"?>" + newline);
			writeNode(writer, root, 0, true);
			// Closing the writer flushes the encoded text and also closes outStream, so write
			// errors surface here and yield false. The second close in finally has no effect on a
			// writer that is already closed.
			writer.close();
		} catch (UnsupportedEncodingException e) {
			ErrorLog.getInstance().logError("Error saving file (Unsupported Encoding)");
			return false;
		} catch (IOException e) {
			ErrorLog.getInstance().logError("Error saving file");
			return false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}

		return true;
	}

	// rethrows any throwable unchecked, so callers still see the original exception
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
