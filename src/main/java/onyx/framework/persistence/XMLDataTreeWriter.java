/*
 * Serialises a DataTree as UTF-8 XML: a declaration, then one tree-branch element per branch,
 * written recursively, with the branch's attributes on the element, its nodes as node or list-node
 * children, and its sub-branches nested after them. Every name and value passes through
 * validateString. writeTree flushes and then closes the wrapped stream, so one writer produces one
 * document.
 */
package onyx.framework.persistence;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * Writes a data tree branch to an output stream as XML data.
 */
class XMLDataTreeWriter
{
  private BufferedWriter writer;

  public XMLDataTreeWriter( final OutputStream outputStreamIn )
  {
    super();

    writer = new BufferedWriter( new OutputStreamWriter( outputStreamIn, Charset.forName( "UTF-8" ) ) );
  }

  public void writeTree( final DataTree dataTreeToWriteIn )
    throws IOException
  {
    writer.write( "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" );
    writer.newLine();

    writeBranch( dataTreeToWriteIn );

    writer.flush();

    writer.close();
  }

  private void writeNode( final String nodeNameIn,  final String[] nodeValuesIn )
    throws IOException
  {
    // Exactly one value uses the compact node form; zero or several values use list-node, so an
    // empty array is written as a list-node with no items and reads back empty.
    if ( nodeValuesIn.length == 1 )
    {
      //write line
      writer.write( "<" );
      writer.write( "node" );
      writer.write( " " );
      writer.write( "name" );
      writer.write( "=\"" );
      writer.write( validateString( nodeNameIn ) );
      writer.write( "\" " );
      writer.write( "value" );
      writer.write( "=\"" );
      writer.write( validateString( nodeValuesIn[0] ) );
      writer.write( "\"" + "/>" );
      writer.newLine();
    }
    else
    {
      //write list node start
      writer.write( "<" );
      writer.write( "list-node" );
      writer.write( " " );
      writer.write( "name" );
      writer.write( "=\""+ validateString( nodeNameIn ) + "\"" + ">" );
      writer.newLine();

      for ( String value : nodeValuesIn )
      {
        writer.write( "<" );
        writer.write( "list-item" );
        writer.write( " " );
        writer.write( "value" );
        writer.write( "=\"" );
        writer.write( validateString( value ) );
        writer.write( "\"" + "/>" );
        writer.newLine();
      }

      //write list node end
      writer.write( "</" );
      writer.write( "list-node" );
      writer.write( ">" );
      writer.newLine();
    }
  }

  private void writeBranch( final DataTree branchToWriteIn )
    throws IOException
  {
    //write branch header
    writer.write( "<" );
    writer.write( "tree-branch" );
    writer.write( " " );
    writer.write( "name" );
    // The name is written before the other attributes because the reader skips a "name" attribute
    // only at index 0.
    writer.write( "=\"" + validateString( branchToWriteIn.getName() ) + "\"" );
    writeAttributes( branchToWriteIn );
    writer.write( ">" );
    writer.newLine();

    //write nodes
    for ( final String nodeName : branchToWriteIn.getNodeNames() )
    {
      writeNode( nodeName, branchToWriteIn.getNodeValues( nodeName ) );
    }

    //write branches
    for ( final DataTree branch : branchToWriteIn.getBranchList() )
    {
      writeBranch( branch );
    }

    //write branch footer
    writer.write( "</" );
    writer.write( "tree-branch" );
    writer.write( ">" );
    writer.newLine();
  }

  private void writeAttributes( DataTree branchNodeIn ) throws IOException
  {
    final String[] attributeNames = branchNodeIn.getAttributeNames();

    if ( ( attributeNames ==  null ) || ( attributeNames.length == 0 ) )
    {
      return;
    }

    for ( String name : attributeNames )
    {
      writer.write( ' ' );
      writer.write( name );
      writer.write( "=\"" );
      writer.write( validateString( branchNodeIn.getAttributeValue( name ) ) );
      writer.write( '\"' );
    }

  }

  private String validateString( final String strIn )
  {
		String retValue = "";

    // Null becomes an empty string, so an absent attribute value is written as "".
    if ( strIn == null )
		{
			;// do nothing, return ""
		}
    else
    {
			// & is replaced first so the entities added by later replacements are not escaped
			// again: a<b becomes a&lt;b, not a&amp;lt;b. Newline, carriage return and tab become
			// character references because XML parsers turn those literal characters into spaces
			// inside attribute values.
			retValue = strIn.replaceAll("&", "&amp;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;").replaceAll(">", "&gt;").replaceAll("<", "&lt;")
			  .replace("\n", "&#10;").replace("\r", "&#13;").replace("\t", "&#9;");
		}
		return retValue;
  }
}
