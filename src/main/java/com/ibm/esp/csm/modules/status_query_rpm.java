/*
 * Builds the installed-package page: generate fills an HTML template with the output of
 * queryRPM.pl or, when the script fails, with its error text as a message, and process only
 * redirects back to this module's key.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.Trace;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * status_query_rpm.java - Check which RPMs are installed
 */


public class status_query_rpm
    implements EspModuleInterface {

    //get display html code and format for display 
    public String generate(HttpServletRequest req,HttpServletResponse resp){

	Trace tc = new Trace("status_query_rpm.generate");
	tc.write("enter");

	String retval = EspUtil.getHtml(req, "status_query_rpm");
	EspScript es = new EspScript();
	// Any nonzero result, including EspScript's 1001 and 1002 codes for a failed run or unreadable
	// exit status, takes the error branch.
	if (es.execute("queryRPM.pl") == 0) {
		 retval = EspUtil.replace(retval, "$rpmlist", es.getStdout());
	}
	else {
	    Message.addAllText (req,Message.ERROR,es.getStderr());
		retval = EspUtil.replace(retval, "$rpmlist", "");
	}
    retval = EspUtil.replace(retval, "$status_msg",Message.toHtml(req));
    // Messages are cleared only after they have been rendered into $status_msg.
    Message.clear (req);

	tc.write("exit");
	return retval;
    }

    public String process(HttpServletRequest req,HttpServletResponse resp) {
	return "redirect:/servlet/eSPConfig?Key=status_query_rpm";
    }
}
