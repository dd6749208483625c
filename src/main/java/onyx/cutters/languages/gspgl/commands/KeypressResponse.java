/*
 * Checks that a protocol command is an acknowledged keypress response with at least one data byte,
 * keeps that byte, and maps it to a key on request.
 */
package onyx.cutters.languages.gspgl.commands;

import onyx.cutters.languages.gspgl.ProtocolCommand;

/**
 * Decodes:
 * 
 * A KeypressResponse
 * 
 */
public class
	KeypressResponse
	{
	private byte dataByte;
	
	public 
		KeypressResponse (final ProtocolCommand cmd)
		throws InvalidProtocolCommandException
		{
		if (!cmd.linkControlByte.isACKCMD()) throw new InvalidProtocolCommandException();
		if (!cmd.isKeypressResponse()) throw new InvalidProtocolCommandException();
		
		byte buffer[] = cmd.data;
		if (buffer.length < 1) throw new InvalidProtocolCommandException();
		dataByte = buffer[0];
		}
		
	public KeyType getPressedKey()
		{
		// The 0xFF, 0xFD and 0xFE codes need (byte) casts because bytes are signed; 0xFD maps to
		// OTHER just as any unlisted code does.
		switch (dataByte)
			{
			case    0x00: return KeyType.ENTER;
			case (byte) 0xFF: return KeyType.CANCEL;
			case    0x01: return KeyType.F1;
			case    0x02: return KeyType.F2;
			case    0x03: return KeyType.F3;
			case    0x04: return KeyType.F4;
			case (byte) 0xFD: return KeyType.OTHER;
			case (byte) 0xFE: return KeyType.ERROR;
			default: return KeyType.OTHER;
			}
		}
		
	enum KeyType
		{
		F1,
		F2,
		F3,
		F4,
		ENTER,
		CANCEL,
		ERROR,
		OTHER;
		}
	}
