package onyx.framework.database;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.sql.DataSource;

import net.jcip.annotations.GuardedBy;

import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Singleton to interface with JDBC. Allows user to
 * (1) load a JDBC driver
 * (2) get the DatabaseUtils instance
 * (3) get pooled data sources from the instance
 */
public class DatabaseUtils {
	private static final DatabaseDriver defaultDriver = DatabaseDriver.MYSQL;
	@GuardedBy("DatabaseUtils.class") private static DatabaseUtils instance = null;
	@GuardedBy("DatabaseUtils.class") private static boolean initialized=false;
	@GuardedBy("DatabaseUtils.class") private static Set<String> loadedDrivers = new HashSet<>();

	/* Shared data source pool -- database URL is mapped to its corresponding pool */
	private static final Object dataSourceLock = new Object();
	@GuardedBy("dataSourceLock") 
	private static HashMap<String,DataSource> dataSources = new HashMap<>();

	/**
	 * Try to load the default driver. Preface all JDBC calls with this.
	 * @return TRUE=driver successfully loaded
	 */
	public static synchronized boolean loadDriver() {
		return loadDriver(defaultDriver.getDriverString());
	}

	/**
	 * Try to load the given driver.
	 * @param driver database driver to request
	 * @return TRUE=driver successfully loaded, FALSE if driver is null or loading failed
	 */
	public static synchronized boolean loadDriver(DatabaseDriver driver) {
		if(driver==null) return(false);
		return loadDriver(driver.getDriverString());
	}

	/**
	 * Try to load the driver class specified as argument. 
	 * Drivers that were already loaded are not loaded again.
	 * @param className name of the driver class
	 * @return current initialization state
	 */
	public static synchronized boolean loadDriver(final String className) {
		if(!loadedDrivers.contains(className)) {
			try {
				// Instantiating the class runs its static initializer, which is where a JDBC
				// driver registers itself with DriverManager.
				Class.forName(className).newInstance();
				// Only a class that loaded without exception is recorded, so a failed name is
				// retried on the next call.
				loadedDrivers.add(className);
				initialized=true;
			} catch(Exception e) {
				e.printStackTrace();
				initialized=false;
			}
		}
		// Returns the shared flag, not the result of this call: a failed load of a new class sets
		// it false even if another driver loaded earlier, and an already-loaded class returns
		// whatever the last attempt left.
		return(initialized);		
	}

	/* No constructor allowed. Singleton only */
	private DatabaseUtils() {}

	/**
	 * Returns an instance of this singleton.
	 * On first call, a driver named in the "jdbc.drivers" system property counts as loaded.
	 * If no driver has been loaded, this loads the default driver from DatabaseDriver.
	 * @return singleton instance, or null if no driver could be loaded
	 */
	public static synchronized DatabaseUtils getInstance() {
		if(instance==null) {
			/* First, scan system properties for custom driver. */
			final String tmp = System.getProperty("jdbc.drivers");
			// The property value is recorded as loaded without being checked; DriverManager loads
			// the classes it names itself.
			if(tmp!=null) {
				initialized=true;
				loadedDrivers.add(tmp);
			}
			/* If nothing has been loaded here, try to load the default driver. */
			if(!initialized) {
				System.err.println(DatabaseUtils.class.getSimpleName()+" called without initializing driver, defaulting to "+defaultDriver);
				// If this load fails, initialized stays false, no instance is created and null is
				// returned; the next call tries again.
				loadDriver(defaultDriver);
			}
			/* We've done everything possible to be initialized. If we're good to go, create the instance. */
			if(initialized) {
				instance = new DatabaseUtils();
			}
		}
		return instance;
	}

	/**
	 * Create a new datasource for the given JDBC url. 
	 * If there is already a pool for the given URL, that pool will be returned.
	 * NOTE: This caches the DataSource until the application ends.
	 * @param url				database url
	 * @param username			username to login with
	 * @param password			password of the user
	 * @return pooled data source for the url
	 */
	public DataSource getDataSource(String url, String username, String password) {
		// Pools are keyed by URL only, so a later call with the same URL but other credentials
		// gets the pool built with the first call's username and password.
		DataSource dataSource = null;
		/* Synching against all dataSources guarantees we'll always get the same datasource for the pool */
		synchronized(dataSourceLock) {
			/* If we already have a pool for this URL, return that. */
			dataSource = dataSources.get(url);
			/* If we do not have a datasource, create a new one and add to cache. */
			if(dataSource==null) {
				// A pool built with a null factory; the PoolableConnectionFactory below installs
				// itself as the factory, so that statement must stay before any borrow.
				GenericObjectPool connectionPool = new GenericObjectPool(null);
				DriverManagerConnectionFactory connectionFactory = new DriverManagerConnectionFactory(url, username, password);
				/* Registers itself as the pool's object factory */
				new PoolableConnectionFactory(connectionFactory, connectionPool, null, null, false, true);
				dataSource = new PoolingDataSource(connectionPool);
				dataSources.put(url, dataSource);
			}
		}
		return(dataSource);
	}
}
