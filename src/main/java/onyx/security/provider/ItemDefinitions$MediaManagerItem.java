package onyx.security.provider;

/**
 * This enumeration contains all items available for media manager.
 */
public enum ItemDefinitions$MediaManagerItem implements ItemDefinitions$ItemId {

	/**
	 * Ids count up from 0. Items 12 to 14 only hold places.
	 */
	PRINTERPROFILES(0),
	SCANNERPROFILES(1),
	MONITORPROFILES(2),
	TWEAKCOLOR(3),
	BUILDCOLOR(4),
	NOBUILDLIMIT(5),
	EXPORTPROFILES(6),
	BUILDMULTICOLOR(7),
	ONXBUILDICC(8),
	ONXMULTICOLOR(9),
	ONXTWEAKCOLOR(10),
	CUSTOMEINKCFG(11),
	/**
	 * These ids are reserved. Renumbering or reusing them would shift the later items.
	 */
	MMDONTUSEITEM12(12),
	MMDONTUSEITEM13(13),
	MMDONTUSEITEM14(14),
	GENERATEG7CURVE(15),
	VERIFYG7CURVE(16),
	COLORBASE(17);
	
	/** the id */
	private int id;
	
	/**
	 * @param id the id
	 */
	ItemDefinitions$MediaManagerItem(int id) {

		this.id = id;
	}

	/* (non-Javadoc)
	 * @see onyx.security.provider.ItemDefinitions$ItemId#getId()
	 */
	@Override
	public int getId() {

		return id;
	}
}
