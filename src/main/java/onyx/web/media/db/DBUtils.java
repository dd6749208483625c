package onyx.web.media.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * General database access utilities - expose methods for returning JDBC Statement objects for given or
 * default MySQL database.  Also offer epoch/MySQL time conversion utilities.
 * 
 *
 */
public abstract class DBUtils
{
  private static final String DB_URL = "jdbc:mysql://localhost:3306/pddb";
  // The account of the default database comes from the system properties onyx.web.media.db.user
  // and onyx.web.media.db.password.
  private static final String USER = System.getProperty("onyx.web.media.db.user", "root");
  private static final String PASSWD = System.getProperty("onyx.web.media.db.password", "");

  private static final Pattern MYSQL_TIME_PATTERN;

  static
  {
    try
    {
      // Loading the driver class registers it with DriverManager. A failure is only printed, and
      // later connection attempts then fail.
      Class.forName("com.mysql.jdbc.Driver");
    }
    catch(ClassNotFoundException e)
    {
      e.printStackTrace();
    }
    // Any run of non-word characters may separate the date from the time, and anything after the
    // seconds is ignored. A fractional part such as ".5" is therefore dropped.
    MYSQL_TIME_PATTERN = Pattern.compile("(\\d+)-(\\d+)-(\\d+)\\W+(\\d+):(\\d+):(\\d+).*");
  }

  /**
   * Create and return a JDBC statement for the database according to the passed parameters
   *
   * @param url
   * @param id
   * @param pass
   * @return the statement, or null if the connection failed
   */
  public static Statement createStatement(final String url, final String id, final String pass)
  {
    try
    {
      // The connection is not closed here. The caller owns it and reaches it through the
      // statement's getConnection.
      Connection connection = DriverManager.getConnection(url, id, pass);
      return connection.createStatement();
    }
    catch(SQLException e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Create and return a JDBC statement for the default database described in this class
   * @return the statement, or null if the connection failed
   */
  public static Statement createStatement()
  {
    return createStatement(DB_URL, USER, PASSWD);
  }

  /**
   * Converts epoch to MySQL-friendly String
   * @param epoch
   * @return the time as "yyyy-MM-dd HH:mm:ss"
   */
  public static String epochToTimeString(long epoch)
  {
    // Uses the default time zone, so the string is local time. timeStringToEpoch reads it back in
    // the same zone.
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date(epoch));

    return String.format("%04d-%02d-%02d %02d:%02d:%02d", 
      calendar.get(Calendar.YEAR),
      calendar.get(Calendar.MONTH) + 1,  // MySQL months start at 1; Java months start at 0.
      calendar.get(Calendar.DAY_OF_MONTH),
      calendar.get(Calendar.HOUR_OF_DAY),
      calendar.get(Calendar.MINUTE),
      calendar.get(Calendar.SECOND));
  }

  /**
   * Converts MySQL-friendly String into epoch
   *
   * @param mysqlTime
   * @return the epoch milliseconds, or 0 if the string doesn't match
   */
  public static long timeStringToEpoch(final String mysqlTime)
  {
    Matcher matcher = MYSQL_TIME_PATTERN.matcher(mysqlTime);
    if(matcher.matches())
    {
      int year = Integer.valueOf(matcher.group(1));
      int mon = Integer.valueOf(matcher.group(2));
      int day = Integer.valueOf(matcher.group(3));
      int hour = Integer.valueOf(matcher.group(4));
      int min = Integer.valueOf(matcher.group(5));
      int sec = Integer.valueOf(matcher.group(6));

      Calendar calendar = Calendar.getInstance();
      // Calendar months are zero-based, so month field 1 becomes 0.
      calendar.set(year, mon - 1, day, hour, min, sec);  // Java months start at 0
      calendar.set(Calendar.MILLISECOND, 0);

      return calendar.getTimeInMillis();
    }

    // A non-matching string returns 0, which cannot be told apart from the epoch itself.
    return 0;
  }
}
