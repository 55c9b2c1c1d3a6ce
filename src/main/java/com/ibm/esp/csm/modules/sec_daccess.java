/*
 * Shows and edits the access rules that tcpwrappers.pl keeps for the ftpd or telnetd daemon.
 * generate runs the script with --list and treats each output line as one rule. It splits each
 * rule into allowed entries and exceptions at the EXCEPT token and renders them as side-by-side
 * columns with alternating row colors. process routes the list page's buttons: add, and edit with
 * a selection, redirect to their own forms, keeping the daemon in the d parameter and, for edit,
 * the chosen rule in the session. Delete runs the script with --del itself, and other outcomes
 * return here with messages queued for generate.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class sec_daccess implements EspModuleInterface, MessageCodes
{
	public static final String IBMCopyright = "Licensed Materials - Property of IBM\n\n5724-A36\n\n(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\nUS Government Users Restricted Rights- Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n";
	/**
	 * Row background colors; generate alternates between them for each rule.
	 */
	private static final String white = "#FFFFFF";
	private static final String gray = "#99CCFF";
	
	/**
	 * Generate HTML page using merged data
	 * 
	 */
	public String generate(HttpServletRequest req, HttpServletResponse resp)
	{
		Trace tr = new Trace("sec_daccess.generate");
		tr.write("enter");
		
		// get template strings
		String top_t = EspUtil.getHtml(req, "sec_daccess", "top");
		String ip_row_t = EspUtil.getHtml(req, "sec_daccess", "allow_access_row");
		String ip_entry_t = EspUtil.getHtml(req, "sec_daccess", "allow_access_value");
		String ip_row_bottom_t = EspUtil.getHtml(req, "sec_daccess", "allow_access_row_bottom");
		
		String page = top_t;
		
		// initial row color
		String rowColor = white;
		
		String daemon = req.getParameter("d");
		// Only ftpd and telnetd are accepted; any other or absent d yields an empty page before
		// the script runs.
		if ( (daemon == null) || (! (daemon.equals("ftpd") || daemon.equals("telnetd"))) )
			return "";
		
		EspScript allow_script = new EspScript();
		int errcode_allow = allow_script.execute("tcpwrappers.pl", " --" + daemon + " --list");
		if (errcode_allow != 0)
		{
			// output stderr
			Message.addAllText(req, Message.ERROR, allow_script.getStderr());
		}
		else
		{
			// output stdout
			String result = allow_script.getStdout();
			
			StringTokenizer allowst = new StringTokenizer(result,"\n");
			
			while(allowst.hasMoreTokens())
			{
				String allow = allowst.nextToken();
				
				// Entries are split on spaces and commas, so a line such as host1, host2 EXCEPT
				// host3 gives the tokens host1, host2, EXCEPT and host3.
				StringTokenizer entryst = new StringTokenizer(allow, " ,");
				
				Vector allowv = new Vector();
				Vector exceptv = new Vector();
				
				boolean getexceptions = false;
				// get allows
				while(entryst.hasMoreTokens())
				{
					String entry = EspUtil.trimQuotes(entryst.nextToken());
					// Tokens before the first EXCEPT are allowed entries; the loop stops there and
					// the rest are read as exceptions.
					if (entry.equals("EXCEPT"))
					{
						getexceptions = true;
						break;
					}
					allowv.addElement(entry);
				}
				
				// get exceptions if any
				if (getexceptions)
				{
					while(entryst.hasMoreTokens())
					{
						String entry = EspUtil.trimQuotes(entryst.nextToken());
						exceptv.addElement(entry);
					}
				}
				
				// top part of row template
				String row_top = EspUtil.replace(ip_row_t, "$color", rowColor);
				
				// add radio button and allow string to row
				page += EspUtil.replace(row_top,"$access", allow);
				
				// iterate over allow and exception vectors AT SAME TIME
				// watch out for hanging strings in either vector
				int vlen = Math.max(allowv.size(), exceptv.size());
				
				// Both columns are walked with one index up to the longer list. For host1, host2
				// EXCEPT host3 that is two rows: the first shows host1, EXCEPT and host3, and the
				// second shows host2 with the other cells filled with &nbsp; so no cell is empty.
				for (int i = 0; i < vlen; i++)
				{
					// add allow value if there is one
					String entry = ip_entry_t;
					if (i < allowv.size())
						entry = EspUtil.replace(entry, "$ipentry", (String) allowv.elementAt(i));
					else
						entry = EspUtil.replace(entry, "$ipentry", "&nbsp;");
					
					// add exception notice if there are any
					// note: "EXCEPT" comes between allows and exceptions
					// display "EXCEPT" only on first row of exception list
					if (i == 0 && exceptv.size() > 0)
						entry = EspUtil.replace(entry, "$except", "EXCEPT");
					else
						entry = EspUtil.replace(entry, "$except", "&nbsp;");
					
					// add exception value if there is one
					if (i < exceptv.size())
						entry = EspUtil.replace(entry, "$ipexception", (String) exceptv.elementAt(i));
					else
						entry = EspUtil.replace(entry, "$ipexception", "&nbsp;");
					
					entry = EspUtil.replace(entry, "$color", rowColor);
					page += entry;
				}
				// bottom part of row template
				page += ip_row_bottom_t;
				
				// choose row color for next row
				if (rowColor.equals(white))
				{
					// Colors flip after each whole rule, so all entry rows of one rule share a
					// color.
					rowColor = gray;
				}
				else
				{
					rowColor = white;
				}
			}
		}
		
		page += EspUtil.getHtml(req, "sec_daccess", "bottom");
		// Both placeholders take the daemon name, which reaches here only as ftpd or telnetd.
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
		Trace tr = new Trace("sec_daccess.process");
		tr.write("enter");
		
		Log log = new Log(Log.FAC_SECURITY, EspUtil.getAdminId(req));
		
		// get form data
		String stype = EspUtil.getParameter(req, "stype");
		if (stype == null) stype = "";
		String selection = EspUtil.getParameter(req, "selection");
		
		String daemon = EspUtil.getParameter(req, "daemon");
		
		String admin_name = EspSession.getString(req, "UserID");
		// An empty session UserID adds no --admin option; otherwise the name is appended to each
		// script command.
		admin_name = (admin_name.equals("") ? "" : " --admin=" + admin_name);
		
		if (stype.equals("add"))
		{
			tr.write("exit");
			return "redirect:/servlet/eSPConfig?Key=form&form=sec_daccess_add&d=" + daemon;
		}
		else if (stype.equals("edit"))
		{
			if (! selection.equals(""))
			{
				EspSession.setString(req, "sec_daccess_edit_selection", selection);
				tr.write("exit");
				return "redirect:/servlet/eSPConfig?Key=form&form=sec_daccess_edit&d=" + daemon;
			}
			else
				Message.addText(req, Message.ERROR, log.error("selection_required"));
		}
		else if (stype.equals("delete"))
		{
			// Besides needing a selection, the daemon is checked again because it comes from the
			// form, and a single quote is refused because the selection is wrapped in single
			// quotes in the script argument.
			if (selection.equals(""))
				Message.addText(req, Message.ERROR, log.error("selection_required"));
			else if (! isDaemon(daemon) || selection.indexOf('\'') >= 0)
				Message.addText(req, Message.ERROR, log.error("submit_error"));
			else
			{
				EspScript script = new EspScript();
				// For daemon ftpd, selection host1 and user admin1, the arguments become --ftpd
				// --del='host1' --admin=admin1.
				int errcode = script.execute("tcpwrappers.pl", "--" + daemon + " --del='" + selection + "'" + admin_name);
				if (errcode == 0)
					Message.add(req, Message.SUCCESS, "success");
				else
				{
					// output stderr
					Message.addAllText(req, Message.ERROR, script.getStderr());
				}
			}
		}
		else
			Message.addText(req, Message.ERROR, log.error("submit_error"));
		
		tr.write("exit");
		// Edit without a selection, delete and unknown buttons all come back here with their
		// messages.
		return "redirect:/servlet/eSPConfig?Key=form&form=sec_daccess&d=" + daemon;
	}
	
	private static boolean isDaemon(String daemon)
	{
		return "ftpd".equals(daemon) || "telnetd".equals(daemon);
	}
}
