package onyx.security.provider;

/**
 * This enumeration contains test item.
 */
public enum ItemDefinitions$TestItem implements ItemDefinitions$ItemId {

	/**
	 * One item for each value type, with ids 0 to 5.
	 */
	BOOLEAN(0),
	BYTE(1),
	SHORT(2),
	INTEGER(3),
	STRING(4),
	STRING_ENCRYPTED(5);
	
	
	/** the id */
	private int id;
	
	/**
	 * @param id the id
	 */
	ItemDefinitions$TestItem(int id) {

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
