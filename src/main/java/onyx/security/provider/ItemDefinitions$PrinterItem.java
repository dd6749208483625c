package onyx.security.provider;

/**
 * This enum contains the printer group items.
 */
public enum ItemDefinitions$PrinterItem implements ItemDefinitions$ItemId {

	/**
	 * The name suffix goes up by 256 for each step of the id. For example PRINTERS_512 has id 2.
	 */
	PRINTERS_0(0),
	PRINTERS_256(1),
	PRINTERS_512(2),
	PRINTERS_768(3);

	/** the id */
	private int id;

	/**
	 * @param id the id
	 */
	private ItemDefinitions$PrinterItem(int id) {
		
		this.id = id;
	}
	
	
	/**
	 * Get the id of the item.
	 * 
	 * @return the id
	 */
	@Override
	public int getId() {
		
		return id;
	}
}
