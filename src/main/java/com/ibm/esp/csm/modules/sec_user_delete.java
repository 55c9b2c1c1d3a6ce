/*
 * Deletes a user account through a form. generate fills the page template with any userid held in
 * the session key, blanks that key, and shows then clears pending messages. process checks the
 * posted userid and refuses an empty one and webroot. Otherwise it runs the delete-user script,
 * records success or the script's stderr as errors, and redirects back to the form.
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
* Module: sec_user_delete
****************************************************************************/
public class sec_user_delete implements EspModuleInterface, MessageCodes
{
	
	public sec_user_delete()
	{
	}
	public String generate(HttpServletRequest request, HttpServletResponse response)
	{
		
		Trace t = new Trace("sec_user_delete.generate");
		t.write("enter");
		
		String html = EspUtil.getHtml(request, "sec_user_delete");
		String savedUid = EspSession.getString(request, "sec_user_delete_user");
		// Send in the saved uid.
		html = EspUtil.replace(html, "$userid", savedUid);
		EspSession.setString(request, "sec_user_delete_user", "");
		html = EspUtil.replace(html, "$status_message", Message.toHtml(request));
		Message.clear(request);
		t.write("exit");
		return html;
	}
	
	public String process(HttpServletRequest request, HttpServletResponse response)
	{
		Trace t = new Trace("sec_user_delete.process");
		t.write("enter");

		// Add the admin ID only if it is specified
		String adminId       = EspUtil.getAdminId (request);
		// getAdminId must not return null here; an empty id means no --admin argument.
		String adminArgument = adminId.equals("") ? "" : "--admin=" + adminId;

		String SCRIPT  = "deleteLinuxUser.pl";
		Log log = new Log ( Log.FAC_SYSUSER, adminId );

		String userid = EspUtil.getParameter(request, "userid");
		// Null and empty userids are both reported as no_user_supplied, and no script runs.
		if (userid == null || userid.equals(""))
		{
			Message.addText(request, Message.ERROR, log.error("no_user_supplied"));
		}
		else
		{
			// The webroot user must never be deleted.
			if ( userid.equals("webroot") )
			{
				// The check is an exact match and comes before any script call, so nothing is run
				// for this name.
				Message.addText(request, Message.ERROR, log.error("cannot_delete_webroot"));
			} else {
				EspScript script = new EspScript();
				Vector args = new Vector();
				args.addElement(SCRIPT);
				args.addElement("--userid=" + userid);
				if (!adminArgument.equals("")) args.addElement(adminArgument);
				// Exit code 0 means success; any other code adds the script's stderr lines as
				// errors.
				if (script.execute(args) == 0)
					Message.add(request, Message.SUCCESS, "User_Deleted", userid);
				else
					Message.addAllText(request, Message.ERROR, script.getStderr());
			}
		}
		
		t.write("exit");
		// Every path redirects to the delete form, where generate displays the message added
		// above.
		return "redirect:/servlet/eSPConfig?Key=form&form=sec_user_delete";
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
