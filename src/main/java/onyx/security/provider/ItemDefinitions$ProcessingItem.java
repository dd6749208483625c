package onyx.security.provider;

/**
 * This class provides all items available for the processing.
 */
public enum ItemDefinitions$ProcessingItem implements ItemDefinitions$ItemId {

	/**
	 * Ids count up from 0 to 9. Adding an item means using the next free id.
	 */
	PRINTLOCAL(0),
	PRINTREMOTE(1),
	PROCESSLOCAL(2),
	PROCESSREMOTE(3),
	WATERMARK(4),
	MULTILEVELBLACK(5),
	WHITEINK(6),
	ARTFUL(7),
	PANTONE(8),
	ADVINKSETUP(9);

	/** the id */
	private int id;
	
	/**
	 * @param id the id
	 */
	ItemDefinitions$ProcessingItem(int id) {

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
