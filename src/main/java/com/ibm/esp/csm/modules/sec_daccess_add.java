/*
 * Handles the form that adds one access rule through tcpwrappers.pl for ftpd or telnetd. process
 * builds the rule from the posted iplist and optional exceptlist and runs the script with --add.
 * On success it returns to the sec_daccess list; on failure it saves both lists in the session and
 * redirects back to this form. generate then refills the fields from those session values and
 * blanks them, so a rejected entry can be corrected without retyping.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class sec_daccess_add implements EspModuleInterface, MessageCodes
{
	public static final String IBMCopyright = "Licensed Materials - Property of IBM\n\n5724-A36\n\n(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\nUS Government Users Restricted Rights- Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n";

	/**
	 * Generate HTML page using merged data
	 * 
	 */
	public String generate(HttpServletRequest req, HttpServletResponse resp)
	{
		Trace tr = new Trace("sec_daccess_add.generate");
		tr.write("enter");
		
		String daemon = req.getParameter("d");
		// The daemon comes from the URL and is passed through Message.escapeHtml before being
		// placed in the page.
		if (daemon != null) daemon = Message.escapeHtml(daemon);
		
		String page = EspUtil.getHtml(req, "sec_daccess_add");
		
		String iplist = EspSession.getString(req, "sec_daccess_add_iplist");
		page = EspUtil.replace(page, "$iplist", Message.escapeHtml(iplist));
		String exceptlist = EspSession.getString(req, "sec_daccess_add_exceptlist");
		page = EspUtil.replace(page, "$exceptlist", Message.escapeHtml(exceptlist));
		// Blanking the saved lists after use means they refill the form only once, right after a
		// failed add.
		EspSession.setString(req, "sec_daccess_add_iplist", "");
		EspSession.setString(req, "sec_daccess_add_exceptlist", "");
		
		page = EspUtil.replace(page, "$daccess", daemon);
		page = EspUtil.replace(page, "$daemon", daemon);
		
		page = EspUtil.replace(page, "$status_message", Message.toHtml(req));
		
		Message.clear(req);
		tr.write("exit");
		
		return page;
	}
	
	/**
	 * Process the HTML form data
	 * 
	 */
	public String process(HttpServletRequest req, HttpServletResponse resp)
	{
		Trace tr = new Trace("sec_daccess_add.process");
		tr.write("enter");
		
		Log log = new Log(Log.FAC_SECURITY, EspUtil.getAdminId(req));
		
		// get form data
		String stype = req.getParameter("stype");
		if (stype == null) stype = "";
		
		String daemon = req.getParameter("daemon");
		
		String admin_name = EspSession.getString(req, "UserID");
		admin_name = (admin_name.equals("") ? "" : " --admin=" + admin_name);
		
		if (stype.equals("add"))
		{
			String iplist = req.getParameter("iplist");
			iplist = ((iplist == null) ? "" : iplist.trim());
			iplist = EspUtil.trimQuotes(iplist);
			
			String exceptlist = req.getParameter("exceptlist");
			exceptlist = ((exceptlist == null) ? "" : exceptlist.trim());
			exceptlist = EspUtil.trimQuotes(exceptlist);
			
			// An empty iplist is refused first. Then the daemon must be ftpd or telnetd, and
			// neither list may hold a single quote, because the rule is passed inside single
			// quotes.
			if (iplist.equals(""))
				Message.addText(req, Message.ERROR, log.error("access_list_required"));
			else if (! isDaemon(daemon) || iplist.indexOf('\'') >= 0 || exceptlist.indexOf('\'') >= 0)
				Message.addText(req, Message.ERROR, log.error("submit_error"));
			else
			{
				EspScript script = new EspScript();
				// For iplist host1, exceptlist host2 and user admin1 on ftpd, the arguments are
				// --ftpd --add='host1 EXCEPT host2' --admin=admin1; an empty exceptlist leaves out
				// the EXCEPT part.
				int errcode = script.execute("tcpwrappers.pl", "--" + daemon + " --add='" + iplist + (exceptlist.equals("") ? "" : " EXCEPT " + exceptlist) + "'" + admin_name);
				if (errcode == 0)
				{
					Message.add(req, Message.SUCCESS, "success");
					tr.write("exit");
					return "redirect:/servlet/eSPConfig?Key=form&form=sec_daccess&d=" + daemon;
				}
				else
				{
					// output stderr
					Message.addAllText(req, Message.ERROR, script.getStderr());
				}
			}
			
			// This runs after a validation error or a failed script; the trimmed lists are kept so
			// generate can show them again.
			EspSession.setString(req, "sec_daccess_add_iplist", iplist);
			EspSession.setString(req, "sec_daccess_add_exceptlist", exceptlist);
		}
		else if (stype.equals("cancel"))
		{
			tr.write("exit");
			return "redirect:/servlet/eSPConfig?Key=form&form=sec_daccess&d=" + daemon;
		}
		else
			Message.addText(req, Message.ERROR, log.error("submit_error"));
		
		tr.write("exit");
		// Unknown buttons and failed adds come back to this form with their messages.
		return "redirect:/servlet/eSPConfig?Key=form&form=sec_daccess_add&d=" + daemon;
	}
	
	private static boolean isDaemon(String daemon)
	{
		return "ftpd".equals(daemon) || "telnetd".equals(daemon);
	}
}
