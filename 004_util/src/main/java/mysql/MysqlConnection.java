/*
 * Wraps one JDBC connection to a MySQL database, keeping the login, host, port and a connected
 * flag so that getConnection, close and the statement factories all work on the same Connection. A
 * caller builds the object and may set the port or logging switches. It then calls getConnection
 * with a host before asking for statements; the four-argument constructor does that connect step
 * itself. close clears the flag so the same object can connect again, and a private helper
 * reconnects after socket-level SQL errors. When bShowConnections is on, connect and close events
 * are printed to standard output with timestamps from TimeUtil.
 */
package mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import util.TimeUtil;

public class MysqlConnection implements WbcSqlConnection
{
    /**
     * Null until getConnection succeeds and again after close; createStatement and
     * prepareStatement use it directly.
     */
    private Connection  myConn;
    /**
     * Set only by a successful getConnection and cleared by close; this flag, not myConn, decides
     * whether getConnection refuses a second connect.
     */
    boolean             bConnected = false;
    boolean             debug = false;
    boolean             showQueries = false;
    String              user;
    String              password;
    String              database;
    String              host;
    /**
     * Kept as text because it is concatenated straight into the JDBC URL; both setPort overloads
     * store here.
     */
    String port = "3306";
    
    /**
     * When true, getConnection and close print host, database and description for each event.
     */
    boolean             bShowConnections = false;
    String description = "no description";
    /**
     * Taken at construction, not at connect time, so the duration printed by close counts from
     * when the object was built.
     */
    long                 startTime;
    
    public MysqlConnection( String db, String u, String pw )
    {
        bConnected = false;
        database = new String( db );
        user = new String(u);
        password = new String( pw);
        // The host is a placeholder until getConnection supplies a real one; this constructor
        // never connects.
        host = "none";
        startTime = System.currentTimeMillis();
        myConn = null;
    }
    
    public MysqlConnection()
    {
        startTime = System.currentTimeMillis();
        bConnected = false;
        // Fixed default database and login; getConnection must still be called with a host before
        // use.
        database   = "IvMonitor";
        user       = "root";
        password = "CHANGE_ME";
        host = "none";
        myConn = null;
    }
    
    public MysqlConnection( String db )
    {
        startTime = System.currentTimeMillis();
        bConnected = false;
        database = new String( db );
        user       = "root";
        password   = "CHANGE_ME";
        host = "none";
        myConn = null;
    }
        
    public MysqlConnection( String db, String host, String u, String pw )
    {
        startTime = System.currentTimeMillis();
        boolean debug = false;
        if( debug )
        {
            showConnections( true );
        }
        bConnected = false;
        database = new String( db );
        user = new String(u);
        password = new String( pw);
        myConn = null;
        this.host = host;
        // Unlike the other constructors, this one connects immediately; a failure is only printed,
        // so callers must check isConnected afterwards.
        try
        {
            if( getConnection( host ) )
            {
                if( debug )
                {
                    System.out.println( "MysqlConnection new ctor, got connection." );
                }
            }
            else
            {
                System.out.println( "MysqlConnection new ctor, FAILED TO GET connection." );
            }
        }
        catch( SQLException se )
        {
            System.out.println( "MysqlConnection new ctor, GOT EXCEPTION: " + se.toString() );
        }
    }
    
    public void setDescription( String d )
    { 
        description = d;
    }
    
    public String getDescription() { return description; }
    
    public void showConnections( boolean state ) { bShowConnections = state; }
    
    public void showQueries( boolean b )
    {
        showQueries = b;
    }
    
    public boolean isConnected() { return bConnected; }
    
    public void setPort( String port ) { this.port = port; }
    /**
     * Stores the number as its decimal text, e.g. 3307 becomes "3307".
     */
    public void setPort( int p ) { port = "" + p; }
    
    /**
     * Returns true only when this call opened a new connection. An already connected object
     * returns false and keeps its existing connection, and an SQLException from the driver is
     * caught here and also gives false.
     */
    public boolean getConnection( String sHost ) throws SQLException
    {
        // The host is recorded even when the call is refused, so later log lines and reconnects
        // use the latest host.
        host = new String(sHost);
        if( bConnected )
        {
            if( debug )
            {
                System.out.println("DEBUG MysqlConnection: getConnection called when connection existed");
            }
            if( bShowConnections )
            {
                System.out.println("MysqlConnection: getConnection called when connection existed. " + "host " + host + ", db " + database + " > " + description );
            }
            return false;
        }
        // register the driver
        String url = "";

        try
        {
            try
            {
                // Loads the driver class by name so DriverManager can find it; if the class is
                // missing, the message is printed and the attempt still goes on to DriverManager.
                Class.forName("com.mysql.jdbc.Driver");
            }
            catch (ClassNotFoundException classNotFoundException)
            {
                System.out.println("Connection failed - com.mysql.jdbc.Driver not found");
            }

            url = "jdbc:mysql://" + host + ":" + port + "/" +database;
            myConn = DriverManager.getConnection(url, user, password);
            // The flag is set only after DriverManager returns a connection, so a failed attempt
            // leaves the object unconnected.
            bConnected = true;
            if( bShowConnections )
            {
                System.out.println("MysqlConnection: " + TimeUtil.getTimeStamp() + " getConnection " + " host " + host + ", db " + database + " to " + url + " > " + description );
            }
            return true;
        }
        catch( SQLException se )
        {
            if( debug ) System.out.println( "Connection couldn't be established to " + url + "user " + user );
            return false;
        }
    }
    
    /**
     * Closes only when the flag says connected; otherwise it just clears myConn. An exception from
     * closing is printed and swallowed, which leaves the flag and the reference unchanged.
     */
    public void close()
    {
        try
        {
            if( !bConnected )
            {
                myConn = null;
                if( bShowConnections )
                {
                    System.out.println("MysqlConnection: close " + " host " + host + ", db " + database + " > " + description + " NEVER CONNECTED"  );
                }
            }
            else
            {
                if( bShowConnections )
                {
                    System.out.println("MysqlConnection: " + TimeUtil.getTimeStamp() + " close " + " host " + host + ", db " + database + " > " + description + " started at " + TimeUtil.getTimeStampFromLong( startTime ) + " duration " + ( System.currentTimeMillis() - startTime) );
                }
                myConn.close();
                // Clearing the flag lets a later getConnection open a fresh connection on this
                // object.
                bConnected = false;
                myConn = null;
            }
        }
        catch( Exception e )
        {
            System.out.println("MysqlConnection: close Exception for " + description + " > " + e.toString() );
        }
    }

    /**
     * Returns null instead of throwing when the statement can't be created, including when no
     * connection was ever opened, so callers must check for null.
     */
    public Statement createStatement()
    {
        Statement stmt = null;
        try
        {
            stmt = myConn.createStatement();
        }
        catch( Exception e )
        {
            System.out.println("MysqlConnection: createStatement Exception  > " + e.toString() );
        }
        return stmt;
    }
    
    /**
     * Unlike createStatement, failures are printed with the SQL and a stack trace and then
     * rethrown to the caller.
     */
    public PreparedStatement prepareStatement( String sql ) throws SQLException
    {
        try
        {
            return myConn.prepareStatement( sql );
        }
        catch( SQLException e )
        {
            System.out.println("Error executing prepareStatement request = " + sql + "\r\n" + e.toString() );
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Attempts recovery only when the exception text contains SocketException: it closes,
     * reconnects to the last host and returns the new connected state. Any other SQLException is
     * printed and gives false.
     */
    private boolean handleSqlException( SQLException sqle )
    {
        if( sqle.toString().indexOf( "SocketException" ) > 0 )
        {
            System.out.println("MysqlConnection: handleSqlException!!!!!!!!!! attempting reconnect after failure: " + sqle.toString() );
            close();
            try
            {
                getConnection( host );
                return bConnected;
            }
            catch( Exception e )
            {
                System.out.println("MysqlConnection: handleSqlException!!!!!!!!!! failed reconnect after failure: " + e.toString() );
                return false;
            }
        }
        else
        {
            System.out.println("MysqlConnection: can't handle exception after failure: " + sqle.toString() );
            return false;
        }
    }
    
    
    /**
     * Replaces every character that is not an ASCII letter or digit with an underscore, keeping
     * the length; e.g. "my-db.1" becomes "my_db_1".
     */
    public static String getValidDbName( String inName )
    {
        return inName.replaceAll( "[^A-Za-z0-9]", "_" );
    }


}
