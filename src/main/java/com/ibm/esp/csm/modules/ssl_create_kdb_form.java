/*
 * Creates a new key database file under pathToKeys. generate renders the form with any queued
 * errors and the language code. process trims the inputs and checks, in order, the name format, a
 * non-empty password, matching confirmation and that the file does not already exist. Only then
 * does it call SSLCertMgr.createKeyDB. Each failure returns to the same form with a message;
 * success returns to the main form.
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

public class ssl_create_kdb_form implements EspModuleInterface, sslConstants, MessageCodes {
	
 	public static final String IBMCopyright =
"Licensed Materials - Property of IBM\n\n"+
"5724-A36\n\n"+
"(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\n"+
"US Government Users Restricted Rights- Use, duplication or disclosure\n"+
"restricted by GSA ADP Schedule Contract with IBM Corp.\n";
 
 public String generate(HttpServletRequest request, HttpServletResponse response) 
 {
	 String theForm = EspUtil.getHtml(request, "ssl_create_kdb_form");
	 String error = Message.toHtml(request);
	 Message.clear(request);
	 theForm = EspUtil.replace(theForm, "$error", error);
	 
	 String tlang = EspSession.getString(request, "language");
	 String country = EspSession.getString(request, "country");
	 String lang = tlang+"_"+country;

	 //Note: lang is ex. en_US es_ES etc
	 theForm = EspUtil.replace(theForm, "$lang", lang);
	 return theForm;
 }
 
 /**
  * A missing SUBACTION returns "not_implemented" and an unknown one returns "unsupported_function"
  * instead of a form name.
  */
 public String process(HttpServletRequest request, HttpServletResponse response) 
 {
	 Log log = new Log(Log.FAC_SECURITY, EspUtil.getAdminId(request));
	 Trace trace = new Trace("ssl_create_kbd_form.process");
	 String st = request.getParameter("SUBACTION");
	 if(st==null)
	 {
		 trace.write("submitText is null");
		 return "not_implemented";
	 }
	 else if (st.equals("cancel"))
	 {
		 trace.write("cancelled");
		 return mainform;
	 }
	 else if (st.equals("submit"))
	 {
		 trace.write("submit pressed");
		 String KDBfname = EspUtil.getParameter(request, "KeyDBFileName");
		 String pwd1 = EspUtil.getParameter(request, "pwd1");
		 String pwd2 = EspUtil.getParameter(request, "pwd2");
		 
		 // Trimming happens before validation, so "pwd " and "pwd" count as matching and
		 // surrounding spaces never reach the file name.
		 KDBfname = KDBfname.trim();
		 pwd1 = pwd1.trim();
		 pwd2 = pwd2.trim();
		 //Do the error checking
		 if(!validKDBName( KDBfname )) //If not valid format
		 {
			 Message.addText(request, Message.ERROR, log.error("Invalid_Database_Name"));
			 return createkdbform;
		 }
		 if(pwd1.compareTo("")==0) //No password given
		 {
			 Message.addText(request, Message.ERROR, log.error("e03"));
			 return createkdbform;
		 }
		 if(pwd1.compareTo(pwd2)!=0) //my password was incorrectly confirmed
		 {
			 Message.addText(request, Message.ERROR, log.error("e02"));
			 return createkdbform;
		 }
		 // For example, the name "web1" maps to pathToKeys + "web1.kdb"; an existing file is never
		 // overwritten.
		 File tstfil = new File(pathToKeys+KDBfname+kdbEnding);
		 if(tstfil.exists()) //If file already in use
		 {
			 Message.addText(request, Message.ERROR, log.error("Database_Already_Exists", pathToKeys+KDBfname+kdbEnding));
			 return createkdbform;
		 }
		 
		 //Do the request
		 String createdk = pathToKeys+KDBfname+kdbEnding;
		 int rc = 0;
		 Locale lc = EspUtil.getLocale(request);
		 SSLCertMgr scm = new SSLCertMgr(lc);
		 rc = scm.createKeyDB(createdk, pwd1, 0L);
		 if(rc!=0) //If error attempting to make the file
		 {
			 String elabel = scm.getLastError();
			 // The manager's last error text is shown to the user as the error message.
			 Message.addText(request, Message.ERROR, elabel);
			 return createkdbform;   	
		 }

		 //Successfully created
		 return mainform;
	 } 
	 else
	 {
		 return "unsupported_function";
	 }
 }
 
 /**
  * Accepts only non-empty names whose characters, after lowercasing, are all a–z or 0–9. For
  * example, "Web1" passes, while "my-keys" fails at the '-'.
  */
 private static boolean validKDBName(String kdbname)
 {
	 if (kdbname==null) return false;
	 if(kdbname.compareTo("")==0) return false;
	 char[] acceptedChar = {'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z','0','1','2','3','4','5','6','7','8','9'  };
	 boolean[] t = new boolean[kdbname.length()];
	 kdbname = kdbname.toLowerCase();
	 for(int i = 0; i<kdbname.length(); i++) //For every character of kdbname
	 {
		for(int j =0; j<acceptedChar.length; j++) //Check against every accepted character
		{
			if(kdbname.charAt(i)==acceptedChar[j])
			{
				t[i] = true;
				break;
			}
		}
	 }
	 //Now check the boolean/"true" array for any missing values(false)
	 for(int i = 0; i<t.length; i++)
	 {
		if(!t[i]) return false;
	 }
	 return true;
 }
}
