package onyx.security.provider;

/**
 * The enumeration with all server items.
 */
public enum ItemDefinitions$ServerItem implements ItemDefinitions$ItemId {

	/**
	 * Ids count up from 0 and must stay unique within the server items.
	 */
	PROCESS(0),
	PRINT(1),
	PRINTZEROAREA(2),
	PROOF(3),
	NUMQUEUES(4),
	MAXNUMQUEUES(5),
	DATACOLLECTION(6),
	BROADCASTPRINTERS(7);

	/** the id */
	private int id;
	
	/**
	 * @param id the id
	 */
	ItemDefinitions$ServerItem(int id) {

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
