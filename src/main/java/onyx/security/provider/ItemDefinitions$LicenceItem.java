/*
 * Each licence item carries a numeric id that is limited to the 0 to 63 range ItemIdentifier
 * accepts.
 */
package onyx.security.provider;

/**
 * This enumeration contains all licence items.
 */
public enum ItemDefinitions$LicenceItem implements ItemDefinitions$ItemId {

	EXPIREHOURS(0),
	EXPIREDATE(1),
	TECHSUPPORT(2),
	EXPIREAREA(3),
	EVAL(4),
	VIEWKEYINFO(5),
	DEVKEY(6),
	MAXNUMSUPPORTEDPRINTERS(7),
	MAXLICENSEPRINTERS(8),
	EXPIRATIONDATE(9),
	CHINESEONLY(10),
	PRODUCTVERSION(11),
	ENCRYPTPROFILE(12),
	REGISTRATIONTIMEOUT(13),
	PARTIDENTIFIER(14),
	MAXNUMLFPCLIENTS(15),
	OEM_ID(16),
	MAXNUMLFPLITECLIENTS(17),
	SUBSCRIPTIONEXPIRATION(18),
	VIRTUALPRINTING(19),
	PRODUCTTYPE(20),
	LATAMONLY(21);

	/** the id */
	private int id;

	/**
	 * @param id the id
	 */
	ItemDefinitions$LicenceItem(int id) {

		// Masking with 0x3F keeps only the low six bits, so 21 stays 21, while 64 would become 0.
		this.id = (id & 0x3F);
	}

	
	/* (non-Javadoc)
	 * @see onyx.security.provider.ItemDefinitions$ItemId#getId()
	 */
	@Override
	public int getId() {

		return id;
	}
}
