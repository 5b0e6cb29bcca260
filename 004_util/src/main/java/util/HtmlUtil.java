package util;

/**
 * Static helpers for the HTML report pages. The pages are shown by Swing's JEditorPane, so they
 * use HTML 3.2 attributes and no style sheet.
 */
public class HtmlUtil
{
    /**
     * Starts a page and opens its body; the title is both the page's title and the caller's heading.
     * Every caller passes showTitle true.
     */
    public static String getMetaData( String title, String bgColor, boolean showTitle )
    {
        StringBuilder sb = new StringBuilder( "<html><head>" );
        if( showTitle )
        {
            sb.append( "<title>" ).append( title ).append( "</title>" );
        }
        sb.append( "</head><body bgcolor=\"" ).append( bgColor ).append( "\">" );
        return sb.toString();
    }


    /**
     * Ends a page. HandleReports splices more data in front of "</html>" and appends this same
     * text again, so the body closes after the spliced data.
     */
    public static String getEnd()
    {
        return "</html></body>";
    }


    /**
     * Turns CSV lines (separated by \r\n, fields by commas) into a table whose first line is the
     * header row. Rows may have more or fewer fields than the header.
     */
    public static String convertCsvToHtmlTable( String csv )
    {
        StringBuilder sb = new StringBuilder( "<table border=\"1\" cellpadding=\"2\" cellspacing=\"0\">" );
        String cellTag = "th";
        for( String line : csv.split( "\r?\n" ) )
        {
            if( line.trim().length() == 0 )
            {
                continue;
            }
            sb.append( "<tr>" );
            for( String cell : line.split( "," ) )
            {
                sb.append( "<" ).append( cellTag ).append( ">" ).append( cell.trim() )
                  .append( "</" ).append( cellTag ).append( ">" );
            }
            sb.append( "</tr>" );
            cellTag = "td";
        }
        sb.append( "</table>" );
        return sb.toString();
    }

    /**
     * Encode text for inclusion in HTML or XML content and attribute values.
     * @param text
     * @return the encoded text
     */
    public static String escapeMarkup(String text) {
        // Null gives the literal text "null" rather than throwing. All five characters are
        // escaped, so the result can sit inside single- or double-quoted attributes. For example,
        // a<"b" becomes a&lt;&quot;b&quot;.
        if (text == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
