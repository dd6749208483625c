package onyx.core.comm;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Wire form is the numeric type followed by parameters, each introduced by a 0x1f separator, e.g.
 * "6", 0x1f, "3", 0x1f, "data" for a write to unit 3.
 */
public class Message
{
   
   // These are the only messages that a port will accept.
   public static final int OPEN = 1;
   public static final int OPEN_REPLY = 2;
   public static final int CLOSE = 3;
   public static final int READ = 4;
   public static final int READ_REPLY = 5;
   public static final int WRITE = 6;
   public static final int WRITE_REPLY = 7;
   public static final int QUERY = 8;
   public static final int QUERY_REPLY = 9;
   
   // private instance variables
   private int type;
   private ArrayList<String> parameters;
   /**
    * 0x1f is the field separator both when parsing and in toString(), so parameters must not
    * contain it.
    */
   private byte delimiter = 0x1f;
   
   /**
	* Constructor that builds an empty message of the given type.
	*/
   public Message(int msgType)
   {
	   this.type = msgType;
	   this.parameters = new ArrayList<String>();
   }
   
   public int getMessageType(){
	   return this.type;
   }

   /**
	* Constructor requires the raw buffer recieved from the serial port,
	* and the number of good bytes in the buffer.
	* @param raw[] - the buffer recieved from the serial port.
	* @param goodBytes - the number of good bytes in the buffer.
	*/
   public Message(byte raw[], int goodBytes)
   {
	   int target;
	   int i;
	   StringTokenizer token;
	   String tmpString;
	   
	   this.parameters = new ArrayList<String>();
	   
	   if (raw != null)
	   {
	   // The check uses the ASCII character '6', matching WRITE. Only this type keeps 0x1f inside
	   // its data, because the remainder is taken as one parameter instead of being tokenized.
	   if (raw[0] == '6') //this is a WRITE message.
	   {
			   type = WRITE;
		   // Parsing starts after "6" and a separator. Digits run until the next 0x1f, e.g. "12"
		   // gives 1*10+2=12. A missing separator runs past the array end.
		   i = 2;
		   target = 0;
		   
		   //parse the unit number from the message.
		   while (raw[i] != delimiter)
		   {
			   target = target*10 + (raw[i] - 0x30);
			   i++;
		   }
		   
		   //skip past the delimiter.
		   i++;
		   
		   // Decodes one char per byte (ISO-8859-1), so binary data survives; goodBytes must be at
		   // least i, or the String constructor throws.
		   tmpString = new String(raw,i,goodBytes-i,StandardCharsets.ISO_8859_1);
		   
		   //put the unit number and the data in the list.
		   parameters.add(""+target);
			   parameters.add(tmpString);
	   }
	   else //this is not a write message.
	   {
		   byte delims[] = new byte[1];
		   delims[0] = delimiter;
		   // StringTokenizer drops empty fields, so empty parameters do not survive a round trip
		   // through toString().
		   tmpString = new String (raw,0,goodBytes);
		   token = new StringTokenizer(tmpString,new String(delims));
		   // A non-numeric first field throws NumberFormatException. With raw null the type stays
		   // 0 and there are no parameters.
		   type = Integer.valueOf(token.nextToken()).intValue();
		   
		   while (token.hasMoreTokens())
			   parameters.add(token.nextToken());
	   }
	   }
}

/**
 * Adds a parameter to the end if the current parameters.
 * @param param - the parameter to be added.
 */
   public void addParameter(String param)
   {
	parameters.add(param);
   }
   
   public int getParameterCount()
   {
	return parameters.size();
   }
   
   public String getParameter(int index)
   {
	return parameters.get(index);
   }
   
   /**
	* returns a string formed by the type and parameters concatenated together.
	* @return a string formed by the type and parameters.
	*/
   @Override
   public String toString()
   {
	   String result;
	   byte delims[] = new byte[1];
	   delims[0] = delimiter;
	   result = ""+type;
	   for (int i = 0; i < parameters.size(); i++)
		   result = result.concat(new String(delims)).concat(parameters.get(i));
	   
	   return result;
   }
}
