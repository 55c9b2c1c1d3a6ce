/*
 * Disables a user account through a form. generate fills the page template with any userid held in
 * the session key, blanks that key, and shows then clears pending messages. process validates the
 * posted userid, runs the delete-user script with --disable, records a success or error message
 * and redirects back to that form, so the message appears on the next generate.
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

/*****************************************************************************
 * Module: sec_user_deactivate
 ****************************************************************************/
public class sec_user_deactivate implements EspModuleInterface, MessageCodes
{
    
    public sec_user_deactivate()
    {
    }
    public String generate(HttpServletRequest request, HttpServletResponse response)
    {
	
	Trace t = new Trace("sec_user_deactivate.generate");
	t.write("enter");
	
	String html = EspUtil.getHtml(request, "sec_user_deactivate");
	String savedUid = EspSession.getString(request, "sec_user_deactivate_user");
	// Send in the saved uid.
	html = EspUtil.replace(html, "$userid", savedUid);
	EspSession.setString(request, "sec_user_deactivate_user", "");
	html = EspUtil.replace(html, "$status_message", Message.toHtml(request));
	Message.clear(request);
	t.write("exit");
	return html;
    }
    
    public String process(HttpServletRequest request, HttpServletResponse response)
    {
	Trace t = new Trace("sec_user_deactivate.process");
	t.write("enter");

	// Add the admin ID only if it is specified
	String adminId       = EspUtil.getAdminId (request);
	// getAdminId must not return null here. An empty id leaves adminArgument empty, so no --admin
	// is passed.
	String adminArgument = adminId.equals("") ? "" : "--admin=" + adminId;

	String SCRIPT  = "deleteLinuxUser.pl";
	Log log = new Log ( Log.FAC_SYSUSER, adminId );

	String userid = EspUtil.getParameter(request, "userid");
	// A missing or empty userid only adds an error; no script runs.
	if (userid == null || userid.equals(""))
	{
	    Message.addText(request, Message.ERROR, log.error("submit_error"));
	}
	else
	{
	    EspScript script = new EspScript();
	    Vector args = new Vector();
	    args.addElement(SCRIPT);
	    args.addElement("--userid=" + userid);
	    // The delete module runs the same script; --disable is the only argument that differs.
	    args.addElement("--disable");
	    if (!adminArgument.equals("")) args.addElement(adminArgument);
	    // Exit code 0 adds the User_Disabled success message; any other code adds the script's
	    // stderr as errors.
	    if (script.execute(args) == 0)
		Message.add(request, Message.SUCCESS, "User_Disabled", userid);
	    else
		Message.addAllText(request, Message.ERROR, script.getStderr());
	}

	t.write("exit");
	// Every path redirects to the deactivate form, where generate displays the message added
	// above.
	return "redirect:/servlet/eSPConfig?Key=form&form=sec_user_deactivate";
    }
    
    private String uid = null;

    public static final String IBMCopyright =
	"Licensed Materials - Property of IBM\n" +
	"\n" +
	"5724-A36\n" +
	"\n" +
	"(C) Copyright IBM Corporation 2000. All Rights Reserved.\n" +
	"\n" +
	"US Government Users Restricted Rights- Use, duplication or disclosure\n" +
	"restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    
}
