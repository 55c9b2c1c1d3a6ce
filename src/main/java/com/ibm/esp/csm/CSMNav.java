/*
 * Serves the CSM navigation pages and a password-change form. GET picks a page by the Key
 * parameter and returns either a localized HTML template from EspUtil.getHtml or the output of the
 * asm_menu or help generators. POST checks the user_passwd form, hands the change to the
 * changeUserPass.pl script through EspScript, and shows the form again with a status message. Both
 * handlers first make sure a session exists and set the locale, and then build the charset and
 * Content-Language headers. Any exception is traced and written into the response as an
 * HTML-escaped stack trace.
 */
package com.ibm.esp.csm;

import com.ibm.esp.csm.modules.asm_menu;
import com.ibm.esp.csm.modules.help;
import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.Trace;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//==============================================================================
// CSMNav - navigation servlet for CSM
//==============================================================================
public class CSMNav extends javax.servlet.http.HttpServlet {
    public static final String IBMCopyright =
        "Licensed Materials - Property of IBM\n\n5724-A36\n\n" +
        "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
        "restricted by GSA ADP Schedule Contract with IBM Corp.\n";


    //--------------------------------------------------------------------------
    // doGet - service a HTTP GET request
    //--------------------------------------------------------------------------

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        try {
            // make sure a session exists
            request.getSession(true);

            // Stores the locale on the request before the response headers are built from
            // EspUtil.getCharset and EspUtil.getLocale.
            EspUtil.setLocale(request, EspUtil.getLanguage(), EspUtil.getCountry());
            
            response.setContentType("text/html; charset=" + EspUtil.getCharset(request));
            response.setHeader("Content-Language", EspUtil.getLocale(request).getLanguage());
            response.setHeader("Vary", "Accept-Language");

            PrintWriter out = response.getWriter();

            // With no Key the index page is shown. A Key that matches none of the branches leaves
            // html empty, so only a blank line is written.
            String key = request.getParameter("Key");
            String html = "";

            if (key == null) {
                // if no key, just show the index page
                html = EspUtil.getHtml(request, "index");
            } else if (key.equals("menu")) {
                asm_menu menu = new asm_menu();
                // The menu generator gets a fixed menu file on disk and this servlet's own
                // Key=menu URL as its link target.
                menu.setMenuFn("/opt/CSM/data/webhost.menu");
                menu.setMenuLink("/servlet/CSMNav?Key=menu");

                html = menu.generate(request, response);
            } else if (key.equals("user_passwd")) {
                html = EspUtil.getHtml(request, "user_passwd");
                // On GET the template's $name placeholder is blanked. doPost fills it with the
                // submitted user ID instead.
                html = EspUtil.replace(html, "$name", "");
            } else if (key.equals("docs")) {
                html = EspUtil.getHtml(request, "docs");
            } else if (key.equals("banner")) {
                html = EspUtil.getHtml(request, "splash_banner");
            } else if (key.equals("splash")) {
                html = EspUtil.getHtml(request, "splash");
            } else if (key.equals("help")) {
                html = new help().generate(request, response);
            }

            out.println(html);
            out.close();
        }
        catch (Exception e) {
            // The full stack trace goes to the trace log and, HTML-escaped, into the page, so
            // markup inside an exception message is shown as text.
            String stack = EspUtil.getStackTrace(e);
            new Trace("CSMNav.doGet" + ".exceptionhandler").write(stack);

            PrintWriter out = response.getWriter();
            out.println("<html><body>");
            out.println(Message.escapeHtml(stack));
            out.close();
        }
    }


    //--------------------------------------------------------------------------
    // doPost - service a HTTP POST request
    //--------------------------------------------------------------------------

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        try {
            // make sure a session exists
            request.getSession(true);

            EspUtil.setLocale(request, EspUtil.getLanguage(), EspUtil.getCountry());
            
            response.setContentType("text/html; charset=" + EspUtil.getCharset(request));
            response.setHeader("Content-Language", EspUtil.getLocale(request).getLanguage());
            response.setHeader("Vary", "Accept-Language");

            PrintWriter out = response.getWriter();

            String status = "";
            EspScript script;
            Vector arg = new Vector();
            // The argument vector starts with the script name. The option arguments are added only
            // when both checks below pass.
            arg.addElement("changeUserPass.pl");
            String html = "";
            // All four form fields are required. If one is missing, trim throws and the request
            // ends in the catch block's stack-trace page.
            String name_tmp = request.getParameter("userid").trim();
            String old_tmp = request.getParameter("oldpasswd").trim();
            String new_tmp = request.getParameter("passwd").trim();
            String conf_tmp = request.getParameter("rpasswd").trim();

            // Mismatch is checked before length. For example, "secret1" against "secret2" reports
            // e02 even though both are long enough, while two matching "abc12" entries (5
            // characters after trimming) report e35.
            if (new_tmp.compareTo(conf_tmp) != 0) {
                status = EspUtil.getString(request, "e02");
            } else if (new_tmp.length() < 6) {
                status = EspUtil.getString(request, "e35");
            } else {
                arg.addElement("--userid=" + name_tmp);
                arg.addElement("--password=" + new_tmp);
                arg.addElement("--oldpassword=" + old_tmp);
                script = new EspScript();
                // getScriptMsg turns the script's return code into a localized message, keyed by
                // the script name.
                status = EspUtil.getScriptMsg(request, "changeUserPass.pl", script.execute(arg));
            }

            html = EspUtil.getHtml(request, "user_passwd");
            // The user ID is escaped before substitution because it comes straight from the
            // request. The status text is appended after the whole page.
            html = EspUtil.replace(html, "$name", Message.escapeHtml(name_tmp));
            out.println(html + status);
            out.close();
        }
        catch (Exception e) {
            String stack = EspUtil.getStackTrace(e);
            new Trace("CSMNav.doPost" + ".exceptionhandler").write(stack);

            PrintWriter out = response.getWriter();
            out.println("<html><body>");
            out.println(Message.escapeHtml(stack));
            out.close();
        }
    }
}
