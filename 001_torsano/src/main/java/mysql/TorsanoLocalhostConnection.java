/*
 * Manages one JDBC connection to a MySQL database with fixed port, database name and credentials.
 * getConnection must succeed before prepareStatement or createStatement, which use the held
 * Connection. close releases it and clears the flag so a new connection can be opened.
 * handleSqlException chains close and getConnection to reconnect after a socket failure.
 */
package mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import util.TimeUtil;

//
//	connection to the local Torsano mysql database
//
public class TorsanoLocalhostConnection implements WbcSqlConnection
{
	private Connection myConn;
	private Statement stmt;
	
	/**
	 * Set only after DriverManager returns; cleared by close.
	 */
	boolean bConnected = false;
	boolean debug = false;
	boolean showQueries = false;
	
	String user = "netvue";
	String password = "DB_PASSWORD";
	String database = "torsano";
	String host = "127.0.0.1";
	String port = "3306";
	
	boolean bShowConnections = false;
	
	String description = "localhost conn to Torsano";
	// store milliseconds since epoch of when created
	long startTime = System.currentTimeMillis();
		
	
	public TorsanoLocalhostConnection()
	{
		bConnected = false;
	}
	
	public boolean isConnected()
	{
		return bConnected;
	}
	
	/**
	 * Uses the host last passed to getConnection(String), initially 127.0.0.1.
	 */
	public boolean getConnection() throws SQLException
	{
		return getConnection(host);
	}
	
	/**
	 * Returns true only when a new connection was opened. It returns false if one already exists
	 * or on an SQLException, which is not rethrown. The host is overwritten first, even when the
	 * call returns false.
	 */
	public boolean getConnection(String sHost) throws SQLException
	{
		host = sHost;
		
		if (bConnected)
	    {
	        if (debug)
	        {
	            System.out.println("DEBUG MysqlConnection: getConnection called when connection existed");
	        }
			if (bShowConnections)
			{
				System.out.println("MysqlConnection: getConnection called when connection existed. host " + host + ", db " + database + " > " + description);
			}
    	    return false;
	    }
	    
	    String url = "";
	    try 
	    {
			try 
			{
				// A missing driver class is only printed; the DriverManager call then fails and
				// the method returns false.
				Class.forName("com.mysql.jdbc.Driver");
			} catch (ClassNotFoundException e)
			{
				System.out.println("Connection failed - com.mysql.jdbc.Driver not found");
			}
			
			url  = "jdbc:mysql://" + host	+
		    ":" + port + "/" + database;
			myConn = DriverManager.getConnection(url,user, password);    
		    bConnected = true;
		    stmt = myConn.createStatement();
			if (bShowConnections) 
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
		    return false;
	    } 
	    return true;
	}
	
	/**
	 * close a connection
	 */
	public void close()
	{
		// Failures while closing are printed and swallowed, never thrown to the caller.
		try
		{
			if (!bConnected)
			{
				if (bShowConnections) 
			    {
			    	System.out.println("MysqlConnection: close  host " + host + ", db " + database + " > " + description + " NEVER CONNECTED");
			    }
				stmt = null;
				myConn = null;
			}
			else
			{
				if (bShowConnections) 
			    {
			    	System.out.println("MysqlConnection: " + TimeUtil.getTimeStamp() + " close  host " + host + ", db " + database + " > " + description + " started at " + TimeUtil.getTimeStampFromLong(startTime) + 
			    			" duration " + (System.currentTimeMillis() - startTime));
			    }
				stmt.close();
		    	myConn.close();
			    bConnected = false;
			    stmt = null;
				myConn = null;
			}
		}
		catch (Exception e)
		{
		    System.out.println("MysqlConnection: close Exception for " + description + " > " + e.toString());
		}
	}

	/**
	 * The driver's SQLException is printed with the SQL and stack trace, then rethrown.
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		try
		{
			return myConn.prepareStatement(sql);
		}
		catch ( SQLException e )
		{
			System.out.println("Error executing prepareStatement request = " + sql + "\r\n" + e.toString());
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Returns null when creation fails for any reason, including when no connection was opened.
	 */
	public Statement createStatement()
	{
		Statement stmt = null;
		
		try
		{
			stmt = myConn.createStatement();
		}
		catch (Exception e)
		{
			System.out.println("MysqlConnection: createStatement Exception  > " + e.toString());
		}
		
		return stmt;
	}
	
	/**
	 * Only text containing "SocketException" after its first character triggers a close and
	 * reconnect to the last host, returning the new connected state.
	 */
	private boolean handleSqlException(SQLException sqle)
  	{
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
