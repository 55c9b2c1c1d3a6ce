/*
 * Renders the form for creating a self-signed certificate and handles its submission. generate
 * fills the form's $kdb, $error and $lang placeholders from session values and pending messages.
 * process reads SUBACTION: cancel returns to ssl_main_form, and missing required fields return
 * this form's own name. On a full submit it asks SSLCertMgr to create the certificate in the key
 * database stored in the session under bdka, using the password stored under otherData. It then
 * records a success or error message and returns ssl_main_form. Both session entries are set by
 * ssl_main_form's handleCED before this form is reached.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.ssl.SSLCertMgr;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.io.File;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ssl_create_sscert_form implements EspModuleInterface, sslConstants, MessageCodes {

    public static final String IBMCopyright =
        "Licensed Materials - Property of IBM\n\n" +
        "5724-A36\n\n" +
        "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
        "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

    public String generate(HttpServletRequest request, HttpServletResponse response) {
        String ret;

        ret = EspUtil.getHtml(request, "ssl_create_sscert_form");

		// Pending messages are rendered before they are cleared, so errors added by process show
		// once on this page and not again on a later one.
		String error = Message.toHtml(request);
        Message.clear(request);

        // The nested replaces apply $kdb, then $error, then $lang. $lang joins the session
        // language and country with an underscore, so en and US give en_US.
        return EspUtil.replace(
        		EspUtil.replace(
        				EspUtil.replace(ret, "$kdb", EspSession.getString(request, "bdka")),
									"$error", error),
								"$lang", EspSession.getString(request, "language") + "_" + EspSession.getString(request, "country"));
    }

    public String process(HttpServletRequest request, HttpServletResponse response) {
        String st;

        Log logger = new Log(Log.FAC_SECURITY, EspUtil.getAdminId(request));
        Trace tracer = new Trace("ssl_create_sscert_form.process");

        // A missing SUBACTION returns null rather than a form name.
        st = request.getParameter("SUBACTION");
        if (st == null) {
            tracer.write("submitText is null");
            return(null);
        }
        tracer.write("st is:" + st);

        if (st.equals("cancel")) {
            return "ssl_main_form";
        } else if (st.equals("submit")) {
            String kl = EspUtil.getParameter(request, "KeyLabel");
            String keySize = EspUtil.getParameter(request, "KEYSIZE");
            String commonName = EspUtil.getParameter(request, "CommonName");
            String on = EspUtil.getParameter(request, "Organization");
            String ou = EspUtil.getParameter(request, "OrgUnit");
            String lc = EspUtil.getParameter(request, "Locality");
            String sp = EspUtil.getParameter(request, "StateProv");
            String zc = EspUtil.getParameter(request, "ZipCode");
            String cy = EspUtil.getParameter(request, "Country");
            String vp = EspUtil.getParameter(request, "ValidPeriod");

            // KeyLabel, KEYSIZE, CommonName, Organization, Country and ValidPeriod are required,
            // while OrgUnit, Locality, StateProv and ZipCode may be empty. compareTo is called on
            // each value, so EspUtil.getParameter must return a non-null string for absent fields.
            if (kl.compareTo("") == 0 ||
                keySize.compareTo("") == 0 ||
                commonName.compareTo("") == 0 ||
                on.compareTo("") == 0 ||
                cy.compareTo("") == 0 ||
                vp.compareTo("") == 0) {

                Message.addText(request, Message.ERROR, logger.error("Option_Missing", ""));
                return "ssl_create_sscert_form";
            }

            // Each non-empty optional field is appended as a flag with a quoted value. For
            // example, OrgUnit Sales and ZipCode 12345 give -ou "Sales" -zp "12345".
            String dnOptions  = "";

            if (ou.compareTo("") != 0) {
                dnOptions += " -ou \"" + ou + "\"";
            }

            if (lc.compareTo("") != 0) {
                dnOptions += " -lo \"" + lc + "\"";
            }

            if (sp.compareTo("") != 0) {
                dnOptions += " -st \"" + sp + "\"";
            }

            if (zc.compareTo("") != 0) {
                dnOptions += " -zp \"" + zc + "\"";
            }

            String kdbFile  = EspSession.getString(request, "bdka");
            String kdbPassword = EspSession.getString(request, "otherData");
            // The output file is a fixed path, and it is deleted once creation succeeds.
            String outFile = "/opt/IBMHTTPServer/keys/sscert.arm";
            String certType = "X509V3";
            Locale locale = EspUtil.getLocale(request);
            tracer.write("using locale " + locale.getDisplayName());
            SSLCertMgr scm = new SSLCertMgr(locale);
            // The optional fields are passed as they came in, empty strings included, after the
            // required ones.
            int rc = scm.createSelfSignedCertificate(kdbFile, kdbPassword, outFile,
                					kl, certType, keySize, commonName, on, cy, vp, ou, lc, sp, zc,
                					true);

            // Return code 1 adds only the e10 message and returns. Codes 2 and 4 add the manager's
            // last error text followed by the generic Unable_To_Create_Certificate message. Any
            // other nonzero code adds just the generic message.
            if (rc != 0) {
            	String err = null;

            	err = scm.getLastError();

                tracer.write("rc=" + rc + ", scm.getLastError=" + err);

                if (rc == 1) {
                    Message.addText(request, Message.ERROR, logger.error("e10"));
                    return("ssl_main_form");
                } else if (rc == 2) {
                    Message.addText(request, Message.ERROR, err);
                } else if (rc == 4) {
                    Message.addText(request, Message.ERROR, err);
                }

                Message.addText(request, Message.ERROR, logger.error("Unable_To_Create_Certificate"));
                return "ssl_main_form";
            } else {
                Message.addText(request, Message.SUCCESS, EspUtil.getString(request, "success"));
            }

            // This is reached only when rc is 0, since every failure path above has already
            // returned.
            File f = new File(outFile);

            if (f.exists()) {
                f.delete();
            }

            return "ssl_main_form";
         } else {
             // Any other SUBACTION is traced and sends the user back to the main form.
             tracer.write("undefined_request" + st);
             return "ssl_main_form";
         }
    }
}
