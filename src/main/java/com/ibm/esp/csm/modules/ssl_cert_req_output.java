/*
 * Shows the outcome of a certificate request, view or extract once and then discards it. generate
 * reads the mode from the csrMsg session value and uses it as the template section name. It fills
 * $CSR from the request file or the certificate fields from the session Properties, then deletes
 * the file and both session entries, so a reload renders an empty string. process maps the
 * "finished" submit to the next form.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.io.File;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ssl_cert_req_output implements EspModuleInterface, sslConstants, MessageCodes {
	
 	public static final String IBMCopyright =
"Licensed Materials - Property of IBM\n\n"+
"5724-A36\n\n"+
"(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\n"+
"US Government Users Restricted Rights- Use, duplication or disclosure\n"+
"restricted by GSA ADP Schedule Contract with IBM Corp.\n";
 
 /**
  * Requires that an earlier step has set csrMsg; without it, or with an unknown mode, an empty
  * string is returned and nothing is deleted.
  */
 public String generate(HttpServletRequest request, HttpServletResponse response) 
 {
	 Trace trace = new Trace("ssl_cert_req_output.generate");
	 String cmsg = EspSession.getString(request, csrMsg);
	 if(cmsg==null)
	 {
		 trace.write("No csrMsg! text is null");
		 return "";
	 }
	 String theform = EspUtil.getHtml(request, "ssl_cert_req_output", cmsg);
	 theform += EspUtil.getHtml(request, "ssl_cert_req_output", "bottom");
	 if(cmsg.equals("csr"))
	 {
		 String CSR = EspUtil.getFile(csrFile);
		 theform = EspUtil.replace(theform, "$CSR", CSR);
	 }
	 else if (cmsg.equals("view")) //If in view mode
	 {
		 Properties p = (Properties)EspSession.getObj(request, certProperties);
		 if(p==null) p = new Properties();
		 // Each name becomes the placeholder "$" + name, and a property missing from the
		 // Properties object is rendered as an empty string.
		 String[] replstr={"label","size","version","serial","issuedto","issuedby","validon","notvalidafter","fingerprint","signingalgorithm"}; 
		 String tval;
		 for(int i = 0; i<replstr.length; i++)
		 {
			 tval = p.getProperty(replstr[i]);
			 if(tval==null) tval = "";
			 theform = EspUtil.replace(theform, ("$"+replstr[i]), tval);
		 }
	 }
	 else if (cmsg.equals("extract"))
	 {
		 String CSR = EspUtil.getFile(csrFile);
		 theform = EspUtil.replace(theform, "$CSR", CSR);		 
	 }
	 else
	 {
		 trace.write("Unknown csrMsg="+cmsg);
		 return "";
	 }
	 String error = Message.toHtml(request);
	 Message.clear(request);
	 theform = EspUtil.replace(theform, "$error", error);
	 
	 // Produces a value such as "en_US"; string concatenation turns a missing session value into
	 // the text "null".
	 String lang = EspSession.getString(request, "language")+"_"+EspSession.getString(request, "country");
	 theform = EspUtil.replace(theform, "$lang", lang);		 
	 
	 //Delete CSR file
	 File d = new File(csrFile);
	 // The request file is deleted in every mode, including view, where it was not read.
	 d.delete();

	 //Delete SessionObjects
	 EspSession.removeObj(request, csrMsg);
	 EspSession.removeObj(request, certProperties);
	 
	 return theform;
 }
 
 public String process(HttpServletRequest request, HttpServletResponse response) 
 {
	 // Returns listcert when SUBACTION is "finished" and VIEW is neither empty nor "csr"; for
	 // example, VIEW "view" leads to the list. Any other SUBACTION returns mainform, and a missing
	 // one returns null.
	 String st = EspUtil.getParameter(request, "SUBACTION");
	 if(st==null)
	 {
		 Trace trace = new Trace("ssl_cert_req_output.process");
		 trace.write("submitText is null");
		 return null;
	 }
	 else 
	 {
		            if(st.equals("finished"))
		            {	
			            String view = EspUtil.getParameter(request, "VIEW");
			            if(view!=null && view.compareTo("csr")!=0 && view.compareTo("")!=0) return listcert;
			            return mainform;
		            }
		            else return mainform;
	 } 
 }
}
