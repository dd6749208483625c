/*
 * Checks that a protocol command is an acknowledged configuration response and copies fields from
 * fixed offsets of its payload: byte 0 is the machine type, bytes 1 to 4 the material length,
 * bytes 5 to 8 the cut area width, and byte 9 a set of flag bits. The getters decode those copies
 * on demand, through a lookup table, GSPGLUtils shifting and unit conversion, or single-bit tests.
 */
package onyx.cutters.languages.gspgl.commands;

import onyx.cutters.languages.gspgl.GSPGLUtils;
import onyx.cutters.languages.gspgl.ProtocolCommand;

/**
 * Decodes:
 * 
 * A ConfigurationResponse
 *
 */
public class
	ConfigurationResponse
	{
	private byte machTypeByte;
	private byte materialLength[];
	private byte cutAreaWidth[];
	private byte configData1;
	
	public
		ConfigurationResponse (final ProtocolCommand cmd)
			throws InvalidProtocolCommandException
		{
		if (!cmd.linkControlByte.isACKCMD()) throw new InvalidProtocolCommandException();
		if (!cmd.isConfigurationResponse()) throw new InvalidProtocolCommandException();
		
		byte buffer[] = cmd.data;
		// The payload must hold at least 11 bytes, though only indexes 0 to 9 are read below.
		if (buffer.length < 11) throw new InvalidProtocolCommandException();
		machTypeByte = buffer[0];
		
		// Copying into new arrays keeps the getters' results independent of later changes to
		// cmd.data.
		materialLength = new byte[4];
		System.arraycopy (buffer, 1, materialLength, 0, 4);
		
		cutAreaWidth = new byte[4];
		System.arraycopy (buffer, 5, cutAreaWidth, 0, 4);
		
		configData1 = buffer[9];
		}
	
	public String getDeviceType()
		{
		// Java bytes are signed, so codes 0x80 and above need a (byte) cast to match; any code not
		// listed yields an empty string.
		switch (machTypeByte)
			{
			case 0x10: return "GS15";
			case 0x11: return "GS18";
			case 0x12: return "GSX";
			case 0x13: return "GS15 PLUS";
			case 0x14: return "GSX PLUS";
			case 0x20: return "LC7 SYSTEM";
			case 0x30: return "HS15R";
			case 0x31: return "HS750R";
			case 0x32: return "HS18R";
			case 0x33: return "HS15 PLUS";
			case 0x34: return "HS750 PLUS";
			case 0x40: return "GS750";
			case 0x41: return "GS750 PLUS";
			case 0x50: return "SYSTEM 48";
			case 0x51: return "SYSTEM 48+";
			case 0x52: return "SPRINT 48";
			case 0x53: return "SPRINT 48+";
			case 0x54: return "GERBER ROUTER III";
			case 0x55: return "ENGRAVER";
			case 0x60: return "ADVANTAGE ROUTER 48x27";
			case 0x61: return "ADVANTAGE ROUTER 400";
			case 0x62: return "N/A";
			case 0x63: return "N/A";
			case 0x64: return "ADVANTAGE ROUTER 600";
			case 0x65: return "RC ENGRAVER";
			case 0x66: return "DIMENSION 200";
			case 0x67: return "SABRE 404";
			case 0x68: return "SABRE 408";
			case 0x70: return "ENVISION - 15 INCH";
			case 0x71: return "ENVISION - 30 INCH";
			case (byte) 0x80: return "RESERVED";
			case (byte) 0x81: return "ODYSSEY - 48 INCH";
			case (byte) 0x82: return "RESERVED";
			default: return "";
			}
		}
		
	public int getMaterialLength()
		{
		// The first stored byte gets shift position 3 and the last position 0; the four shifted
		// parts are ORed into one int and then passed through convertFromUnits.
		return GSPGLUtils.convertFromUnits (		   GSPGLUtils.shiftByte(materialLength[0],3)
		 					 | GSPGLUtils.shiftByte(materialLength[1],2)
		 					 | GSPGLUtils.shiftByte(materialLength[2],1)
		 					 | GSPGLUtils.shiftByte(materialLength[3],0) );
		}
		
	public int getCutAreaWidth()
		{
		return GSPGLUtils.convertFromUnits (		   GSPGLUtils.shiftByte(cutAreaWidth[0],3)
		 					 | GSPGLUtils.shiftByte(cutAreaWidth[1],2)
		 					 | GSPGLUtils.shiftByte(cutAreaWidth[2],1)
		 					 | GSPGLUtils.shiftByte(cutAreaWidth[3],0) );
		}
		
	public boolean isPinchWheelUp()
		{
		// The four flag getters test bits 0 to 3 of payload byte 9, one bit each.
		return GSPGLUtils.getBitValue (configData1, (byte) 0);
		}
		
	public boolean isSkewControlOn()
		{
		return GSPGLUtils.getBitValue (configData1, (byte) 1);
		}
		
	public boolean isMaterialLoaded()
		{
		return GSPGLUtils.getBitValue (configData1, (byte) 2);
		}
		
	public boolean isMiddlePinchWheelOnLeftEdge()
		{
		return GSPGLUtils.getBitValue (configData1, (byte) 3);
		}
		
	}
