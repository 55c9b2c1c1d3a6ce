/*
 * Handles the delete-administrator form. generate fills the page with the user id left in the
 * session under selected_user. process takes the posted userid, refuses an empty id or the
 * signed-in administrator's own id, and otherwise calls ProvAdmin.deletePrvAdmin and queues a
 * status message. Every path of process redirects back to this same form, so generate shows the
 * queued message on the next request and then clears it.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class sec_admin_del implements EspModuleInterface, MessageCodes
{
	public static final String IBMCopyright = "Licensed Materials - Property of IBM\n\n5724-A36\n\n(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\nUS Government Users Restricted Rights- Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n";
	private String uid = null;
	private boolean selfSelect = false;
	
	/**
	 * Generate the HTML page by merging user data
	 * 
	 */
	public String generate(HttpServletRequest req, HttpServletResponse resp)
	{
		Trace tr = new Trace("sec_admin_del.generate");
		tr.write("enter");
		
		String html = "", uid = "";
		
		// The selection is read and then blanked at once, so it fills the form only on this one
		// rendering.
		uid = EspSession.getString(req,"selected_user");
		EspSession.setString(req,"selected_user","");
		
		html = EspUtil.getHtml(req, "sec_admin_del");
		html = EspUtil.replace(html,"$userid",uid);
		// Messages queued by process are merged here and cleared below so they are not shown
		// twice.
		html = EspUtil.replace(html,"$status_message",Message.toHtml(req));
		
		Message.clear(req);
		tr.write("exit");
		
		return html;
	}
	
	/**
	 * Process the HTML form data
	 * 
	 */
	public String process(HttpServletRequest req, HttpServletResponse resp)
	{
		Log log = new Log(Log.FAC_SYSADMIN, EspUtil.getAdminId(req));
		Trace tr = new Trace("sec_admin_del.process");
		tr.write("enter");
		
		String rc = "";
		int r = 0;
		
		String uid = "";
		
		// get form data
		uid = req.getParameter("userid");
		if (uid != null)
			uid = uid.trim();
		
		if ((uid == null) || (uid.equals("")))
		{
			Message.addText(req, Message.ERROR, log.error("e018"));
			
			rc = "redirect:/servlet/eSPConfig?Key=form&form=sec_admin_del";
		}
		else
		{
			ProvAdmin myAdmin = new ProvAdmin();
			
			// Check to see if admin is trying to delete own entry.
			String myID = EspSession.getString(req, "UserID");
			// Comparing with the session UserID stops an administrator from deleting the account
			// they are signed in with; that case only gets message e60.
			if (!uid.equals(myID))
			{
				if (myID != null)
					myAdmin.admin = myID;
				// delete admin
				if ((r = myAdmin.deletePrvAdmin(uid)) == -1)
				{
					// A result of -1 reports e41 with the id, any other nonzero result reports
					// e44, and 0 reports s5 with the group id.
					Message.addText(req, Message.ERROR, log.error("e41",uid));
				}
				else if (r != 0)
				{
					Message.addText(req, Message.ERROR, log.error("e44"));
				}
				else if (r == 0)
				{
					Message.addText(req, Message.SUCCESS, log.error("s5", myAdmin.prvGrpId));
				}
			}
			else
			{
				Message.addText(req, Message.ERROR, log.error("e60"));
			}
			
			// return to page sec_admin_del 
			// show status message
			rc = "redirect:/servlet/eSPConfig?Key=form&form=sec_admin_del";
		}
		return rc;
	}
}
