/*
 * Checks that a protocol command is an acknowledged protocol response with at least one data byte
 * and keeps that byte, which getProtocol maps to a communication protocol.
 */
package onyx.cutters.languages.gspgl.commands;

import onyx.cutters.languages.gspgl.ProtocolCommand;
import onyx.framework.utils.ErrorLog;

/**
 * Decodes:
 * 
 * A ProtocolResponse
 * 
 */
public class
	ProtocolResponse
	{
	private byte dataByte;
	
	public 
		ProtocolResponse (final ProtocolCommand cmd)
		throws InvalidProtocolCommandException
		{
		if (!cmd.linkControlByte.isACKCMD()) throw new InvalidProtocolCommandException();
		if (!cmd.isProtocolResponse()) throw new InvalidProtocolCommandException();
		
		byte buffer[] = cmd.data;
		if (buffer.length < 1) throw new InvalidProtocolCommandException();
		dataByte = buffer[0];
		}
		
	public Protocol getProtocol()
		{
		switch (dataByte)
			{
			case 0x01: return Protocol.BOOTLOAD;
			case 0x02: return Protocol.CHATMODE;
			case 0x03: return Protocol.GSPGL;
			case 0x04: return Protocol.HPGL;
			// Unknown codes never yield null: each call logs an error and returns HPGL, so a bad
			// byte logs once per call.
			default:
				ErrorLog.getInstance().logError 
					("GSPGL: Received Invalid Communication Protocol Data.  Defaulting to HPGL.");
				return Protocol.HPGL;
			}
		}
		
	enum Protocol
		{
		GSPGL,
		HPGL,	// Hewlett Packard Graphics Language
		CHATMODE,
		BOOTLOAD
		}
	}
