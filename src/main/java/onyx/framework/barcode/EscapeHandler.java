package onyx.framework.barcode;

/**
 * Provides escape handling for Strings such as \d089
 */
public class EscapeHandler {

	/**
	 * decode a char from a given line at the given offset
	 *
	 * @param base the radix to use
	 */
	private static char decodeChar( final String line, int offset, int endOffset, final int base )
	{
		// a sequence running past the end of the line is bad, but we'll just return ?
		if ( endOffset > line.length() ) {
			// Unlike the other failures, this '?' is appended while parseEscapes still advances
			// the index past the line end.
			return '?';
		}

		int returnValue = 0;
		int next = 0;

		for ( next = offset; next < endOffset; next++ ) {
			// Accumulates digits most-significant first, e.g. "0A" in base 16 gives 0*16+10 = 10.
			returnValue *= base;
			final char nextChar = line.charAt( next );

			switch ( nextChar ) {
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
					returnValue += nextChar - '0';
					break;

				case '8':
				case '9':
					if ( base == 8 ) {
						return '?';
					}

					returnValue += nextChar - '0';
					break;	
		
				case 'A':
				case 'B':
				case 'C':
				case 'D':
				case 'E':
				case 'F':
					if ( base == 8 || base == 10 ) {
						return '?';
					}

					returnValue += 10 + nextChar - 'A';
					break;

				case 'a':
				case 'b':
				case 'c':
				case 'd':
				case 'e':
				case 'f':
					if ( base == 8 || base == 10 ) {
						return '?';
					}

					returnValue += 10 + nextChar - 'a';
					break;

				default :
					return '?';
			}
		}

		// The cast keeps only the low 16 bits; three decimal digits give at most 999, so no value
		// here overflows.
		return ( char )returnValue;
	}
	
	/**
	 * parseEscapes-process a string that contains an escape sequence.
	 *
	 *
	 * Supported escape sequences:
	 *
	 * \oddd - consume exactly 3 octal digits transforming
	 *        them into the appropriate character
	 * \dddd - consume exactly 3 decimal digits transforming
	 *        them into the appropriate character
	 * \xdd - consume exactly 2 hex digits transforming them
	 *        into the appropriate character
	 * \udddd - consume exactly 4 hex digits transforming them
	 *        into the appropriate character
	 * \0 - null character
	 * \b - backspace
	 * \f - formfeed
	 * \t - horizontal tab
	 * \r - carriage return
	 * \n - new line
	 * \gs - group separator
	 * \cd - character 0xF0
	 *
	 * \\ - backslash
	 * \<any other character> - ignored, interpreted as is
	 *
	 */
	public static String parseEscapes(final String line){
		// Null and strings without a backslash are returned as given, so no copy is made.
		if ((line == null) || (line.indexOf('\\') < 0)){
			return line;
		}
		final StringBuffer output = new StringBuffer(line.length());
		char ch = 0;
		char nextch = 0;
		char nextchar = 0;
		int index = 0; 
		final int maxIndex = line.length();
		
		while (index < maxIndex){
			ch = line.charAt(index++);
			// A trailing lone backslash fails this test and is copied as a plain character.
			if (ch == '\\' && (index < maxIndex)){
				nextchar = line.charAt(index++);
				switch (nextchar){
					case 'b' : output.append('\b');  break;
					case 'f' : output.append('\f'); break;
					case 't' : output.append('\t'); break;
					case 'r' : output.append('\r'); break;
					case 'n' : output.append('\n'); break;
					case 'd' :
						nextch = decodeChar(line, index, index + 3, 10);
						output.append(nextch);
						// The index always advances by the full width even when decoding returns
						// '?', so a bad digit consumes the whole sequence.
						index += 3;
						break;
					case 'o' :
						nextch = decodeChar(line, index, index + 3, 8);
						output.append(nextch);
						index += 3;
						break;
					case 'x' :
						nextch = decodeChar(line, index, index + 2, 16);
						output.append(nextch);
						index += 2;
						break;
					case 'u' :
						nextch = decodeChar(line, index, index + 4, 16);
						output.append(nextch);
						index += 4;
						break;
					case 'g' :
						// The character after g or c is consumed even when it does not match, and
						// only "\g" or "\c" is kept, so it is dropped from the output.
						if ((index < maxIndex) && 
							((nextchar = line.charAt(index++)) == 's')
						){
							output.append("\u001d");
						}else{
							output.append("\\g"); 
						}
						break;
					case 'c' :
						if ((index < maxIndex) &&
							((nextchar = line.charAt(index++)) == 'd')	
						){
							output.append('\u00f0');
						}else{
							output.append("\\c"); 
						}
						break;
					case '0' : output.append((char)0);
						break;
					case '\\' : output.append('\\'); 
						break;
					// Unknown escapes keep both the backslash and the character.
					default : output.append('\\').append(nextchar);
						break;
				}//end switch escape
			}else{
				output.append(ch);
			}//end else
		}//end while loop
		return output.toString();
	}//end parseEscapes
}
