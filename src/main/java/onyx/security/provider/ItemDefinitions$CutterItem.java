package onyx.security.provider;

/**
 * This enumeration contains all items available for the cutter.
 */
public enum ItemDefinitions$CutterItem implements ItemDefinitions$ItemId {

	/**
	 * Item ids count up from 0 and are unique within the cutter items.
	 */
	CONTOUR_CUTTER(0),
	ICUT(1),
	PRINT_CUT(2);
	
	/** the id */
	private int id;
	
	/**
	 * @param id the id
	 */
	ItemDefinitions$CutterItem(int id) {

		this.id = id;
	}

	
	@Override
	public int getId() {

		return id;
	}
}
