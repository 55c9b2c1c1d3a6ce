/*
 * Sends this machine's configuration backup to a remote server. process requires filename and host
 * and runs copyBackupData.pl with --out, the user, password, host, remote directory, remote
 * filename and the session UserID. On a zero exit code it redirects to the backup form with a
 * success message. Otherwise it saves the server, path, filename and userid entries in the session
 * and redirects back here. generate puts those entries, HTML-escaped, into the page and clears
 * them, and it renders the queued messages into $status_message before clearing them too.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provides generate() and process() methods for the HTML form
 * op_conf_copy_out.html. 
 */
public class op_conf_copy_out implements EspModuleInterface,MessageCodes  {

    public final static String IBMCopyright = 
    "Licensed Materials - Property of IBM\n" +
    "\n" +
    "5724-A36\n" +
    "\n" +
    "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n" +
    "\n" +
    "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

    public op_conf_copy_out() {}

    public String generate(HttpServletRequest request,HttpServletResponse response) {
     Trace trace = new Trace("op_conf_copy_out.generate");
     trace.write("enter");
     
     String		html = EspUtil.getHtml(request,"op_conf_copy_out");   
     String     result;

     result = EspUtil.replace(html, "$server", Message.escapeHtml(EspSession.getString(request, "op_conf_server")));
     result = EspUtil.replace(result, "$path", Message.escapeHtml(EspSession.getString(request, "op_conf_path")));
     result = EspUtil.replace(result, "$filename", Message.escapeHtml(EspSession.getString(request, "op_conf_filename")));
     result = EspUtil.replace(result, "$userid", Message.escapeHtml(EspSession.getString(request, "op_conf_userid")));
		 // The session copies are one-shot: they are cleared right after they fill the page, so
		 // only the render that follows a failed submit shows them.
		 EspSession.setString(request,"op_conf_server","");
		 EspSession.setString(request,"op_conf_path","");
		 EspSession.setString(request,"op_conf_filename","");
		 EspSession.setString(request,"op_conf_userid","");

     result  = EspUtil.replace(result, "$status_message", Message.toHtml(request));
     Message.clear(request);

     trace.write("exit");
	    return result;
    }

    public String process(HttpServletRequest request,HttpServletResponse response){
     Trace trace = new Trace("op_conf_copy_out.process");
     trace.write("enter");

	   Log log = new Log(Log.FAC_BACKCFG,EspUtil.getAdminId(request));
     int rc = 0;
     String cmdArgs = " --admin="+EspUtil.getAdminId(request);
    
     String filename,host,userid,passwd,dir;

     filename = request.getParameter("filename");
     host = request.getParameter("host");
     userid = request.getParameter("userid");
	   passwd = request.getParameter("passwd");
     dir = request.getParameter("dir");
     // Only emptiness is checked, and filename takes precedence over host when both are missing.
     if(filename == null || filename.equals("")) {
      Message.addText(request,Message.ERROR,log.error("Filename_Required")); 
     } else if(host == null || host.equals("")) {	   
      Message.addText(request,Message.ERROR,log.error("Hostname_Required")); 
     } else {
        // Each Vector element is one argument to the script, and a null parameter is concatenated
        // as the text null.
        Vector    vec = new Vector();
        vec.addElement("copyBackupData.pl");
        vec.addElement("--out");
        vec.addElement("--userid="+userid);
        vec.addElement("--password="+passwd);
        vec.addElement("--hostname="+host);
        vec.addElement("--remote-directory="+dir);
        vec.addElement("--remote-filename="+filename);
        vec.addElement("--admin="+EspSession.getString(request, "UserID"));
        EspScript script = new EspScript();
        rc = script.execute(vec);
        if (rc == 0) {
         Message.add(request,Message.SUCCESS,"success");
         trace.write("exit");
  	     // Success returns to the backup page, the form whose copytoserver choice leads here.
  	     return "redirect:/servlet/eSPConfig?Key=form&form=op_conf_backup";
        } else {
         // Unlike the copy-in form, the error here joins stdout and stderr, so the script's normal
         // output appears before its error text.
         Message.addAllText(request,Message.ERROR, script.getStdout()+script.getStderr());
        }
     }
		 // The password is the one field not kept, so the user must enter it again after an error.
		 EspSession.setString(request,"op_conf_server",host); 
		 EspSession.setString(request,"op_conf_path",dir);
		 EspSession.setString(request,"op_conf_filename",filename);
		 EspSession.setString(request,"op_conf_userid",userid);

     trace.write("exit");
	    return "redirect:/servlet/eSPConfig?Key=form&form=op_conf_copy_out";
    }
}
