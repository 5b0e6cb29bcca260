/*
 * Holds one contract as strings (product key, contract number, start and end dates as yyyy-mm-dd,
 * type, company) plus a quantity, and turns it into an INSERT statement for the pkdata table.
 * isCurrent and getInsert both split the end date on dashes, so end must have three numeric parts.
 * getInsert may rewrite the stored start date before building the SQL, so it changes the object as
 * well as returning text.
 */
package soltetor;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;

public class ContractInfo
{
    String	pk;
    String 	number;
    String 	start;
    String 	end;
    String 	type;
    int	qty;
    String	company;
    
    public ContractInfo( String p, String n, String s, String e, String t, int q, String c )
    {
        pk = p;
        number = n;
        start = s;
        end = e;
        type = t;
        qty = q;
        company = c;
    }
    
    /**
     * Placeholder values; the fixed dates keep isCurrent and getInsert parseable on a default
     * object.
     */
    public ContractInfo()
    {
        pk = "tbd";
        number = "none";
        start = "2012-01-01";
        end = "2012-01-01";
        type = "tbd";
        qty = 0;
        company = "";
    }

    @Override
    public String toString()
    {
    	return "PK " + pk + ", company " + company + ", contract " + number + ", End " + end + ", type " + type + ", qty " + qty;
    }
    
    public String getPk() { return pk; }
    public String getNumber() { return number; }
    public String getStart() { return start; }
    public String getEnd() { return end; }
    public String getType() { return type; }
    public int getQty() { return qty; }
    public String getCompany() { return company; }
    
    /**
     * Builds the end date in the local calendar. Calendar.set leaves the current time of day in
     * place, so the result is true only on days before the end date and false on the end date
     * itself and after.
     */
    public boolean isCurrent()
    {
        Calendar cal = Calendar.getInstance();
        String temp[] = end.split("-");
        // The month is reduced by one because Calendar months count from zero.
        cal.set(new Integer(temp[0]).intValue(), new Integer(temp[1]).intValue() -1, new Integer(temp[2]).intValue() );
        Timestamp endTs = new Timestamp( cal.getTimeInMillis() );
        Timestamp now = new Timestamp(System.currentTimeMillis());
        
        return now.before( endTs );
    }
    
    // Escapes a value for use inside a single-quoted SQL string literal.
    private static String sqlEscape( String value )
    {
        if( value == null ) return null;
        return value.replace( "\\", "\\\\" ).replace( "'", "''" );
    }
    
    /**
     * The numeric qty is appended without quotes; every string value goes through sqlEscape inside
     * single quotes.
     */
    public String getInsert()
    {
        StringBuilder sb = new StringBuilder();

        sb.append( "INSERT INTO pkdata " );
        sb.append( "(pk, type, a_qty, company, contract, start, end) " );
        sb.append( "VALUES ( '");
        sb.append( sqlEscape( pk ) );
        sb.append( "','");
        sb.append( sqlEscape( type ) );
        sb.append( "',");
        sb.append( qty  );
        sb.append( ",'" );
        sb.append( sqlEscape( company ) );
        sb.append( "','" );
        sb.append( sqlEscape( number ) );
        sb.append( "','" );
        // A missing start, or one shorter than ten characters, is replaced and stored back into
        // the field, so later calls see the derived value.
        if( start == null || start.length() < 10 )
        {
            String temp[] = end.split("-");
            // use the year before the end date, e.g. "2013" becomes "2012".
            start = "" + ( Integer.parseInt( temp[0] ) -1 ) + "-" + temp[1] + "-" + temp[2] ;
            System.out.println("ContractInfo: start is null or too short.  Fixing to " + start );
        }
        String tempStart = start;
        String temp[] = start.split("-");
        // The deprecated Date constructor takes years since 1900 and a zero-based month, hence the
        // two adjustments.
        Date startD = new Date( Integer.parseInt( temp[0] ) - 1900, Integer.parseInt( temp[1] ) -1 , Integer.parseInt( temp[2] ) );
        Date now = new Date( System.currentTimeMillis() );
        // A start date later than today is written as today's date, in the yyyy-mm-dd form
        // java.sql.Date.toString gives; the start field itself keeps the later date.
        if( startD.after( now) )
        {
        	tempStart = now.toString(); 
        	System.out.println("start " + start + " (" + startD.toString() + ")  " + tempStart + "   > " + toString() );
        }
        sb.append( sqlEscape( tempStart ) );
        sb.append( "','" );
        sb.append( sqlEscape( end ) );
        sb.append( "')" );
        
        return sb.toString();
    }

}
