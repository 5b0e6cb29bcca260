package main;

import authentication.DashboardAuthenticator;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import util.XmlUtil;

public class AuthenticationHandler extends HttpServlet {

   /**
    Handles the request of the servlet. Possible action values are:
    action = <ul>
      <li>VALIDATE</li>
    </ul>
    @param request   servlet request
    @param response  servlet response
    */
   protected void processRequest(HttpServletRequest request, HttpServletResponse response)
     throws ServletException, IOException
   {
     response.setContentType("text/html;charset=UTF-8");
     PrintWriter out = response.getWriter();
     Document respDoc = XmlUtil.stringToDom("<DashboardAuthentication/>");
     try {
        String action = request.getParameter("action");
        // A missing action becomes the empty string and the value is upper-cased, so "validate"
        // also matches and an absent parameter gets the unknown-action error.
        action = action == null ? "" : action.toUpperCase();
        if (action.equals("VALIDATE")) {
          this.validatePk(respDoc);
        } else {
          Element el = respDoc.createElement("error");
          el.setAttribute("message", "unknown action, " + action);
          respDoc.getDocumentElement().appendChild(el);
        }
     } finally {
        // This runs even when validatePk throws, so the client still receives the document built
        // so far (possibly just the empty root) before the exception propagates.
        if (respDoc != null) {
          out.print(XmlUtil.domToString(respDoc));
        }
        out.close();
     }
   }

  private void validatePk(Document respDoc) {
    String catalinaBase = System.getProperty("catalina.base");
    // If catalina.base is unset, string concatenation turns the null into the literal text "null"
    // at the start of this path.
    String dataFile = catalinaBase + "/webapps/DashboardAuthenticator/WEB-INF/dashboard.dat";
    DashboardAuthenticator da = new DashboardAuthenticator();
    int authorizationCode = da.getAuthorization(dataFile);
    Element el = respDoc.createElement("validation");
    // The numeric code is sent as its decimal text, alongside its English message.
    el.setAttribute("code", "" + authorizationCode);
    el.setAttribute("message",  DashboardAuthenticator.getMessageForCode(new Locale("EN"), authorizationCode));
    respDoc.getDocumentElement().appendChild(el);
  }

   /**
    * Handles the HTTP <code>GET</code> method.
    * @param request servlet request
    * @param response servlet response
    */
   protected void doGet(HttpServletRequest request, HttpServletResponse response)
   throws ServletException, IOException {
      processRequest(request, response);
   }

   /**
    * Handles the HTTP <code>POST</code> method.
    * @param request servlet request
    * @param response servlet response
    */
   protected void doPost(HttpServletRequest request, HttpServletResponse response)
   throws ServletException, IOException {
      processRequest(request, response);
   }

   /** 
    * Returns a short description of the servlet.
    * @return a String containing servlet description
    */
   public String getServletInfo() {
      return "Short description";
   }
}
