package onyx.framework.utils.fparse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.StreamTokenizer;
import java.util.Stack;

/**
 * <CODE>FParse</CODE> takes in a text file containing a hierarchical data
 * structure and extracts values from a nested tree structure based on field
 * names. The file is supplied when the object is created.  The string
 * "<CODE> value = new FParse ("myFile");</CODE>" causes the object value to
 * contain the information in the file "myFile". Before the fields in the file
 * can be used, the method value.createTree() needs to be called.
 */
public class FParse implements Serializable
{
   /**
    * Name of the file read by open(); it stays "undefined" when the object is built from a stream.
    */
   private String strFile;
   // numeric part of the last flag token
   private double flag;
   /**
    * flag truncated to an int; it forms the first digits of the flag string.
    */
   private int flagVal;
   /**
    * Buffer reused for each flag. It is cleared at the start of parseFlag.
    */
   private StringBuffer strFlag;

   // trees that have been opened but not yet closed
   private Stack<FParseTreeSet> stack;
   // nesting counters for the braces
   private Stack<Integer> nestStack;

   // set by a '{' and cleared again by the following token
   private boolean needsFieldName;
   /**
    * Set when a quoted value ended with a backquote. It makes createTree skip one empty word token
    * that follows it.
    */
   private boolean quoteToBeIgnored;

   // Store the root of the parse tree
   private FParseTreeSet tree;

   /**
    * reader and stream are created by the stream constructor or by open(); createTree needs stream
    * to be set before it is called.
    */
   private BufferedReader reader;
   private FParseTokenizer stream; // helper
   private int token; 

   /**
    * FParse contructor.
    *
    * @param fileName the name of the file to parse
    */
   public FParse(String fileName)
   {
      strFile = fileName;
   }

   /**
    * Constructor for FParse using an InputStream as a source. 
    * @param in InputStream containing contents to be parsed
    */
    public FParse(InputStream in)
    {
       // No file name applies here. Calling open() afterwards returns at once because stream is
       // already set.
       strFile = "undefined";
       reader = new BufferedReader(new InputStreamReader(in));
       stream = new FParseTokenizer(reader);
       // Lets '_' appear inside words, so names such as a_b are read as one identifier.
       stream.wordChars('_','_');
    }

   /**
    * open the file used by FParse.
    * @see #close()
    */
    public void open() throws FileNotFoundException
    {
       // A second call, or a call after the stream constructor, leaves the existing reader in
       // place.
       if (stream != null) 
           return;
       File f = new File (strFile);
       // The existence check gives a bare FileNotFoundException with no message.
       if (!f.exists()) 
           throw new FileNotFoundException();

       FileReader fr = new FileReader(strFile);
       reader = new BufferedReader(fr);
       stream = new FParseTokenizer(reader);
       stream.wordChars('_','_');
    }

   /** 
    * close() closes this FParse object's file.  Always use close() when
    * you are finished using FParse to read file contents as it will allow
    * them to be garbage collected.
    *
    * @see #open()
    */
   public void close()
   {
     // Safe to call before open(); it does nothing then. A close failure is only printed.
     if( reader == null )
        return;

     try{
        reader.close();
     }
     catch(IOException ioe){
        ioe.printStackTrace();
     }
   }

  /**
   * With a name given, this uses it in place of stream.sval; doNumber passes a number here.
   */
  private void doIdentifier(String identifier) {
       needsFieldName = false;
       FParseTreeSet topTree;
       FParseTreeSet newTree; 

       // The first identifier creates the root, named "root", and pushes it. A later identifier at
       // depth zero reuses the existing root.
       if (stack.empty() == true) { 
           // create the root tree only if it doesn't exist yet
           if (tree == null) tree = new FParseTreeSet("root", FParseComparator.getInstance());
           topTree = tree; 
           stack.add(topTree); 
       } else {
           topTree = stack.peek();
       }

       // A plain word opens a new subtree: it is added under the current top and pushed so that
       // following values go into it. A quoted or x-flagged word is stored instead as a value of
       // the current top.
       if ((stream.getQuote() == false) && (stream.getXflag() == false)) {
           if (identifier == null)
               newTree = new FParseTreeSet(new String(stream.sval), FParseComparator.getInstance());
           else
               newTree = new FParseTreeSet(new String(identifier), FParseComparator.getInstance());
           topTree.add(newTree);
           stack.add(newTree);
       } else {
           quoteToBeIgnored = false;
           char[] cA = stream.sval.toCharArray();
           // A trailing backquote is turned back into a double quote, and the next empty token is
           // marked to be skipped.
           if ((cA != null) && (cA.length > 0) && (cA[cA.length - 1] == '`')) {
              cA[cA.length - 1] = '"';
              quoteToBeIgnored = true;
              topTree.addToVector(new String(cA));
           } else {
              topTree.addToVector(new String(stream.sval));
           } 
           // Both markers are reset so that only this token is treated as quoted.
           stream.setQuote(false);
           stream.setXflag(false);
       } 
  }

  /**
   * A flag is stored as a string of at least 8 characters, left-padded with zeros. A flag of 12
   * followed by the word "ab" gives "0000012ab".
   */
  private void parseFlag() throws IOException {
       needsFieldName = false;
       flag = stream.nval;
       // The fraction is dropped; 12.7 becomes 12.
       flagVal = new Double(flag).intValue();
       strFlag.delete(0, strFlag.length());
       strFlag.append(Integer.toString(flagVal));
       
       try {
           // Reads one token after the number. A word there becomes a suffix; a brace is pushed
           // back for the main loop, and any other token is used up.
           token = stream.nextToken();
       } catch (IOException ioe) {
           throw ioe;
       }
       
       if (stream.ttype == StreamTokenizer.TT_WORD) {
           strFlag.append(stream.sval);
       } else if ((token == '{') || (token == '}')) {
           stream.pushBack();
       }

       StringBuffer sb = new StringBuffer();
       // The limit is recalculated in each pass because strFlag does not change here, so padding
       // stops exactly at 8 characters.
       if (strFlag.length() < 8) {
           for (int i = 0; i < (8 - strFlag.length()); i++) {
               sb.append("0");
           }
           sb.append(strFlag);
       } else {
           sb = strFlag;
       }

       // With no open tree, the flag is read but not stored.
       if (stack.empty() == false) {
           FParseTreeSet flagTree = stack.peek();
           flagTree.addToVector(sb.toString());
       } 
   }

  /**
   * Brace depth is counted in the top entry of nestStack. A second '{' directly after another
   * opens a new counter that starts at 2.
   */
  private void doLeftParen() throws IOException {
       // Increments the counter of the innermost counted group, if one exists.
       if (nestStack.empty() != true) {
           Integer tmpInt = nestStack.pop();
           tmpInt = new Integer(tmpInt.intValue() + 1);
           nestStack.add(tmpInt);
       }
       
       // '{' '{' in a row: the first only sets needsFieldName, and the second starts a counted
       // group. The token peeked here is pushed back so the main loop still handles it.
       if (needsFieldName == true) { 
           needsFieldName = false;
           
           try {
               token = stream.nextToken();
           } catch(IOException ioe1){
               throw ioe1;
           }
           
           stream.pushBack();
           Integer tmpInt = new Integer(2);
           nestStack.add(tmpInt);
       } else {
           needsFieldName = true; 
       }
  }

  /**
   * Lowers the innermost counter. When no counters are left, each '}' closes one subtree.
   */
  private void doRightParen() {
       if (nestStack.empty() != true) { 
           Integer tmpInt = nestStack.pop();
           tmpInt = new Integer(tmpInt.intValue() - 1);
           nestStack.add(tmpInt);
       }

       if ((nestStack.empty() == true) && (stack.empty() != true)) { 
           stack.pop();
       } else {
           Integer tmpInt;

           tmpInt = null;
           if (nestStack.empty() != true) {
               tmpInt = nestStack.peek();
           } 

           // A counter still at 2 or more closes one subtree per brace.
           if ((tmpInt != null) && (tmpInt.intValue() >= 2)) {
               if (stack.empty() == false) {
                   stack.pop(); 
               } 
           } 

           // A counter that drops to 0 ends its group and is removed, so the enclosing group's
           // counter applies again.
           if ((tmpInt != null) && (tmpInt.intValue() == 0)) {
               if (nestStack.empty() == false) {
                   nestStack.pop();
               } 
           } 
       }
  }

  /**
   * Looks ahead one token. A number followed by '{' becomes the name of a subtree; otherwise it is
   * stored as a Double value of the current tree.
   */
  private void doNumber() throws IOException {
       double num = stream.nval;
       needsFieldName = false;
       
       try {
           // nextToken may clear the tokenizer's flag state. It is restored so that a pending flag
           // is not lost by this lookahead.
           boolean stf = stream.getFlag();
           token = stream.nextToken();
           if (stf == true) {
               stream.setFlag(true);
           }
       } catch (IOException ioe1) {
           throw ioe1;
       }

       stream.pushBack();
       if (token == '{') {
           // stream.nval is read here after the lookahead, not the saved num.
           doIdentifier(Integer.toString((int) (stream.nval)));
       } else {
           FParseTreeSet topTree1;
           if (stack.empty() == false) {
               topTree1 = stack.peek();
               topTree1.addToVector(new Double(num)); 
           } 
       }
  }

   /**<CODE>createTree</CODE> parses the file referenced
    *  by the FParse object and creates the internal
    *  tree structure of names and data that this object uses
    */
   public void createTree()
   {
       // Resets all parse state, so the tree can be rebuilt. The root is kept, and new nodes are
       // added to the existing one.
       flag = 0.0;
       stack = new Stack<>();
       needsFieldName = false;
       nestStack = new Stack<>();
       strFlag = new StringBuffer();

       try {
           do {
              // The flag check comes first so that a flagged number is never handled as an
              // ordinary number or word.
              token = stream.nextToken();

              if (stream.getFlag() == true) { 
                  parseFlag();
              } else if (token == '{') { 
                  doLeftParen();
              } else if ((stream.ttype == stream.TT_WORD) || 
                 (stream.ttype == '"')) { 
                  // An empty word right after a backquote-ended quote is skipped once; any other
                  // empty or non-empty word is handled normally.
                  if ((stream.sval.length() != 0) || (quoteToBeIgnored == false)) {
                      doIdentifier(null); 
                  } 

                  if ((stream.sval.length() == 0) && (quoteToBeIgnored == true)) {  
                      quoteToBeIgnored = false;
                  } 
              } else if (token == '}') {  
                  doRightParen();
              } else if (stream.ttype == stream.TT_NUMBER) {
                  doNumber();
              }
           } while (token != StreamTokenizer.TT_EOF);
       } catch (IOException ioe2)  {
           // A read error ends parsing with whatever tree has been built so far; it is only
           // printed.
           System.out.println(ioe2);
       }

       // we have gotten to the end without popping off the root node
       if (stack.empty() != true) {
           // Pops one leftover entry at end of input. The tree stays reachable through tree.
           stack.pop();
       }
   }


   /**
    * getFileName pulls the name of the file that the object will read from
    *
    * @return The name of the file that this object was instantiated to parse
    */
   public String getFileName()
   {
      return strFile; 
   }

   /**
    * getObjects takes an array of fields and gets the objects associated
    * with the last of those fields.
    *
    * @param fields is the path of strings through the tree that defines the leaf node whose
    *               objects will be returned
    * @param index the 0-based index into the parameter values array if they are stored under
    *              multiple occurrences of the same name in an adjacent subtree
    * @return an array of objects stored in the leaf node defined by fields, or null if no value
    */
   public Object[] getObjects(String fields[], int index)
   {
      // Get the top tree associated with the field names array
      FParseTreeSet top = findTopTree(fields);
      if (top == null)
         return null;
      // fields is non-null and non-empty here, because findTopTree returned null otherwise.
      return (top.getObjects(fields[fields.length - 1], index));
   }

   /**
    * getObjects takes a field and gets a single object or a set
    * of objects associated with that field. If there are multiple leaf nodes
    * with the same name then the calling function will need to specify which
    * occurrence they are interested in by setting the index parameter appropriately
    *
    * @param field is the field whose objects will be returned
    * @param k the 0-based index into the parameter values array if they are stored under
    *          multiple occurrences of the same name in an adjacent subtree
    * @return an array of objects stored in the leaf node defined by field, or null if no value
    */
   public Object[] getObjects(String field, int k)
   {
       if (tree == null){
           return null;
       }
       return (tree.getObjects(field, k));
   }

   /**
    * getObjects takes a field and gets the objects associated with that field.
    *
    * @param field is the field whose objects will be returned
    * @return an array of objects stored in the leaf node defined by field, or null if no value
    */
   public Object[] getObjects(String field)
   {
      if (tree == null)
         return null;
      return (tree.getObjects(field));
   }

   /**
    * getValues takes an array of fields and gets the values associated with
    * the last of those fields.
    *
    * @param fields is the path of strings through the tree that defines the leaf node whose
    *               values will be returned
    * @return an array of values stored in the leaf node defined by fields, or null if no value
    */
   public double[] getValues(String[] fields)
   {
      // Get the top tree associated with the field names array
      FParseTreeSet top = findTopTree(fields);
      if (top == null)
         return null;

      return (top.getValues(fields[fields.length - 1]));
   }

   /**
    * getValues takes an array of fields and gets the values associated with
    * the last of those fields.
    *
    * @param fields is the path of strings through the tree that defines the leaf node whose
    *               values will be returned
    * @param index the 0-based index into the parameter values array if they are stored under
    *              multiple occurrences of the same name in an adjacent subtree
    * @return an array of values stored in the leaf node defined by fields, or null if no value
    */
   public double[] getValues(String[] fields, int index)
   {
      // Get the top tree associated with the field names array
      FParseTreeSet top = findTopTree(fields);
      if (top == null)
         return null;

      return (top.getValues(fields[fields.length - 1], index));
   }

   /**
    * getValues takes a field and gets a single value or a set
    * of values associated with that field. If there are multiple leaf nodes
    * with the same name then the calling function will need to specify which
    * occurrence they are interested in by setting the k parameter appropriately
    *
    * @param field is the field whose values will be returned
    * @param k the 0-based index into the parameter values array if they are stored under
    *          multiple occurrences of the same name in an adjacent subtree
    * @return an array of values stored in the leaf node defined by field, or null if no value
    */
   public double[] getValues(String field, int k)
   {
      if (tree == null){
         return (null);
      }
      return (tree.getValues(field, k));
   }

   /**
    * getValues takes a field and gets the values associated with that field.
    *
    * @param field is the field whose values will be returned
    * @return an array of values stored in the leaf node defined by field, or null if no value
    */
   public double[] getValues(String field)
   {
      if (tree == null){
         return (null);
      }
      return (tree.getValues(field));
   }


   /**
    * getValue takes a field and gets a single value
    * associated with that field.
    *
    * @param field is the field whose value will be returned
    * @return the value stored in the leaf node defined by field, or null if something went wrong
    */
   public Double getValue(String field)
   {
      if (tree == null){
         return (null);
      }

      return (tree.getValue(field));
   }

   /* This method allows the caller to pick an index into the value
    * array if there are multiple values in an array
    */
   public Double getValue(String field, int k)
   {
      if (tree == null){
         return (null);
      }

      return (tree.getValue(field, k));
   }

   /* This method returns the value that comes under the specified
    * fields array
    */
   public Double getValue(String[] path)
   {
      // Top tree is the parent tree of the terminating field 
      FParseTreeSet topTree = findTopTree(path);
      if (topTree == null)
         return null;

      // return the value underneath the field
      return (topTree.getValue(path[(path.length - 1)]));
   }

   /* This method allows the caller to pick an index into the value
    * array that comes under the specified fields array 
    */
   public Double getValue(String[] path, int index)
   {
      // if tree not instantiated otherwise, give up
      if (tree == null){
         return null;
      }

      // Top tree is the parent tree of the terminating field 
      FParseTreeSet topTree = findTopTree(path);
      if (topTree == null)
         return null;

      // return the value underneath the field
      return (topTree.getValue(path[(path.length - 1)], index));
   }

   /**
    * Get a String for the last field in the passed in array.
    *
    * @param fields an array of fields that specify the path to a leaf node
    * @return the String value for the leaf node, or null if the field was not found
    */
   public String getString(String[] fields)
   {
      // if tree not instantiated otherwise, give up
      if (tree == null)
         return null;

      // Get the top tree associated with the field names array
      FParseTreeSet top = findTopTree(fields);
      if (top == null)
         return null;

      // Return the String value stored in the last field
      return (top.getString(fields[fields.length - 1]));
   }

   /**
    * gets the first String associated with a particular field name
    * @param field field whose String will be returned
    * @return String value
    */
   public String getString(String field)
   {
      if (tree == null){
        return null;  
      } else {
        return (tree.getString(field));
      }
   }

   /**
    * gets the index-th String associated with a particular field name
    * @param field field whose String will be returned
    * @param index the 0-based index of the String
    * @return String value
    */
   public String getString(String field, int index)
   {
      if (tree == null){
         return null;  
      } else {
         return (tree.getString(field, index));
      }
   }

   /**
    * gets the index-th String associated with the last field in the path
    * @param path fields that define the path to a leaf
    * @param index the 0-based index of the String
    * @return String value
    */
   public String getString(String[] path, int index)
   {
      // if tree not instantiated otherwise, give up
      if (tree == null){
         return null;
      }

      // Get the top tree associated with the field names array
      FParseTreeSet top = findTopTree(path);
      if (top == null)
         return null;

      // Return the String value stored in the last field
      return (top.getString(path[path.length - 1], index));
   }

   /* This method allows the caller to pick a string based on a value array that comes under
    * the specified fields array; also included are a prefix field and prefixIndex that allow the
    * caller to specify a field that the desired field should come under
    */
   public String getString(String[] fields, int index, String fieldsPrefix, String prefix, 
             int prefixIndex)
   {
      // if tree was not instantiated otherwise, give up
      if (tree == null){
         return null;
      }

      String strVal = null;
      // array of all the field prefix strings
      String[] sp = getStrings(fieldsPrefix, prefixIndex);

      // give up if the prefix array wasn't there
      if (sp == null){
        return null;
      }

      // array of all the field strings
      String[] s = getStrings(fields, index);

      // give up if there were no fields
      if ((s == null) || (s.length == 0)){
         return (null);
      }

      // find the index that matches the prefix we're looking for
      for (int i =0; i< sp.length; i++){
         if (sp[i].equals(prefix)){
            // if there are enough strings that we can get a value
            if (i < s.length){
               strVal = s[i];
            }
            break;
         }
      }

      // An empty string is reported as null, the same as a missing one.
      if ((strVal == null) || (strVal.length() == 0)){
        return (null);
      } else {
        return (strVal);
      }
   }


   /* This method allows the caller to pick a value based on a value array that comes under
    * the specified fields array; also included are a prefix field and prefixIndex that allow the
    * caller to specify a field that the desired field should come under
    */
   public Double getValue(String[] fields, int index, String fieldsPrefix, String prefix, 
             int prefixIndex)
   {
      // if tree was not instantiated otherwise, give up
      if (tree == null){
         return null;
      }

      double[] vals = null;
      boolean gotVal = false;
      double val = 0;

      // array of all the field prefix strings
      String[] sp = getStrings(fieldsPrefix, prefixIndex);

      // give up if the prefix array wasn't there
      if (sp == null){
        return null;
      }

      // array of all the values
      vals = getValues(fields, index);

      // give up if there are no values
      if ((vals == null) || (vals.length == 0)){
         return (null);
      }

      // find the index that matches the prefix we're looking for
      for (int i =0; i< sp.length; i++){
         // Same positional matching as getString with a prefix. gotVal separates a stored 0.0 from
         // no match.
         if (sp[i].equals(prefix)){
            // if there are enough values that we can get a value
            if (i < vals.length){
               val = vals[i];
               gotVal = true;
            }
            break;
         }
      }

      if (gotVal==false){
        return (null);
      }

      return (new Double(val));
   }

  /* This method allows the caller to pick an object based on an object array
   * that comes under the specified fields array; also included are a
   * prefix field and prefixIndex that allow the
    * caller to specify a field that the desired field should come under
    */
   public Object getObject(String[] fields, int index, String fieldsPrefix, String prefix,
             int prefixIndex)
   {
      // if tree was not instantiated otherwise, give up
      if (tree == null){
         return null;
      }

      Object nodeObj = null;

      // array of all the field prefix strings
      String[] sp = getStrings(fieldsPrefix, prefixIndex);

      // give up if the prefix array wasn't there
      if (sp == null){
        return null;
      }

      // array of all the objects, presumably Strings or doubles
      Object[] obj = getObjects(fields, index);

      // give up if there are no values
      if ((obj == null) || (obj.length == 0)){
         return null;
      }

      boolean objFound = false;

      // find the index that matches the prefix we're looking for
      for (int i = 0; i < sp.length; i++){
         // Same positional matching. The object at the matched position is returned as it is
         // stored.
         if (sp[i].equals(prefix)){
            // if there are enough objects that we can get one
            if (i < obj.length){
               nodeObj = obj[i];
               objFound = true;
            }
            break;
         }
      }

      if (objFound == false){
        return null;
      } else {
        return (nodeObj);
      }
   }

   /**
    * Gets an array of String names associated with the last field in the path 
    *
    * @param fields names of fields that define path to a leaf
    * @return String value(s)
    */
   public String[] getStrings(String[] fields)
   {
      // Get the top tree associated with the field names array
      FParseTreeSet top = findTopTree(fields);
      if (top == null)
         return null;

      // Return only the Strings stored in the last field
      return top.getStrings(fields[fields.length - 1]);
   }

   /**
    * Gets an array of String names associated with the last field in the path 
    *
    * @param fields names of fields that define path to a leaf
    * @param index the 0-based index of the occurrence
    * @return String value(s)
    */
   public String[] getStrings(String[] fields, int index)
   {
      // Get the top tree associated with the field names array
      FParseTreeSet top = findTopTree(fields);
      if (top == null)
         return null;

      // Return only the Strings stored in the last field
      return top.getStrings(fields[fields.length - 1], index);
   }

   /**
    * Gets an array of String values stored under field
    *
    * @param field field whose array of Strings will be returned
    * @return String value(s)
    */
   public String[] getStrings(String field)
   {
      if (tree == null)
         return null;

      return (tree.getStrings(field));
   }

   /**
    * The k-th occurrence of field, counted from 0, in the same way as getString(String, int).
    */
   public String[] getStrings(String field, int k)
   {
      if (tree == null)
         return null;

      return (tree.getStrings(field, k));
   }

   /**
    * Find the path through the hierarchy of FParseTreeSet nodes to the last
    * field. Use this to figure out which FParseTreeSet node to use to get
    * values from.
    *
    * @param fields the fields whose values we are interested in
    * @return the FParseTreeSet that contains the last field in the array
    */
   private FParseTreeSet findTopTree(String[] fields)
   {
      // Make sure that we have been given a field array
      if (fields == null || fields.length == 0)
         return null;

      // Walk down the path until the tree holding the last field is reached
      FParseTreeSet currentRoot = tree;
      // Walks one level per field. On the last field, the tree that holds it is returned rather
      // than the field's own subtree.
      int i = 0;

      while (currentRoot != null && i < fields.length)
      {
         // If the last name is not found under the current tree, the loop still descends and ends
         // with null.
         if (i + 1 == fields.length && currentRoot.findTreeByNodeName(fields[i]) != null)
            return currentRoot;
         currentRoot = currentRoot.findTreeByNodeName(fields[i++]);
      }
      return currentRoot;
   }

}
