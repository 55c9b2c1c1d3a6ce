/*
 * Handles the change-password form for a provisioning administrator. process first runs
 * getFormData, which fills the uid, pwd and vpwd fields from the request. Those fields carry state
 * between the two calls, so getFormData must run before ProvAdmin is built from them. On invalid
 * input or an unknown administrator, process puts the id back into selected_user and redirects to
 * this form; otherwise it tries the password change and redirects to the admin list.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class sec_admin_edit implements EspModuleInterface, MessageCodes
{
	public static final String IBMCopyright = "Licensed Materials - Property of IBM\n\n5724-A36\n\n(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\nUS Government Users Restricted Rights- Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n";
	private String uid = "";
	private String pwd = "";
	private String vpwd = "";
	
	/**
	 * Generate the HTML page by merging user data
	 * 
	 */
	public String generate(HttpServletRequest req, HttpServletResponse resp)
	{
		String html = "";
		ProvAdmin myAdmin = new ProvAdmin();
		
		html = EspUtil.getHtml(req, "sec_admin_edit");
		uid = EspSession.getString(req, "selected_user");
		EspSession.setString(req, "selected_user", "");
		html = EspUtil.replace(html, "$userid", uid);
		
		// Any session status_msg text is appended to the template before $status_message is
		// replaced, so a placeholder inside that text is filled as well.
		html = EspUtil.replace(html + EspSession
				.getString(req, "status_msg"), "$status_message",
				Message.toHtml(req));
		
		Message.clear(req);
		
		return html;
	}
	
	/**
	 * Get the form data
	 * 
	 */
	public int getFormData(HttpServletRequest req)
	{
		// Returns 0 when valid and 4 otherwise; every check runs, so one submit reports all
		// missing fields at once.
		int valid = 0;
		Log log = new Log(Log.FAC_SYSADMIN, EspUtil.getAdminId(req));
		
		// get form data
		uid = EspUtil.getParameter(req, "userid");
		pwd = EspUtil.getParameter(req, "password");
		vpwd = EspUtil.getParameter(req, "vpassword");
		
		if (uid.equals(""))
		{
			Message.addText(req, Message.ERROR, log.error("Userid_Required"));
			valid = 4;
		}
		if (pwd.equals(""))
		{
			Message.addText(req, Message.ERROR, log.error("Password_Required"));
			valid = 4;
		}
		if (vpwd.equals(""))
		{
			Message.addText(req, Message.ERROR, log.error("verify_password_not_supplied"));
			valid = 4;
		}
		// The mismatch test runs only when both passwords are present, so an empty field yields
		// just its own required message.
		if ( (!pwd.equals("")) && (!vpwd.equals(""))&&(!pwd.equals(vpwd)))
		{
			Message.addText(req, Message.ERROR, log.error("passwords_do_not_match"));
			valid = 4;
		}
		
		return valid;
	}
	
	/**
	 * Process the HTML form data
	 * 
	 */
	public String process(HttpServletRequest req, HttpServletResponse resp)
	{
		Log log = new Log(Log.FAC_SYSADMIN, EspUtil.getAdminId(req));
		String rc = "";
		
		// get form data
		int r = getFormData(req);
		if (r != 0)
		{
			EspSession.setString(req, "selected_user", uid);
			rc = "redirect:/servlet/eSPConfig?Key=form&form=sec_admin_edit";
			return rc;
		}
		
		ProvAdmin myAdmin = new ProvAdmin(uid, pwd);
		
		// An id that is not a provisioning administrator is rejected before any password change is
		// tried.
		if (! myAdmin.isPrvAdmin(uid))
		{
			Message.addText(req, Message.ERROR, log.error("e41"));
			EspSession.setString(req, "selected_user", uid);
			rc = "redirect:/servlet/eSPConfig?Key=form&form=sec_admin_edit";
			return rc;
		}
		
		// record the acting administrator
		String myID = EspSession.getString(req, "UserID");
		if (myID != null)
			myAdmin.admin = myID;
		
		if (myAdmin.changePrvPassword() == 0)
			Message.add(req, Message.SUCCESS, "success");
		else
			Message.addText(req, Message.ERROR, (new Log(Log.FAC_SYSADMIN, EspUtil.getAdminId(req))).error("Error_Changing_Password"));
		
		// return to sec_admin_list form
		rc = "redirect:/servlet/eSPConfig?Key=form&form=sec_admin_list";
		
		return rc;
	}
}
