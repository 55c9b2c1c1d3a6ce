/*
 * Restores the configuration from a backup on local disk. generate lists the saved backups by
 * running backup.pl --list into $name, falls back to a localized No_Backup text on a nonzero exit,
 * and then shows and clears the queued messages. process dispatches on stype. The restore choice
 * runs restore.pl with the admin ID and queues please_reboot on success or the stderr text on
 * failure. The copyfromserver choice only sends the user to the copy-in form, which redirects back
 * here after a successful fetch.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provides generate() and process() methods for the HTML form
 * op_conf_restore.html. 
 */
public class op_conf_restore implements EspModuleInterface,MessageCodes {

    public final static String IBMCopyright = 
    "Licensed Materials - Property of IBM\n" +
    "\n" +
    "5724-A36\n" +
    "\n" +
    "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n" +
    "\n" +
    "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

    public op_conf_restore() {}

    public String generate(HttpServletRequest request,HttpServletResponse response) {
     Trace trace = new Trace("op_conf_restore.generate");
     trace.write("enter");

     String		html = EspUtil.getHtml(request,"op_conf_restore");  
     String	result; 
     EspScript 		script = new EspScript();

     String command = "backup.pl --list";
     // Any nonzero exit replaces the listing with No_Backup, and stdout is trimmed so trailing
     // newlines do not reach the page.
     if(script.execute(command) == 0 ) {
      result = EspUtil.replace(html,"$name",script.getStdout().trim());
     } else {
      result = EspUtil.replace(html,"$name",EspUtil.getString(request,"No_Backup"));
     }
     result  = EspUtil.replace(result, "$status_message", Message.toHtml(request));
     Message.clear(request);

     trace.write("exit");
	    return result;

    }

     public String process(HttpServletRequest request,HttpServletResponse response){
      Trace trace = new Trace("op_conf_restore.process");

      // The admin ID here comes from EspUtil.getAdminId, not from the session UserID that the
      // backup form uses.
      String cmdArgs = "--admin=" + EspUtil.getAdminId(request);

      String	stype;
      int rc;

      stype = request.getParameter("stype");
      // A null stype becomes empty so the string tests cannot throw, and any unrecognized value
      // just redraws this form.
      if(stype == null ) stype = "";
      if (stype.equals("restore")){ // restore this configuration from disk
	    EspScript script = new EspScript();
        rc = script.execute("restore.pl",cmdArgs);
        if (rc == 0) {
	      // Success queues the please_reboot message key instead of the plain success key the
	      // other forms use.
	      Message.add(request,Message.SUCCESS,"please_reboot");
        } else {
	      Message.addAllText(request,Message.ERROR, script.getStderr());
        }
      } else if (stype.equals("copyfromserver")){ // restore this configuration from other server
       trace.write("exit");
	     return "redirect:/servlet/eSPConfig?Key=form&form=op_conf_copy_in";
      }
      trace.write("exit");
	  return "redirect:/servlet/eSPConfig?Key=form&form=op_conf_restore";
   }
}
