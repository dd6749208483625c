package onyx.security.provider;

/**
 * This enumeration contains all job support items.
 */
public enum ItemDefinitions$JobSupportItem implements ItemDefinitions$ItemId {

	/**
	 * Item ids count up from 0. POSTERGENIE and SWITCHCONFIGURATOR also name features in
	 * FeatureDefinition.
	 */
	POSTSCRIPT(0),
	RASTER(1),
	POSTERGENIE(2),
	JDF(3),
	WALLART(4),
	SWITCHCONFIGURATOR(5);

	/** the id */
	private int id;
	
	/**
	 * @param id the id
	 */
	ItemDefinitions$JobSupportItem(int id) {

		this.id = id;
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.security.provider.ItemDefinitions$ItemId#getId()
	 */
	@Override
	public int getId() {

		return id;
	}
}
