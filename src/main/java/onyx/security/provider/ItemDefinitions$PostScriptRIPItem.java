package onyx.security.provider;

/**
 * This enumeration contains all items available for the PostScript rip.
 */
public enum ItemDefinitions$PostScriptRIPItem implements ItemDefinitions$ItemId {

	/**
	 * Ids count up from 0, one for each PostScript RIP item.
	 */
	PS_FONT_SERIAL(0),
	NUMRIPS(1);

	/** the id */
	private int id;
	
	/**
	 * @param id the id
	 */
	ItemDefinitions$PostScriptRIPItem(int id) {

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
