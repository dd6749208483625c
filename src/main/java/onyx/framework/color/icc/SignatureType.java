/*
 * Enumerates tag type signatures, each pairing a number with a four-character text id, and looks
 * types up by that text id through a map built on the first lookup. getType calls
 * initializeTypeMap before every lookup, so the map is filled once and then reused.
 */
package onyx.framework.color.icc;

import java.util.HashMap;

public enum SignatureType {
	icSigChromaticityType( 0x6368726D, "chrm"),
	icSigColorantOrderType( 0x636C726F, "clro"),
	icSigColorantTableType( 0x636C7274, "clrt"),
	icSigCrdInfoType(0x63726469, "crdi"),
	icSigCurveType( 0x63757276, "curv"),
	icSigDataType( 0x64617461, "data"),
	icSigDateTimeType( 0x6474696D, "dtim"),
	icSigDeviceSettingsType( 0x64657673, "devs"),
	icSigLut16Type( 0x6d667432, "mft2"),
	icSigLut8Type( 0x6d667431, "mft1"),
	icSigLutAtoBType( 0x6D414220, "mAB "),
	icSigLutBtoAType( 0x6D424120, "mBA "),
	icSigMeasurementType( 0x6D656173, "meas"),
	icSigMultiLocalizedUnicodeType( 0x6D6C7563, "mluc"),
	icSigNamedColor2Type( 0x6E636C32, "ncl2"),
	icSigParametricCurveType( 0x70617261, "para"),
	icSigProfileSequenceDescType( 0x70736571, "pseq"),
	icSigResponseCurveSet16Type( 0x72637332, "rcs2"),
	icSigS15Fixed16ArrayType( 0x73663332, "sf32"),
	icSigScreeningType( 0x7363726E, "scrn"),
	icSigSignatureType( 0x73696720, "sig "),
	icSigTextType( 0x74657874, "text"),
	icSigTextDescriptionType( 0x64657363, "desc"),
	icSigU16Fixed16ArrayType( 0x75663332, "uf32"),
	icSigUcrBgType( 0x62666420, "bfd "),
	icSigUInt16ArrayType( 0x75693136, "ui16"),
	icSigUInt32ArrayType( 0x75693332, "ui32"),
	icSigUInt64ArrayType( 0x75693634, "ui64"),
	icSigUInt8ArrayType( 0x75693038, "ui08"),
	icSigViewingConditionsType( 0x76696577, "view"),
	icSigXYZType( 0x58595A20, "XYZ "),
	icSigXYZArrayType( 0x58595A20, "XYZ ");
	
	private int hex;
	private String ascii;

	/**
	 * Keyed by the four-character text id; stays null until the first getType call fills it.
	 */
	private static HashMap<String, SignatureType> typeMap;
	
	SignatureType( int hex, String ascii ) {
		this.hex = hex;
		this.ascii = ascii;
	}
	
	/**
	 * Returns null when the id matches no constant; ids must match exactly, so trailing spaces, as
	 * in "mAB ", have to be included.
	 */
	public static SignatureType getType( String tagTypeId ) {
		initializeTypeMap();
		return typeMap.get( tagTypeId );
	}
	
	private static void initializeTypeMap() {
		if ( typeMap == null ) {
			typeMap = new HashMap<String, SignatureType>();
			SignatureType[] values = SignatureType.values();
			// Constants are visited in declaration order and a later put replaces an earlier one,
			// so the shared "XYZ " id maps to icSigXYZArrayType, never to icSigXYZType.
			for ( SignatureType t : values ) {
				typeMap.put( t.ascii, t );
			}
		}
	}
}
