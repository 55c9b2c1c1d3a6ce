/*
 * Shows the certificates or certificate requests in the session's key database and carries out
 * actions on a selected entry. The session entry activeList picks which list generate shows:
 * personalList, reqList or caList. personalList is the default, and it alone marks the default key
 * and offers the make-default button. On refresh, process sets activeList from the LISTTYPE field
 * and this page is shown again. For view, delete, make_default and extract, process reads the
 * selected label from CERTS and calls SSLCertMgr on the database and password stored under bdka
 * and otherData. It then either returns to this list with a message or, after a successful view or
 * extract, hands off to ssl_cert_req_output.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.ssl.SSLCertMgr;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ssl_list_cert implements EspModuleInterface, sslConstants, MessageCodes {

    public static final String IBMCopyright =
        "Licensed Materials - Property of IBM\n\n" +
        "5724-A36\n\n" +
        "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
        "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

    /**
     * This row markup is substituted for $default only on the personal list. It still contains the
     * $image and $(b18) placeholders, which generate does not replace itself.
     */
    private static String makeDefaultEntry = "<TR><TD align=\"center\"><a href=\"javascript:submit('make_default')\"><img src=\"$image/button/make_default.gif\" alt=\"$(b18)\" border=\"0\"></a></td></tr>";

    public String generate(HttpServletRequest request, HttpServletResponse response) {
        String ret;

        ret = EspUtil.getHtml(request, "ssl_list_cert");

        String kdbFile  = EspSession.getString(request, "bdka");
        String kdbPassword = EspSession.getString(request, "otherData");
        // Messages left by process are captured and cleared first. error1 then holds only those,
        // and any error raised later in this method ends up in error2.
        String error1 = Message.toHtml(request);

        Message.clear(request);

        ret = EspUtil.replace(
                    EspUtil.replace(ret, "$kdb", kdbFile),
            
            "$lang", EspSession.getString(request, "language") + "_" + EspSession.getString(request, "country"));

        // When no list has been chosen yet, personalList is stored in the session. The extract
        // action in process reads activeList and relies on this value.
        String list = EspSession.getString(request, "activeList");

        if (list == "") {
            EspSession.setString(request, "activeList", "personalList");
            list = "personalList";
        }

        SSLCertMgr scm;

        // If the manager cannot be created, the error is queued and the string ssl_main_form is
        // returned in place of page markup.
        try {
            scm = new SSLCertMgr(EspUtil.getLocale(request));
        } catch (Exception e) {
            Message.addText(request, Message.ERROR, e.toString());
            return "ssl_main_form";
        }

        String mcsel = "";
        String reqsel = "";
        String casel = "";
        String lname = "";
        Vector lbls = null;
        String lblStr = "";
        String defaultLabel = "";
        boolean problem = false;
        String displayDefault = "";

        // The request and CA lists fetch labels only. defaultLabel stays empty for them, so
        // subCertificates marks no entry as default.
        if (list.compareTo("reqList") == 0) {
            reqsel = "checked";
            lname = EspUtil.getString(request, "sslRC");
            lbls = scm.getReqLabelList(kdbFile, kdbPassword);
        } else if (list.compareTo("caList") == 0) {
            casel = "checked";
            lname = EspUtil.getString(request, "sslCAC");
            lbls = scm.getCACertLabelList(kdbFile, kdbPassword);
        } else {
            lname = EspUtil.getString(request, "sslPC");
            mcsel = "checked";
            lbls = scm.getMyCertLabelList(kdbFile, kdbPassword);
            defaultLabel = scm.getDefaultKey(kdbFile, kdbPassword);
            displayDefault = makeDefaultEntry;
        }

        // A null label list, or a null default key on the personal list, is reported through
        // scm.getLastError and leaves the option list empty. This also keeps a null defLabel out
        // of subCertificates.
        if (lbls == null || defaultLabel == null) {
            Message.addText(request, Message.ERROR, scm.getLastError());
            problem = true;
        } else {
            lblStr = subCertificates(request, lbls, defaultLabel);
        }

        String error2 = "";

        // Only a failure in this method fills $error2, and the messages are cleared so they are
        // not shown again on another page.
        if (problem) {
            error2 = Message.toHtml(request);
            Message.clear(request);
        }

        // $error is a prefix of $error2, so $error2 goes first
        ret = EspUtil.replace(ret, "$error2", error2);
        ret = EspUtil.replace(ret, "$error", error1);
        // Only the radio button for the list being shown is set to checked; the other two get
        // empty strings.
        ret = EspUtil.replace(ret, "$selPC", mcsel);
        ret = EspUtil.replace(ret, "$selCAC", casel);
        ret = EspUtil.replace(ret, "$selRC", reqsel);
        ret = EspUtil.replace(ret, "$certListName", lname);
        ret = EspUtil.replace(ret, "$certListLabels", lblStr);
        ret = EspUtil.replace(ret, "$default", displayDefault);
        ret = EspUtil.convert(request, ret);
        return (ret);
    }

    public String process(HttpServletRequest request, HttpServletResponse response) {
        String st;

        Log logger = new Log(Log.FAC_SECURITY, EspUtil.getAdminId(request));
        Trace tracer = new Trace("ssl_list_cert.process");

        st = request.getParameter("SUBACTION");

        // A missing SUBACTION returns null rather than a page name.
        if (st == null) {
            tracer.write("submitText is null");
            return(null);
        }

        if (st.equals("finished")) {
            return "ssl_main_form";
        } else if (st.equals("refresh")) {
            // LISTTYPE values signed, requested and CA map to personalList, reqList and caList,
            // and the next generate builds that list. Any other value returns the string
            // unsupported_listtype: followed by the value.
            st = EspUtil.getParameter(request, "LISTTYPE");

            if (st.equals("signed")) {
                EspSession.setString(request, "activeList", "personalList");
                return("ssl_list_cert");
            } else if (st.equals("requested")) {
                EspSession.setString(request, "activeList", "reqList");
                return("ssl_list_cert");
            } else if (st.equals("CA")) {
                EspSession.setString(request, "activeList", "caList");
                return("ssl_list_cert");
            } else {
                return("unsupported_listtype:" + st);
            }
        }

        // for all other actions, we assume the certificate is selected in the list...if not complain

        String key = EspUtil.getParameter(request, "CERTS").trim();

        // A blank or whitespace-only selection stops here, before any manager is created.
        if (key.equals("")) {
            Message.addText(request, Message.ERROR, logger.error("No_Certificate_Selected"));
            return("ssl_list_cert");
        }

        String kdbFile  = EspSession.getString(request, "bdka");
        String kdbPassword = EspSession.getString(request, "otherData");
        SSLCertMgr scm;

        try {
            scm = new SSLCertMgr(EspUtil.getLocale(request));
        } catch (Exception e) {
            tracer.write(EspUtil.getStackTrace(e));
            Message.addText(request, Message.ERROR, e.toString());
            return("ssl_main_form");
        }

        // rc stays 0 unless an action sets it. make_default and delete fall through to the shared
        // check at the end of the method.
        int rc = 0;

        if (st.equals("make_default")) {
            rc = scm.setDefaultKey(kdbFile, kdbPassword, key);
        } else if (st.equals("view")) {
            // viewCertificate fills p, which is stored in the session as certproperties for
            // ssl_cert_req_output.
            Properties p = new Properties();
            rc = scm.viewCertificate(kdbFile, kdbPassword, p, key, EspUtil.getLocale(request));

            if (rc != 0) {
                // rc 1 maps to the e10 message, and any other nonzero code shows the manager's own
                // error text. The same mapping is used for extract and in the shared check below.
                if (rc == 1) {
                    Message.addText(request, Message.ERROR, logger.error("e10"));
                } else {
                    Message.addText(request, Message.ERROR, scm.getLastError());
                }

                return("ssl_list_cert");
            }

            EspSession.setString(request, "csrMsg", "view");
            EspSession.setObj(request, "certproperties", p);
            return("ssl_cert_req_output");
        } else if (st.equals("delete")) {
            rc = scm.deleteKey(kdbFile, kdbPassword, key);

            if (rc == 0) {
                Message.addText(request, Message.SUCCESS, logger.error("success"));
            }
        } else if (st.equals("extract")) {
        	// The personal and CA lists hold certificates, so extractCertificate is used for them.
        	// Any other activeList, including reqList, extracts a request instead. Both calls
        	// write to the same fixed csr.arm path.
        	String activeList = EspSession.getString(request, "activeList");

        	/* If the current list is a certificate list, use extractCertificate to extract */
        	/* If the current list is a request list, use extractRequest to extract */

        	if( ( activeList.compareTo("personalList") == 0 ) || ( activeList.compareTo("caList") == 0 ) )
        	{
                rc = scm.extractCertificate(kdbFile, kdbPassword, "/opt/IBMHTTPServer/keys/csr.arm", key);
        	}
        	else
        	{
                rc = scm.extractRequest(kdbFile, kdbPassword, "/opt/IBMHTTPServer/keys/csr.arm", key);
        	}

        	if (rc != 0) {
                if (rc == 1) {
                    Message.addText(request, Message.ERROR, logger.error("e10"));
                } else {
                    Message.addText(request, Message.ERROR, scm.getLastError());
                }

                return("ssl_list_cert");
            }

        	
            // csrMsg is set to extract, just as view sets it to view, before handing off to
            // ssl_cert_req_output.
            EspSession.setString(request, "csrMsg", "extract");
            return("ssl_cert_req_output");
        } else {
            // An unknown action is traced and simply redisplays the list.
            tracer.write("Unrecognized option: " + st);
            return("ssl_list_cert");
        }

        // This is the shared result handling for make_default and delete, which both return to the
        // list whether they succeed or fail.
        if (rc != 0) {
            if (rc == 1) {
                Message.addText(request, Message.ERROR, logger.error("e10"));
            } else {
                Message.addText(request, Message.ERROR, scm.getLastError());
            }
        }

        return("ssl_list_cert");
    }

    /**
     * Builds one OPTION element per label, using the label as both value and text. The label equal
     * to defLabel also gets " *" and the text EspUtil.getString gives for Default. For example,
     * labels a and b with default b give <OPTION VALUE="a">a</OPTION> and then <OPTION VALUE="b">b
     * *Default </OPTION>. defLabel must be non-null, since compareTo is called on it.
     */
    private String subCertificates(HttpServletRequest request, Vector labels, String defLabel) {
        int i;
        String tableBody = "";

        if (labels == null) {
            return("");
        }

        for (i = 0; i < labels.size(); ++i) {
            tableBody += "<OPTION VALUE=\"" + labels.elementAt(i) + "\">" + labels.elementAt(i);

            if (defLabel.compareTo(labels.elementAt(i).toString()) == 0) {
                tableBody += " *" + EspUtil.getString(request, "Default") + " ";
            }

            tableBody += "</OPTION>\n";
        }
        return tableBody;
    }
}
