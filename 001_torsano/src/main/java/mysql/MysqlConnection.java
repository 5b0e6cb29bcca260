package mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import util.TimeUtil;

//
//	provide common methods for connecting to mysql databases
//
public class MysqlConnection implements WbcSqlConnection
{
	private Connection myConn;
	
	boolean bConnected = false;
	boolean debug = false;
	boolean showQueries = false;
	
	String user;
	String password;
	String database;
	String host;
	String port = "3306";
	
	boolean bShowEonnections = false;
	
	String description = "no description";
	// store milliseconds since epoch of when created
	long startTime;
		
	/**
	 * Does not connect; call getConnection with a real host afterwards, since host stays none
	 * until then. A null argument throws NullPointerException.
	 */
	public MysqlConnection(String db, String u, String pw)
	{
		// store milliseconds since epoch of when created
		startTime = System.currentTimeMillis();
		
		bConnected = false;
		database = new String(db);
		user = new String(u);
		password = new String(pw);
		host = new String("none");
		
		myConn = null;
	}

	/**
	 * Uses the default database and user; still needs getConnection(host) before use.
	 */
	public MysqlConnection()
	{
		// store milliseconds since epoch of when created
		startTime = System.currentTimeMillis();
		
		bConnected = false;
		database = new String("IvMonitor");
		user = new String("root");
		password = new String("DB_PASSWORD");
		host = new String("none");
		
		myConn = null;
	}
	
	public MysqlConnection(String db)
	{
		// store milliseconds since epoch of when created
		startTime = System.currentTimeMillis();
		
		bConnected = false;
		database = new String(db);
		user = new String("root");
		password = new String("DB_PASSWORD");
		host = new String("none");
		
		myConn = null;
	}
	
	/**
	 * The only constructor that connects. A failed connect is only logged, so check isConnected()
	 * afterwards.
	 */
	public MysqlConnection(String db, String host, String u, String pw)
	{
		// store milliseconds since epoch of when created
		startTime = System.currentTimeMillis();
		// This local debug hides the field, so it affects only this constructor.
		boolean debug = false;
		if ( debug )this.showConnections(true);
		
		
		bConnected = false;
		database = new String(db);
		user = new String(u);
		password = new String(pw);
		myConn = null;
		
		this.host = host;
		
		try
  		{
  			if (getConnection(host))
  			{
  				if ( debug ) System.out.println( "MysqlConnection new ctor, got connection." );
  			}
  			else
  			{
  				System.out.println( "MysqlConnection new ctor, FAILED TO GET connection." );
  			}
  		}
  		catch (SQLException se)
  		{
  			System.out.println( "MysqlConnection new ctor, GOT EXCEPTION: " + se.toString() );
  		}
	}
	
	public void setDescription(String d){ description=d; }
	public String getDescription(){ return description; }
	
	public void showConnections(boolean state)
	{
		bShowEonnections = state;
	}
	
	public void showQueries(boolean b)
	{
		showQueries = b;
	}
	
	public boolean isConnected()
	{
		return bConnected;
	}
	
	public void setPort(String port)
	{
	    this.port = port;
	}
	
	/**
	 * The port is read only when getConnection builds the URL, so set it before connecting.
	 */
	public void setPort(int p)
	{
	    this.port = "" + p;
	}
	
	
	
	public boolean getConnection(String sHost) throws SQLException
	{
		// host is replaced even when already connected, so logs and a later reconnect use the new
		// value. A null sHost throws NullPointerException.
		host = new String(sHost);
		if (bConnected)
	    {
	        if (debug)
	        {
	            System.out.println("DEBUG MysqlConnection: getConnection called when connection existed");
	        }
			if (bShowEonnections)
			{
				System.out.println("MysqlConnection: getConnection called when connection existed. host " + host + ", db " + database + " > " + description);
			}
    	    // false here also means an open connection already exists; use isConnected() to tell
    	    // it apart from a failure.
    	    return false;
	    }
	    
	    String url = "";
	    try 
	    {
			try 
			{
				Class.forName("com.mysql.jdbc.Driver");
			} catch (ClassNotFoundException e)
			{
				System.out.println("Connection failed - com.mysql.jdbc.Driver not found");
			}
		    
			url  = "jdbc:mysql://" + host +
		    ":" + port + "/" + database;
			myConn = DriverManager.getConnection(url,user, password);    
		    bConnected = true;
			if (bShowEonnections) 
			{
				System.out.println("MysqlConnection: " + TimeUtil.getTimeStamp() + " getConnection  host " + host + ", db " + database + " to " + url + " > " + description);
			}
	    } 
	    catch (SQLException se) 
	    {
	    	if (debug)
	    	{
	    		System.out.println("Connection couldn't be established to " + url + "user " + user);
	    	}
		    // Connect failures are swallowed and reported only as false.
		    return false;
	    } 
	    return true;
	}
	
	/**
	 * close a connection
	 */
	public void close()
	{
		try
		{
			if (!bConnected)
			{
				// When never connected, only the reference is dropped, so close may be called more
				// than once.
				myConn = null;
				if (bShowEonnections) 
			    {
			    	System.out.println("MysqlConnection: close  host " + host + ", db " + database + " > " + description + " NEVER CONNECTED");
			    }
			}
			else
			{
				if (bShowEonnections) 
			    {
			    	System.out.println("MysqlConnection: " + TimeUtil.getTimeStamp() + " close  host " + host + ", db " + database + " > " + description + " started at " + TimeUtil.getTimeStampFromLong(startTime) + 
			    			" duration " + (System.currentTimeMillis() - startTime));
			    }
				myConn.close();
			    bConnected = false;
				myConn = null;
			}
		}
		catch (Exception e)
		{
		    // Failures while closing are logged and not rethrown.
		    System.out.println("MysqlConnection: close Exception for " + description + " > " + e.toString());
		}
	}
	
	public Statement createStatement()
	{
		Statement stmt = null;
		
		try
		{
			// Returns null on any failure, including when never connected, so callers must check
			// for null.
			stmt = myConn.createStatement();
		}
		catch (Exception e)
		{
			System.out.println("MysqlConnection: createStatement Exception  > " + e.toString());
		}
		
		return stmt;
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		try
		{
			// Needs a prior getConnection. Otherwise myConn is null and a NullPointerException
			// escapes, because only SQLException is caught.
			return myConn.prepareStatement(sql);
		}
		catch ( SQLException e )
		{
			System.out.println("Error executing prepareStatement request = " + sql + "\r\n" + e.toString());
			e.printStackTrace();
			throw e;
		}
	}
	
	private boolean handleSqlException(SQLException sqle)
  	{
      	// Only failures whose text mentions SocketException cause a close and a reconnect to the
      	// last host.
      	if (sqle.toString().indexOf("SocketException") > 0)
      	{
      		System.out.println( "MysqlConnection: handleSqlException!!!!!!!!!! attempting reconnect after failure: " + sqle.toString() );
      		
      		// cleanup
      		close();
      		
      		// try to connect again
      		try
      		{
      			getConnection(host);
      			return bConnected;
      		}
      		catch (Exception e)
      		{
      			System.out.println( "MysqlConnection: handleSqlException!!!!!!!!!! failed reconnect after failure: " + e.toString() );
      			return false;
      		}
      	}
      	else
      	{
      		System.out.println( "MysqlConnection: can't handle exception after failure: " + sqle.toString() );
      		return false;
      	}
  	}
}
