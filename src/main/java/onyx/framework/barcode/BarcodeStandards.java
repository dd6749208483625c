package onyx.framework.barcode;

/**
 * A Generic Way of selecting the Bar Code Standards.
 */
public enum BarcodeStandards {

	CODABAR("codabar", "CodaBar"), 
	CODE39("code39", "Code 39"),
	CODE128("code128", "Code 128"), 
	EAN128("ean128", "EAN-128"),
	EAN8("ean8", "EAN-8"),
	EAN13("ean13", "EAN-13"),
	UPC_A("upca", "UPC-A"),
	UPC_E("upce", "UPC-E"), 
	INTERLEAVED2OF5("2of5", "Interleaved 2 of 5"),
	POSTNET("postnet", "Postnet"),
	USPS_INTELLIGENT_MAIL("usps4cb", "USPS Intelligent Mail"),
	ROYAL_MAIL_CBC("royal-mail-cbc", "Royal Mail CBC"),
	PDF417("pdf417", "PDF 417"),
	DATAMATRIX("datamatrix", "Data Matrix")
	;


	/**
	 * @param identifier the barcode4j identifier of the standard
	 * @param readableName the name shown to the user
	 */
	private BarcodeStandards(final String identifier, final String readableName) {
		this.identifier = identifier;
		this.readableName = readableName;
	}

	/**
	 * Passed to DefaultBarcodeClassResolver, so each value must name a symbology that resolver
	 * knows.
	 */
	final String getIdentifier(){
		return identifier;
	}

	private String identifier;
	private String readableName;
	
	/**
	 * Returns the display name, so enum values can go straight into user lists; use name() or
	 * getIdentifier for lookups.
	 */
	@Override
	public String toString(){
		return readableName;
	}
}
