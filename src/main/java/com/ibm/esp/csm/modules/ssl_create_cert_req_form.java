/*
 * Collects the fields of a certificate request for the key database in use. generate shows that
 * database's path, any queued errors and the language code. process checks the required fields and
 * calls SSLCertMgr.createCertificateRequest with the key database path and password stored in the
 * session, writing the result to csrFile. On success it sets csrMsg to "csr" and returns
 * csroutput, so ssl_cert_req_output displays the new request.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.ssl.SSLCertMgr;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ssl_create_cert_req_form implements EspModuleInterface, sslConstants, MessageCodes 
{
 	public static final String IBMCopyright =
"Licensed Materials - Property of IBM\n\n"+
"5724-A36\n\n"+
"(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\n"+
"US Government Users Restricted Rights- Use, duplication or disclosure\n"+
"restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	public String generate(HttpServletRequest request, HttpServletResponse response) 
	{
		Trace trace = new Trace("ssl_create_cert_req_form.generate");
		trace.write("generate cert_req called");
		String theform = EspUtil.getHtml(request, "ssl_create_cert_req_form");
		String kdb = EspSession.getString(request,activeKDB);
		theform = EspUtil.replace(theform, "$kdb", kdb);
		
		String error = Message.toHtml(request);
		Message.clear(request);
		theform = EspUtil.replace(theform, "$error", error);

		String tlang = EspSession.getString(request, "language");
		String country = EspSession.getString(request, "country");
		String lang = tlang+"_"+country;
		//Note: lang is ex. en_US es_ES etc
		theform = EspUtil.replace(theform, "$lang", lang);
		
		return theform;
	}

	/**
	 * The return value names the next form; null comes back when no SUBACTION was posted.
	 */
	public String process(HttpServletRequest request, HttpServletResponse response) 
	{
		Log log = new Log(Log.FAC_SECURITY, EspUtil.getAdminId(request));
		Trace trace = new Trace("ssl_create_cert_req_form.process");
		String st = EspUtil.getParameter(request, "SUBACTION");
		if(st==null)
		{
			trace.write("submitText is null");
			return null;
		}
		else trace.write("st is:"+st);
		if (st.equals("cancel"))
		{
			trace.write("Cancel pressed");
			return mainform;
		}
        else if(st.equals("submit"))
        {
        	String KeyLabel = EspUtil.getParameter(request, "KeyLabel");
        	String V = EspUtil.getParameter(request, "VERSION");
        	String sz = EspUtil.getParameter(request, "KEYSIZE");
        	String CNAME = EspUtil.getParameter(request, "CommonName");
        	String Org = EspUtil.getParameter(request, "Organization");
        	String OU = EspUtil.getParameter(request, "OrgUnit");
        	String City = EspUtil.getParameter(request, "Locality");
        	String State = EspUtil.getParameter(request, "StateProv");
        	String Zip = EspUtil.getParameter(request, "ZipCode");
        	String Country = EspUtil.getParameter(request, "Country");
 
        	// Label, version, key size, common name, organization and country are required; if any
        	// is empty, the same form is shown again with an error.
        	if(KeyLabel.compareTo("")==0||V.compareTo("")==0||sz.compareTo("")==0 || CNAME.compareTo("")==0||Org.compareTo("") == 0||Country.compareTo("")==0)
        	{
        		Message.addText(request, Message.ERROR, log.error("Option_Missing", ""));
        		return createcertreq;
        	}
        	
        	String misc = "";
        	if(OU.compareTo("")!=0) misc = misc+" -ou "+OU;
        	if(City.compareTo("")!=0) misc = misc+" -lo"+City;
        	if(State.compareTo("")!=0) misc = misc+" -st "+State;
        	if(Zip.compareTo("")!=0) misc = misc+" -zp "+Zip;
        		
        	//Do the action!
        	
        	String ActiveKDB = EspSession.getString(request, activeKDB);
        	String ActivePWD = EspSession.getString(request, activePWD);
        	boolean ascii = true;
        	Locale lc = EspUtil.getLocale(request);
        	int rc = 0;
        	SSLCertMgr scm = new SSLCertMgr(lc);
        	rc = scm.createCertificateRequest(ActiveKDB, ActivePWD, csrFile, KeyLabel, V, sz, CNAME, Org, Country, OU, City, State, Zip, ascii);
        	if(rc!=0)
        	{
        		String elabel = scm.getLastError();
        		trace.write("scm.getLastError="+elabel);
        		// Exit code 1 gives only the e10 error. Codes 2 and 4 add the manager's own error
        		// text before the generic message, and any other nonzero code gives only the
        		// generic message. Every failure returns to the main form.
        		if(rc == 1)
        		{
                	Message.addText(request, Message.ERROR, log.error("e10"));
            		return "ssl_main_form";
        		}
        		else if(rc == 2 || rc==4 ) Message.addText(request, Message.ERROR, elabel);
                Message.addText(request, Message.ERROR, log.error("Unable_To_Create_Certificate"));
                return mainform;     		
        	}
     	        	
       		Message.addText(request, Message.SUCCESS, EspUtil.getString(request, "success"));
       		// Setting the mode to "csr" makes ssl_cert_req_output show the contents of csrFile.
       		EspSession.setString(request, csrMsg, "csr");
       		return csroutput;
      	}
      	else 
      	{
      		trace.write("Undefined Action");
      		return mainform; 
      	}
	} 
}
