/*
 * Drives the key database page through three states stored in the session entry cdePage: cdecde
 * for picking, creating or opening a database (also used when the entry is empty), cdeedit and
 * cdedelete. generate assembles the page from the template's top section, a section chosen by the
 * state, and the bottom section. In the pick state it clears the stored database path and password
 * and lists the databases reported by getDatabases.pl. process sends SUBACTION to handleCED,
 * handleEdit or handleDelete depending on the state. handleCED checks the chosen name and
 * password, stores them under bdka and otherData, and moves to the edit or delete state, from
 * which handleEdit leads to the chosen certificate task form.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.ssl.SSLCertMgr;
import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ssl_main_form implements EspModuleInterface, sslConstants, MessageCodes {

    public static final String IBMCopyright =
        "Licensed Materials - Property of IBM\n\n" +
        "5724-A36\n\n" +
        "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
        "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

    public String generate(HttpServletRequest request, HttpServletResponse response) {
        String top = EspUtil.getHtml(request, "ssl_main_form", "top");
        EspScript sh = new EspScript();
        // The script runs on every generate, but its output is used only in the pick state.
        sh.execute("getDatabases.pl", "");

        String databases = sh.getStdout().trim();

        String body = null;
        String cdePage = EspSession.getString(request, "cdePage");

        // compareTo is called on cdePage directly, so EspSession.getString must return a non-null
        // value here.
        if (cdePage.compareTo("cdeedit") == 0) {
            String selected = "";

            body = top + EspUtil.getHtml(request, "ssl_main_form", "edit");
            // In the edit state $dbfile is replaced with an empty string, not with a database
            // list.
            body = EspUtil.replace(body, "$dbfile", selected);
            body = EspUtil.replace(body, "$kdb", EspSession.getString(request, "bdka"));
        } else if (cdePage.compareTo("cdedelete") == 0) {
            body = EspUtil.replace(top + EspUtil.getHtml(request, "ssl_main_form", "delete"), "$kdb", EspSession.getString(request, "bdka"));
        } else {
            // Entering the pick state drops the stored path and password. A database must then be
            // opened again with its password before edit or delete.
            EspSession.setString(request, "bdka", "");
            EspSession.setString(request, "otherData", "");

            body = top + EspUtil.getHtml(request, "ssl_main_form", "ced");

            String options = "";

            // script output lists entries as "name.ext:" one after another
            while (databases.compareTo("") != 0) {
                // Each pass takes the text before the first dot as the name and drops everything
                // up to the first colon. For example, keyA.kdb:keyB.kdb: yields keyA, then keyB,
                // and then the empty remainder ends the loop.
                String database = databases.substring(0, databases.indexOf('.'));
                databases = databases.substring(databases.indexOf(':') + 1);
                options += "<OPTION VALUE=\"" + database + "\">" + database + "</OPTION>\n";
            }

            body = EspUtil.replace(body, "$dbfile", options);
        }

        // The $lang and $error placeholders are replaced after the bottom section is appended, so
        // placeholders in any section are filled.
        body = body + EspUtil.getHtml(request,"ssl_main_form","bottom");
        body = EspUtil.replace(body, "$lang", EspSession.getString(request,"language") + "_" + EspSession.getString(request,"country"));
        String ret = EspUtil.replace(body, "$error",  Message.toHtml(request));
        Message.clear(request);

        return (ret);
    }

    private String handleCED(HttpServletRequest request, String submitText, Log log) {
        // Creating a new database skips the manager and the password checks entirely.
        if (submitText.equals("create")) {
            return "ssl_create_kdb_form";
        }

        SSLCertMgr scm = new SSLCertMgr(EspUtil.getLocale(request));

        if (scm == null) {
            Message.addText(request, Message.ERROR, "Error getting SSL Certificate Manager");
            EspSession.setString(request, "cdePage", "cdecde");
            return("ssl_main_form");
        }

        String kdb = EspUtil.getParameter(request, "KeyDB");
        String kdbpw = EspUtil.getParameter(request, "KeyDBPW");

        // The name must be non-empty and exactly match a name listed by getDatabases.pl. Every
        // failure below resets cdePage to cdecde, so the pick page is shown again.
        if (kdb == null || kdb.compareTo("") == 0 || !isListedDatabase(kdb)) {
            Message.addText(request, Message.ERROR, log.error("No_Key_File_Selected"));
            EspSession.setString(request, "cdePage", "cdecde");
            return("ssl_main_form");
        }

        if (kdbpw == null || kdbpw.compareTo("") == 0) {
            Message.addText(request, Message.ERROR, log.error("e22"));
            EspSession.setString(request, "cdePage", "cdecde");
            return("ssl_main_form");
        }

        // The stored path is the fixed keys directory plus the name plus .kdb, so web becomes
        // /opt/IBMHTTPServer/keys/web.kdb. Path and password are stored before the password check.
        // If the check fails they remain until generate clears them in the pick state.
        EspSession.setString(request, "bdka", "/opt/IBMHTTPServer/keys/" + kdb + ".kdb");
        EspSession.setString(request, "otherData", kdbpw);

        int rc;

        rc = scm.checkPassword(EspSession.getString(request, "bdka"), kdbpw);

        if (rc != 0) {
            String msg = scm.getLastError();
            EspSession.setString(request, "cdePage", "cdecde");
            Message.addText(request, Message.ERROR, msg);
            return("ssl_main_form");
        }

        // Only a passed password check reaches this point. An unknown action adds an error and
        // leaves cdePage unchanged.
        if (submitText.equals("delete")) {
            EspSession.setString(request, "cdePage", "cdedelete");
        } else if (submitText.equals("edit")) {
            EspSession.setString(request, "cdePage", "cdeedit");
        } else {
            Message.addText(request, Message.ERROR, log.error("No_Action_Selected"));
        }

        return "ssl_main_form";
    }

    /**
     * Parses the same name.ext: list as generate, but stops as soon as a dot or colon is missing,
     * and compares names exactly. For example, with keyA.kdb:keyB.kdb:, the name keyB matches on
     * the second pass, while keyB.kdb matches nothing.
     */
    private static boolean isListedDatabase(String name) {
        EspScript sh = new EspScript();
        sh.execute("getDatabases.pl", "");
        String databases = sh.getStdout().trim();

        // script output lists entries as "name.ext:" one after another
        while (databases.compareTo("") != 0) {
            int dot = databases.indexOf('.');
            int colon = databases.indexOf(':');
            if (dot < 0 || colon < 0) {
                break;
            }
            if (databases.substring(0, dot).equals(name)) {
                return true;
            }
            databases = databases.substring(colon + 1);
        }
        return false;
    }

    private String handleDelete(HttpServletRequest request, String submitText, Log log) {
        if (submitText.equals("delete")) {
            String kdb = EspSession.getString(request, "bdka");
            // The stored path is cut at its first dot, so /opt/IBMHTTPServer/keys/web.kdb becomes
            // /opt/IBMHTTPServer/keys/web. The pattern handed to rm -f is that base followed by
            // .*.
            kdb = kdb.substring(0, kdb.indexOf('.'));

            EspScript sh = new EspScript();
            sh.execute("rm -f", kdb + ".*", 1);
        }

        // Any SUBACTION, whether it deleted or not, returns to the pick state.
        EspSession.setString(request, "cdePage", "cdecde");
        return "ssl_main_form";
    }

    private String handleEdit(HttpServletRequest request, String submitText, Log log) {
        // finished returns to the pick state. SUBACTION values other than finished and submit
        // leave the edit state in place.
        if (submitText.equals("finished")) {
            EspSession.setString(request, "cdePage", "cdecde");
        } else if (submitText.equals("submit")) {
            SSLCertMgr scm = new SSLCertMgr(EspUtil.getLocale(request));

            if (scm == null) {
                Message.addText(request, Message.ERROR, "Error getting SSL Certificate Manager");
                return("ssl_main_form");
            }

            // The stored password is checked again before any task form is offered.
            int rc = scm.checkPassword(EspSession.getString(request, "bdka"), EspSession.getString(request, "otherData"));

            if (rc != 0) {
                Message.addText(request, Message.ERROR, scm.getLastError());
                return("ssl_main_form");
            }

            String DBACTIONText = EspUtil.getParameter(request, "DBACTION");

            // DBACTION is compared with strings looked up through EspUtil.getString, so the
            // submitted value must equal that looked-up text for one of the five tasks.
            if (DBACTIONText.compareTo(EspUtil.getString(request, "sslCSSS")) == 0) {
                return("ssl_create_sscert_form");
            } else if (DBACTIONText.compareTo(EspUtil.getString(request, "sslCCSR")) == 0) {
                return("ssl_create_cert_req_form");
            } else if (DBACTIONText.compareTo(EspUtil.getString(request, "sslASC")) == 0) {
                return("ssl_receive_cert_form");
            } else if (DBACTIONText.compareTo(EspUtil.getString(request, "sslACA")) == 0) {
                return("ssl_receive_cacert_form");
            } else if (DBACTIONText.compareTo(EspUtil.getString(request, "sslLC")) == 0) {
                return("ssl_list_cert");
            } else {
                Message.addText(request, Message.ERROR, log.error("No_Action_Selected"));
            }
        }

        return "ssl_main_form";
    }

    public String process(HttpServletRequest request, HttpServletResponse response) {
        Log logger = new Log(Log.FAC_SECURITY, EspUtil.getAdminId(request));

        String submitText = request.getParameter("SUBACTION");

        // A missing SUBACTION resets to the pick state with an error, instead of returning null as
        // the other modules do.
        if (submitText == null) {
            Message.addText(request, Message.ERROR, logger.error("No_Database_Selected"));
            EspSession.setString(request, "cdePage", "cdecde");
            return "ssl_main_form";
        }

        String cdePage = EspSession.getString(request, "cdePage");

        // A null, empty or cdecde state all mean the pick state. An unknown state just redisplays
        // the main form.
        if (cdePage == null || cdePage.compareTo("") == 0 || cdePage.compareTo("cdecde") == 0) {
            return handleCED(request, submitText, logger);
        } else if (cdePage.compareTo("cdeedit") == 0) {
            return handleEdit(request, submitText, logger);
        } else if (cdePage.compareTo("cdedelete") == 0) {
            return handleDelete(request, submitText, logger);
        } else {
            return "ssl_main_form";
        }
    }
}
