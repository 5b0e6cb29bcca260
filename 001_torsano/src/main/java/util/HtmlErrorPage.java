/*
 * Builds an HTML error page in one StringBuilder. The constructor writes the title and heading,
 * the append methods add sections, closePage ends the body, and toString returns the markup so
 * far.
 */
package util;

public class HtmlErrorPage {


    StringBuilder pageMarkup;
    String pageBackground = "FFFFFF";
    public boolean hasErrors = false;

    public HtmlErrorPage(String title) {
        pageMarkup = new StringBuilder();
        pageMarkup.append("<title>"+title+"</title>");
        pageMarkup.append("<body bgcolor="+pageBackground+">");
        pageMarkup.append("<H1>");
        pageMarkup.append(title);
        pageMarkup.append("</H1>");

    }
    /*
     * Usage appendTitle("H1","title")
     */
    public void appendTitle(String type, String text) {
        pageMarkup.append("<"+type+">");
        pageMarkup.append(text);
        pageMarkup.append("</"+type+">");
    }

    public void appendParagraph(String para) {
        pageMarkup.append("<p>");
        pageMarkup.append(para);
        pageMarkup.append("</p>");
        // Only paragraphs set hasErrors, so a page with headings alone still reports no errors.
        hasErrors = true;
    }

    public void closePage() {
        pageMarkup.append("</body>");
    }

    public String toString() {
        return pageMarkup.toString();
    }
}
