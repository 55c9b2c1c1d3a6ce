/*
 * Shows a form for receiving a certificate, pasted as text, into a key database, and handles what
 * the user submits. generate fills the template with the session's "bdka" value, the queued
 * messages and a language_country code. process reads SUBACTION; for "submit" it checks CertText,
 * writes it to a fixed upload file, and passes that file with the session's "bdka" and "otherData"
 * values to SSLCertMgr.receiveCertificate. No label is read here. The return code decides which
 * message is queued and whether this form or "ssl_main_form" is shown next.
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
import java.io.FileWriter;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ssl_receive_cert_form implements EspModuleInterface, sslConstants, MessageCodes
{
    public static final String IBMCopyright = "Licensed Materials - Property of IBM\n\n5724-A36\n\n(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\nUS Government Users Restricted Rights- Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n";

    private String password = "<password>";
    private String activeDatabase = "/opt/IBMHTTPServer/keys/key.kdb";

    //----------------------------------------------------------------
    public String generate(HttpServletRequest req, HttpServletResponse res)
    //----------------------------------------------------------------
    {
	String form = EspUtil.getHtml(req, "ssl_receive_cert_form");

	// Pending messages are turned into HTML before being cleared, so text left by the last process
	// call shows on this page exactly once.
	String messages = Message.toHtml(req);
	Message.clear(req);

	form = EspUtil.replace(form, "$kdb", EspSession.getString(req, "bdka"));
	form = EspUtil.replace(form, "$error", messages);
	form = EspUtil.replace(form,"$lang", EspSession.getString(req, "language")+"_"+EspSession.getString(req, "country"));
	return form;
    }

    //----------------------------------------------------------------
    public String process(HttpServletRequest req, HttpServletResponse res)
    //----------------------------------------------------------------
    {
	Log log = new Log(Log.FAC_SECURITY, EspUtil.getAdminId(req));
	Trace trc = new Trace("ssl_receive_cert_form.process");
	int rc = 0;
	String st = EspUtil.getParameter(req, "SUBACTION");
	trc.write("st=:"+st);

	// A null SUBACTION is handled first because the equals calls below would throw on it.
	if ( st == null) {
	    Message.addText(req, Message.ERROR, log.error("No_Action_Selected"));
	    return "ssl_main_form";
	}
	if (st.equals("cancel") )
	    return "ssl_main_form";


	if (st.equals("submit") ) {

	    // get data from request

	    String CertText = EspUtil.getParameter(req, "CertText");
	    trc.write("CertText is:"+CertText);
	    // A null or empty certificate returns to this form with "No_Certificate" and nothing is
	    // written to disk.
	    if (CertText == null || CertText.compareTo("") == 0) {
		Message.addText(req, Message.ERROR, log.error("No_Certificate"));
		return "ssl_receive_cert_form";
	    }


	    // save CertText into upload file

	    String uploadFileName = "/opt/IBMHTTPServer/keys/upload";

	    File uploadFile = new File(uploadFileName);
	    if (uploadFile.exists())
		uploadFile.delete();
	    // The writer is closed right after the write; on IOException the exception text is queued
	    // as the error and this form is shown again, so the certificate manager is not called.
	    try
	    {
		FileWriter out = new FileWriter(uploadFileName);
		out.write(CertText);
		out.close();
	    }
	    catch (IOException e)
	    {
		Message.addText(req, Message.ERROR, e.toString());
		return "ssl_receive_cert_form";
	    }

	    // call API

	    String kdb = EspSession.getString(req,"bdka");
	    String password = EspSession.getString(req,"otherData");

	    SSLCertMgr mgr = new SSLCertMgr(EspUtil.getLocale(req));

	    rc = mgr.receiveCertificate(kdb,password,uploadFileName,true,true);
	    trc.write("MPC:recCert returned:"+rc);
	    // 0 means success and goes to the main form; 1 queues the logged "e10" text and 2 the
	    // manager's last error, both going to the main form; any other nonzero code keeps the user
	    // on this form.
	    if (rc != 0) {
		String errorMessage = mgr.getLastError();
		if (rc == 1) {
		    Message.addText(req, Message.ERROR, log.error("e10"));
		    return "ssl_main_form";
		}
		if (rc == 2) {
		    Message.addText(req, Message.ERROR, errorMessage);
		    return "ssl_main_form";
		}
		else {
		    Message.addText(req, Message.ERROR, log.error("Error_Receiving_Certificate"));
		    return "ssl_receive_cert_form";
		}
	    }
	    else {
		Message.addText(req, Message.SUCCESS, log.error("success"));
		return "ssl_main_form";
	    }
	}
	else {
	    // Any SUBACTION other than "cancel" or "submit" ends here as no action selected.
	    Message.addText(req, Message.ERROR, log.error("No_Action_Selected"));
	    return "ssl_main_form";
	}

    }
}
