package onyx.framework.color.icc;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import onyx.framework.utils.NumberUtils;

// represents the contents of an mluc tag.
public class MultiLocalizedProfileTag extends ProfileTag {
	private HashMap<Locale,String> map;
	
	public MultiLocalizedProfileTag( byte[] datain, SignatureType typein ) {
		super( datain, typein );
		
		map = new HashMap<Locale, String>();

		// Anything shorter than the 16-byte header yields an empty map instead of an exception.
		if ( datain == null || datain.length < 16 )
			return;
		int numNames = NumberUtils.bytesToInt(
			datain[NUM_NAMES_OFFSET+0],
			datain[NUM_NAMES_OFFSET+1],
			datain[NUM_NAMES_OFFSET+2],
			datain[NUM_NAMES_OFFSET+3]
		);
		// if no names, return
		if ( numNames <= 0 )
			return;
			
		for ( int i = 0; i < numNames; ++i ) {
			
			// each record is 12 bytes, the record table starts at byte 16
			int recordOffset = 16 +
										 12 * i;
			// Records that would run past the end of the data stop the loop, so a record count
			// larger than the data is tolerated.
			if ( recordOffset > datain.length - 12 )
				break;
			
			int languageCode = ( recordOffset + LANGUAGE_OFFSET );
			int countryCode = ( recordOffset + COUNTRY_OFFSET );
			int nameLength = ( recordOffset + NAME_LENGTH_OFFSET );
			int nameOffset = ( recordOffset + NAME_OFFSET );
			
			String language = new String( new byte[] { datain[languageCode+0], datain[languageCode+1] } );
			String country = new String( new byte[] { datain[countryCode+0], datain[countryCode+1] } );
			int nameLen = NumberUtils.bytesToInt( datain[nameLength+0], datain[nameLength+1], datain[nameLength+2], datain[nameLength+3] );
			int nameOff = NumberUtils.bytesToInt( datain[nameOffset+0], datain[nameOffset+1], datain[nameOffset+2], datain[nameOffset+3] );
			// The checks skip any record whose string would fall outside the data. Writing the
			// test as nameOff > length - nameLen avoids the int overflow of nameOff + nameLen.
			if ( nameLen < 0 || nameOff < 0 || nameOff > datain.length - nameLen )
				continue;

			byte[] dat = new byte[nameLen];
			for ( int q = 0; q < nameLen; ++q )
				dat[q] = datain[ nameOff + q ];
			
			Locale locale = new Locale( language, country );
			try {
				// Names are decoded as UTF-16. If that charset is unavailable, the platform
				// default charset is used instead.
				map.put( locale, new String( dat, "UTF16" ) );
			} catch (UnsupportedEncodingException e) {
				map.put( locale, new String( dat ) );
			}
		}
	}
	
	/** returns content text for default locale. Attempts to find a suitable match if default isnt in array */
	public String getContent() {
		return getContent( Locale.getDefault() );
	}

	/** returns content text for locale. Attempts to find a suitable match if our locale isnt in array */
	public String getContent( Locale locale ) {
		// Lookup falls back in this order: the exact locale, then Locale.US, then an arbitrary
		// entry from the map. It returns null only when the map is empty.
		String content = map.get( locale );
		if ( content == null )
			content = map.get( Locale.US );
		
		if ( content == null ) {
			Set<Locale> keys = map.keySet();
			if ( keys.size() > 0 ) {
				Iterator<Locale> iter = keys.iterator();
				if ( null != iter && iter.hasNext() )
					content = map.get( iter.next() );
			}
		}
		return content;
	}

	/** offset to the number of entries */
	private final static int NUM_NAMES_OFFSET = 8;
	
	// these offsets are relative to the beginning of an entry in the string table
	/** offset to the ISO 639-1 language code */
	private final static int LANGUAGE_OFFSET = 0;

	/** offset to the ISO 2 letter country code */
	private final static int COUNTRY_OFFSET = 2;

	/** offset to the length of the name string in bytes */
	private final static int NAME_LENGTH_OFFSET = 4;
	
	/** offset to the position of the name string in the tag */
	private final static int NAME_OFFSET = 8;
}
