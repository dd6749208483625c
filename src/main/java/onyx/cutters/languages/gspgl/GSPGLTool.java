/*
 * Pairs a tool type with the byte value, prompt message and display name that the code below
 * assigns to it, looked up by switches on the type. Two instances are equal when they hold the
 * same type, and the hash code is derived from that type alone to match.
 */
package onyx.cutters.languages.gspgl;

public class GSPGLTool
	{
	private GSPGLTool.Type toolType;
	
	/*
	 * Private constructor. (Does nothing).
	 */
	private GSPGLTool()
		{
		}
		
	/*
	 * Constructor with a tool type.
	 */
	public GSPGLTool(	// Tool type
						final GSPGLTool.Type toolType)
		{
		this.toolType = toolType;
		}
		
	/*
	 * Get the correct data byte
	 */
	public byte getToolByteValue()
		{
		return getByteValue(toolType);
		}
	
    /*
	 * Get the Message
	 */
	public String getToolMessage()
		{
		return getMessage(toolType);
		}
    
	/**
	 * A switch on a null type throws NullPointerException, so this and the two lookups below need
	 * a constructed tool with a type.
	 */
	public String getName()
		{
		switch(toolType)
			{
			case PEN_TYPE:   return "Pen Tool";
			case KNIFE_TYPE: return "Cut Tool";
			case POUNCE_TYPE:return "Pounce Tool";
			case BOMB_TYPE: return "Bomb Site";
			
			default:		return "                                    ";
			}
		}
	
	public boolean equals(Object o)
		{
		if((o instanceof GSPGLTool) && (toolType == ((GSPGLTool)o).toolType))
			return true;
		return false;
		}
	
	public int hashCode()
		{
		int result = 17;
		// A null type contributes 0, giving 17*37 = 629, so hashing never throws, unlike the
		// switches.
		result = 37 * result + (toolType == null ? 0 : toolType.hashCode());
		return result;
		}
		
	// Lookup the byte value
	private static byte getByteValue(GSPGLTool.Type type) 
		{
		switch(type)
			{
			case PEN_TYPE:   return 0;
			case KNIFE_TYPE: return 1;
			case POUNCE_TYPE:return 2;
			// Shares byte 0 with PEN_TYPE, so the byte alone does not tell a pen from a bomb site.
			case BOMB_TYPE:  return 0;
			
			default:		return (byte)0;
			}
		}
		
	private static String getMessage(GSPGLTool.Type type)
		{
		switch(type)
			{
			// Each prompt pads its first phrase to 20 characters, so "Then Press Enter" starts at
			// the same column for every tool.
			case PEN_TYPE:   return "Insert Pen Tool     Then Press Enter";
			case KNIFE_TYPE: return "Insert Cut Tool     Then Press Enter";
			case POUNCE_TYPE:return "Insert Pounce Tool  Then Press Enter";
			case BOMB_TYPE: return "Insert Bomb Site    Then Press Enter";
			
			default:		return "                                    ";
			}
		}
		
	/*
	 * Tools
	 */
	enum Type
		{
		PEN_TYPE,
		KNIFE_TYPE,
		POUNCE_TYPE,
		BOMB_TYPE
		}
	}
