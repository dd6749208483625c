/*
 * Parses XML in the element format XMLDataTreeWriter emits into a DataTree supplied by the caller,
 * using SAX callbacks. readTree pushes the target tree and runs the parse. startElement and
 * endElement then share treeStack (the branch being filled), currentNode (the node whose values
 * are still being gathered) and ignoreTagStack (open elements being skipped). The first
 * tree-branch element supplies the target's attributes and the name readTree returns, and later
 * ones become nested branches. readTree closes the reader, so an instance reads its stream once.
 */
package onyx.framework.persistence;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Uses a raw input stream to pull data back into a DataTree
 */
class XMLDataTreeReader extends DefaultHandler
{
  private BufferedReader reader;
  private String treeName = null;


  private Stack<DataTree> treeStack;
  private DataNode currentNode;
  /**
   * Non-empty means the parser is inside a skipped element; every start pushes and every end pops,
   * so a skipped element's whole subtree is passed over.
   */
  private Stack<String> ignoreTagStack;
  /**
   * True until the first tree-branch is handled; that element is applied to the tree already on
   * treeStack instead of creating a new branch.
   */
  boolean start;
 

  class DataNode
  {
    public DataNode( final String nodeNameIn )
    {
      name = nodeNameIn;
      values = new ArrayList<String>();
    }

    String name;
    ArrayList<String> values;
  }



  public XMLDataTreeReader( final InputStream inputStreamIn )
  {
    super();
    reader = new BufferedReader( new InputStreamReader( inputStreamIn, Charset.forName( "UTF-8" ) ) );
    treeStack = new Stack<DataTree>();
    ignoreTagStack = new Stack<String>();
    currentNode = null;
    start = false;

  }

  public String readTree( final DataTree dataTreeToLoadIn ) throws IOException, InvalidDataTree
  {
    treeStack.push( dataTreeToLoadIn );
    start = true;

    // The Reader already decodes UTF-8, so the parser receives characters and does not use the XML
    // declaration's encoding to decode.
    final InputSource isource = new InputSource( reader );

        SAXParser saxParser = null;
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try
        {
            // Turning off external entities and external DTD loading stops the parser from
            // fetching resources named in the document.
            factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
        } catch (ParserConfigurationException | SAXException ex)
        {
          // the parser doesn't support these features; keep its defaults
        }
        try
        {
            saxParser = factory.newSAXParser();
            final XMLReader myReader = saxParser.getXMLReader();
            myReader.setContentHandler(this);
            myReader.parse(isource);
        } catch (ParserConfigurationException ex)
        {
          assert( false );
          ex.printStackTrace();
        } catch (SAXException ex)
        {
          // Malformed XML is reported as InvalidDataTree carrying only the parser's message.
          throw new InvalidDataTree( ex.getMessage() );
        }

    reader.close();

    return treeName;
  }

  /** Receive notification of the start of an element. */
  @Override
	public void startElement( final String namespaceUri, final String localName, final String rawName,
                            final Attributes list )
  {
    // After the root branch ends, treeStack is empty and start is false, so any later element is
    // skipped.
    if( ignoreTagStack.size() > 0 || ( ( treeStack.size() == 0 )  && !start) )
    {
      ignoreTagStack.push( rawName );
    }
    else
    {
      final String nodeName = list.getValue( "name" );
      String nodeValue = list.getValue( "value" );

      if( rawName.equals( "node" ) )
      {
        // A node without a name, or one nested inside another node or list-node, is skipped
        // together with its contents.
        if( ( nodeName == null ) || ( nodeName.length() == 0 ) || ( currentNode != null ) )
        {
          ignoreTagStack.add( rawName );
        }
        else
        {
          // A missing value becomes an empty string, so a node element always yields exactly one
          // value.
          if( nodeValue == null )
          {
            nodeValue = "";
          }
          
          currentNode = new DataNode( nodeName );
          currentNode.values.add( nodeValue );
        }
      }
      else if( rawName.equals( "tree-branch" ) )
      {
        if( ( nodeName == null ) || ( nodeName.length() == 0 ) )
        {
          ignoreTagStack.push( rawName );
        }
        else
        {
          if( treeName == null )
          {
            treeName = nodeName;
          }

	        // The root branch's attributes go onto the passed tree; nested branches get a new child.
	        final DataTree newTree = start ? treeStack.peek() : treeStack.peek().createBranch( nodeName );
	        // The root tree is already on the stack, so only nested branches are pushed;
	        // endElement pops once per tree-branch, which for the root empties the stack.
	        if ( !start )
	        {
		        treeStack.push( newTree );
	        }

		        //add any other properties that were created on this branch (aka, not name and not a node)
		        for ( int iter = 0, length = list.getLength(); iter < length; iter++ )
		        {
			        final String localName2 = list.getQName( iter );
			        // Adds every attribute except a "name" in first position; the writer emits
			        // name first, so name="a" color="red" adds only color.
			        if ( !localName2.equals( "name" ) || iter != 0 )
			        {
				        newTree.addAttribute( localName2, list.getValue( iter ) );
			        }
		        }
          start = false;
        }
      }
      else if( rawName.equals( "list-node" ) )
      {
        if( ( nodeName == null ) || ( nodeName.length() == 0 ) || ( currentNode != null ) )
        {
          ignoreTagStack.push( rawName );
        }
        else
        {
          // Starts with no values and list-item elements add them, so a list-node without items
          // yields an empty array.
          currentNode = new DataNode( nodeName );
        }
      }
      else if( rawName.equals( "list-item" ) )
      {
        // A list-item outside any node is skipped; inside a node or list-node it appends to the
        // same value list.
        if ( currentNode == null )
        {
          ignoreTagStack.push( rawName );
        }
        else
        {
          if( nodeValue == null )
          {
            nodeValue = "";
          }

          currentNode.values.add( nodeValue );
        }
      }
      else //Otherwise, just ignore this tag.
      {
        ignoreTagStack.push( rawName );
      }
    }
  }

  /** Receive notification of the end of an element. */
  @Override
	public void endElement( final String namespaceUri, final String localName, final String rawName )
  {
    // Pops the tag pushed by the matching start, so the end of a skipped element is never handled
    // as a real one.
    if( ignoreTagStack.size() > 0 )
    {
      ignoreTagStack.pop();
    }
    else if( rawName.equals( "tree-branch" ) )
    {
      treeStack.pop();
    }
    else if( rawName.equals( "node" ) || rawName.equals( "list-node" ) )
    {
      if( currentNode == null )
      {
        return;
      }

      // The values go to the branch open at the node's end, which is the branch that enclosed its
      // start because nodes cannot contain branches here.
      treeStack.peek().addNode( currentNode.name, currentNode.values.toArray( new String[currentNode.values.size()] ) );
      currentNode = null;
    }
  }
}
