package onyx.framework.database;

/**
 * The JDBC drivers DatabaseUtils can load, by driver class name.
 */
public enum DatabaseDriver {
	/**
	 * Each string must match a driver class on the class path.
	 */
	MYSQL("com.mysql.jdbc.Driver"),
	SQLITE("org.sqlite.JDBC");

	private final String driverString;

	DatabaseDriver(String driverString) {
		this.driverString = driverString;
	}

	/** The driver's class name. */
	public String getDriverString() {
		return driverString;
	}
}
