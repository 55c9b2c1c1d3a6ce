/*
 * Lists the provisioning administrators and dispatches the list page's add, edit and delete
 * buttons. generate fetches the names through ProvAdmin.getPrvAdminList and repeats the row
 * template once per name between the top and bottom parts. process reads stype and clears
 * selected_user. It then either redirects to the add or edit form, passing the chosen userid in
 * the session for edit, or deletes the chosen administrator itself and returns to this list.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class sec_admin_list implements EspModuleInterface, MessageCodes
{
	public static final String IBMCopyright = "Licensed Materials - Property of IBM\n\n5724-A36\n\n(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\nUS Government Users Restricted Rights- Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n";
	private String uid = null;
	private boolean selfSelect = false;
	private String adminList = null;
	private String[] selected = null;
	private ProvAdmin prvAdm;
	
	/**
	 * Generate the HTML page by merging user data
	 * 
	 */
	public String generate(HttpServletRequest req, HttpServletResponse resp)
	{
		int r;
		String html = "",htmlrow = "";
		String admin = "";
		Enumeration admins;
		Log log = new Log(Log.FAC_SYSADMIN, EspUtil.getAdminId(req));
		Trace tr = new Trace("sec_admin_list.generate");
		tr.write("enter");
		
		html = EspUtil.getHtml(req, "sec_admin_list", "top");
		htmlrow = EspUtil.getHtml(req, "sec_admin_list", "row");
		prvAdm=new ProvAdmin();
		// A nonzero result becomes a message key by prefixing e, so r = 3 looks up e3; the page is
		// still built from whatever prvAdmList holds.
		if((r=prvAdm.getPrvAdminList())!=0)
		{
			Message.addText(req, Message.ERROR, log.error("e" + r));
		}

		admins=prvAdm.prvAdmList.elements();

		while (admins.hasMoreElements()) 
		{
			admin=(String)admins.nextElement();
			// Each name replaces $admin in a fresh copy of the row template, so three
			// administrators give three rows.
			html += EspUtil.replace(htmlrow,"$admin",admin);
		}
		
		html += EspUtil.getHtml(req, "sec_admin_list", "bottom");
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
		String r = "";
		String uid = "";
		
		Trace tr = new Trace("sec_admin_list.process");
		tr.write("enter");
		
		Log log = new Log(Log.FAC_SYSADMIN, EspUtil.getAdminId(req));
		
		try
		{
			String stype = EspUtil.getParameter(req, "stype");
			
			uid = "";
			// The selection is reset before dispatch so a stale id from an earlier request does
			// not reach the add form or a later edit.
			EspSession.setString(req, "selected_user", uid);
			
			uid = EspUtil.getParameter(req, "userid");
			
			if (stype.equals("add"))
			{
				r = "redirect:/servlet/eSPConfig?Key=form&form=sec_admin_add";
			}
			else if (stype.equals("edit"))
			{
				if (uid != null)
				{
					EspSession.setString(req, "selected_user", uid);
				}
				else
				{
					EspSession.setString(req, "selected_user", "");
				}
				r = "redirect:/servlet/eSPConfig?Key=form&form=sec_admin_edit";
			}
			else if (stype.equals("delete"))
			{
				int errorCode=0;
				if ((uid != null) && (! uid.equals("")))
				{
					tr.write("deleting administrator " + uid);
					// Deleting the signed-in administrator's own entry is refused with
					// unable_to_delete_oneself.
					String myID = EspSession.getString(req, "UserID");

					// Check to see if admin is trying to delete own entry.
					if (myID.equals(uid)==false){
						ProvAdmin myAdmin = new ProvAdmin();
						if (myID != null)
							myAdmin.admin = myID;
						errorCode = myAdmin.deletePrvAdmin(uid);
						// A result other than 0 or -1 reports admin_not_deleted, and 0 reports
						// admin_deleted.
						if ((errorCode != 0) && (errorCode != -1))
						{
							Message.addText(req, Message.ERROR, log.error("admin_not_deleted"));
						}
						else if (errorCode == 0)
						{
							Message.addText(req, Message.ERROR, log.error("admin_deleted"));
						}
					}
					else
					{
						Message.addText(req, Message.ERROR, log.error("unable_to_delete_oneself"));
					}
				}
				else
				{
					tr.write("no userid to delete");
					Message.addText(req, Message.ERROR, log.error("selection_required"));
				}
				r = "redirect:/servlet/eSPConfig?Key=form&form=sec_admin_list";
			}
			else
			{
				Message.addText(req, Message.ERROR, log.error("submit_error"));
				r = "redirect:/servlet/eSPConfig?Key=form&form=sec_admin_list";
			}
		}
		catch (Exception e)
		{
			// Any exception in the dispatch is shown as its message text, and the list page is
			// shown again.
			Message.addText(req, Message.ERROR, e.getMessage());
			r = "redirect:/servlet/eSPConfig?Key=form&form=sec_admin_list";
		}
		tr.write("exit");
		return r;
	}
}
