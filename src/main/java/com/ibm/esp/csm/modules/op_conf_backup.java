/*
 * Backs up the configuration to local disk and renders a page that lists the saved backups.
 * generate runs backup.pl with --list and puts its trimmed output into the $name slot, or a
 * localized No_Backup text when the script exits nonzero. It then fills $status_message with the
 * queued messages and clears them. process reads the stype parameter, runs backup.pl for a new
 * backup, queues a success or error message and redirects. The next generate call shows those
 * messages.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provides generate() and process() methods for the HTML form
 * op_conf_backup.html. 
 */
public class op_conf_backup implements EspModuleInterface,MessageCodes {

    public final static String IBMCopyright = 
    "Licensed Materials - Property of IBM\n" +
    "\n" +
    "5724-A36\n" +
    "\n" +
    "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n" +
    "\n" +
    "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

   public op_conf_backup() {}

    public String generate(HttpServletRequest request,HttpServletResponse response) {
     Trace trace = new Trace("op_conf_backup.generate");
     trace.write("enter");

     String		html = EspUtil.getHtml(request,"op_conf_backup");
     EspScript 		script = new EspScript();

     String cmdArgs = "--list";
     String	result;
     // A zero exit code is the only success test, so any nonzero code shows the No_Backup text
     // even if the script printed a listing.
     if(script.execute("backup.pl " + cmdArgs) == 0 ) {
      result = EspUtil.replace(html, "$name", script.getStdout().trim());
     } else {
      result = EspUtil.replace(html, "$name", EspUtil.getString(request,"No_Backup"));
     }
     result  = EspUtil.replace(result, "$status_message", Message.toHtml(request));
     // The queue is cleared after rendering so a message does not appear again on the next page
     // load.
     Message.clear(request);
     trace.write("exit");
	    return result;

    }

    public String process(HttpServletRequest request,HttpServletResponse response){
     Trace trace = new Trace("op_conf_backup.process");
     trace.write("enter");

     // cmdArgs begins with the session's UserID, and an empty session value still yields a bare
     // --admin= flag.
     String	cmdArgs = "--admin="+EspSession.getString(request, "UserID");
    
     String stype;
     int rc;

     stype = request.getParameter("stype");
     // A missing stype becomes empty so the equals calls below cannot throw, and an empty or
     // unknown value falls through to the plain redirect back to this form.
     if(stype == null ) stype = "";
     if(stype.equals("newbackup")) { // back up this config to Disk
      cmdArgs += " > /tmp/backup_create.out"; 
      EspScript script = new EspScript();
      rc = script.execute("backup.pl",cmdArgs);
      if (rc == 0) {
       Message.add(request,Message.SUCCESS,"success");
      } else {
           // All of the script's stderr text is queued as the error, and generate shows it after
           // the redirect.
           Message.addAllText(request,Message.ERROR, script.getStderr());
      }
     } else if (stype.equals("copytoserver")){ // copy this config to other server
      trace.write("exit");
   	    // copytoserver does no work here; it only sends the browser to the copy-out form.
   	    return "redirect:/servlet/eSPConfig?Key=form&form=op_conf_copy_out";
     }
     trace.write("exit");
	   return "redirect:/servlet/eSPConfig?Key=form&form=op_conf_backup";

    }
}
