package onyx.security.provider;

/**
 * This enumeration contains all items available for preflight.
 */
public enum ItemDefinitions$PreflightItem implements ItemDefinitions$ItemId {

	/**
	 * Ids count up from 0 and must stay unique within the preflight items.
	 */
	PREVIEW(0),
	TILE(1),
	COLORCORRECT1(2),
	COLORCORRECT2(3),
	COLORCORRECT3(4),
	PROCESS(5),
	PRINT(6),
	CLIENT(7);

	/** the id */
	private int id;
	
	/**
	 * @param id the id
	 */
	ItemDefinitions$PreflightItem(int id) {

		this.id = id;
	}


	/* (non-Javadoc)
	 * @see onyx.security.provider.ItemDefinitions$ItemId#getId()
	 */
	@Override
	public int getId() {

		return  this.id;
	}
}
