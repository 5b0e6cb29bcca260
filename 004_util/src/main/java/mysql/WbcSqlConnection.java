/*
 * Contract for SQL connection wrappers: connect to a host, check state, create statements, close.
 */
package mysql;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public interface WbcSqlConnection
{
	public boolean isConnected();
	
	public boolean getConnection(String host) throws SQLException;
	public PreparedStatement prepareStatement(String sql) throws SQLException;	
	
	public void close();
	public Statement createStatement() throws SQLException;
}
