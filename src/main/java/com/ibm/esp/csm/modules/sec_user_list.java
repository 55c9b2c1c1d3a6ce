/*
 * Renders the list of system users and carries out the list's actions. getUserList runs
 * listLinuxUsers.pl and splits its output into entries, each a colon-separated line of name, uid
 * and home directory. generate wraps one "row" template per entry between the "top" and "bottom"
 * sections. process dispatches on the "stype" parameter: add and edit redirect to other forms,
 * while activate, deactivate and delete run a script only after isListedUser finds the id in a
 * fresh listing. Result and error messages are queued through Message and shown and cleared by the
 * next generate.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class sec_user_list implements EspModuleInterface, MessageCodes 

 {
	public static final String IBMCopyright = "Licensed Materials - Property of IBM\n\n5724-A36\n\n(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\nUS Government Users Restricted Rights- Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n";

	public sec_user_list() 
	{
	}

	/**
	 * Builds the page by filling the row template once per entry. For example, the entry
	 * "jdoe[x]:501:/home/jdoe" gives $userid "jdoe", $name "jdoe[x]", $uid "501" and $hdir
	 * "/home/jdoe".
	 */
	public String generate(HttpServletRequest request, HttpServletResponse response) 
	{
		Trace trace = new Trace("sec_user_list.generate");
		trace.write("enter");
		
		String userList = EspUtil.getHtml(request, "sec_user_list", "top");
		String userRow = EspUtil.getHtml(request, "sec_user_list", "row");
		
		Enumeration users = getUserList(request);
		// A null enumeration means the script failed; the page then has only the top and bottom
		// sections plus the error text.
		while (users != null && users.hasMoreElements())
		{
			// Each entry starts from an unfilled copy of the template, so the placeholders are
			// replaced separately for each user.
			String row = userRow;
			String userId = "";
			String fullName = "";
			String userLine = (String) users.nextElement();
			StringTokenizer st = new StringTokenizer(userLine, ":");
			// first field is the name; the user id is taken from it, cut at '[' or ']'
			if (st.hasMoreElements())
			{
				fullName = st.nextToken();
				StringTokenizer st2 = new StringTokenizer(fullName,"[]");
				// The id is the first run of characters that are not brackets; a name field made
				// only of brackets has no such run and makes nextToken throw.
				userId=st2.nextToken();
				row = EspUtil.replace(row, "$userid", userId);
				row = EspUtil.replace(row, "$name", fullName);
			}
			
			// do the other cols
			String uid = "";
			// Missing fields become empty strings so the placeholders are still replaced. An entry
			// made only of colons has no tokens at all and leaves $userid and $name unfilled.
			uid = st.hasMoreElements() ? st.nextToken() : "";
			row = EspUtil.replace(row, "$uid", uid);
			String homedir = "";
			homedir = st.hasMoreElements() ? st.nextToken() : "";
			row = EspUtil.replace(row, "$hdir", homedir);
			userList += row;
		}
		
		userList += EspUtil.getHtml(request, "sec_user_list", "bottom");

		// Messages are rendered into the page and then cleared so each one is shown only once.
		userList = EspUtil.replace(userList, "$status_message", Message.toHtml(request));
		Message.clear(request);
		
		trace.write("exit");
		return userList;
	}
	
	/**
	 * On a nonzero exit code, each line of the script's stderr is queued as an error and null is
	 * returned. Otherwise the default StringTokenizer delimiters split stdout on any whitespace,
	 * so each whitespace-free word is one entry.
	 */
	public Enumeration getUserList(HttpServletRequest request)
	{
		Trace trace = new Trace("sec_user_list.getUserList");
		trace.write("enter");

		String listScriptName = "listLinuxUsers.pl";

		EspScript script = new EspScript();
		int rc = script.execute(listScriptName);
		
		if (rc != 0)
		{
			Message.addAllText(request, Message.ERROR, script.getStderr());
			trace.write("exit");
			return null;
		}
		
		trace.write("exit");
		return new StringTokenizer(script.getStdout());
	}

	/**
	 * Reruns the listing script on each call and compares the bracket-trimmed first field of each
	 * entry with userid exactly, including case. Returns false when the script fails.
	 */
	private boolean isListedUser(HttpServletRequest request, String userid)
	{
		Enumeration users = getUserList(request);
		while (users != null && users.hasMoreElements())
		{
			StringTokenizer st = new StringTokenizer((String) users.nextElement(), ":");
			if (st.hasMoreTokens())
			{
				StringTokenizer st2 = new StringTokenizer(st.nextToken(), "[]");
				if (st2.hasMoreTokens() && st2.nextToken().equals(userid))
					return true;
			}
		}
		return false;
	}

	public String process(HttpServletRequest request, HttpServletResponse response) 
	{
		Trace trace = new Trace("sec_user_list.process");
		trace.write("enter");

		// Every script call below appends adminArg, so the scripts get "--admin=<id>" only when an
		// admin id is known.
		String adminArg = "";
		String adminId = EspUtil.getAdminId(request);
		if (!(adminId.equals("")))
			adminArg = " --admin=" + adminId;

		Log log = new Log(Log.FAC_SYSUSER, adminId);

		int rc = 0;

		String action = EspUtil.getParameter(request, "stype");
		String userid = EspUtil.getParameter(request, "userid");

		if (action.equals("add"))
		{
			trace.write("exit");
			return "redirect:/servlet/eSPConfig?Key=form&form=sec_user_add";
		}
		else if (action.equals("edit"))
		{
			if (userid.equals(""))
				Message.addText(request, Message.ERROR, log.error("no_selection"));
			else
			{
				// The edit form reads these two session values to learn that it was opened from
				// this list and which user to load.
				EspSession.setString(request, "sec_user_edit_listmode", "true");
				EspSession.setString(request, "sec_user_edit_userid", userid);				
				trace.write("exit");
				return "redirect:/servlet/eSPConfig?Key=form&form=sec_user_edit";
			}
		}
		else if (action.equals("activate"))
		{
			// An empty id and an id absent from the current listing both get the same no_selection
			// error.
			if (userid.equals(""))
				Message.addText(request, Message.ERROR, log.error("no_selection"));
			else if (!isListedUser(request, userid))
				Message.addText(request, Message.ERROR, log.error("no_selection"));
			else
			{
				EspScript script = new EspScript();
				rc = script.execute("activateLinuxUser.pl", "--userid="+userid + adminArg);
				if (rc == 0)
					Message.add(request, Message.SUCCESS, "User_Activated", userid);
				else
				{
					Message.addAllText(request, Message.ERROR, script.getStderr());
				}
			}
		}
		else if (action.equals("deactivate") || action.equals("delete"))
		{
			// The webroot check comes before the listing check and applies only to delete, so
			// webroot can still be deactivated.
			if (userid.equals(""))
				Message.addText(request, Message.ERROR, log.error("no_selection"));
			else if (userid.equals("webroot") && action.equals("delete"))
				Message.addText(request, Message.ERROR, log.error("cannot_delete_webroot"));
			else if (!isListedUser(request, userid))
				Message.addText(request, Message.ERROR, log.error("no_selection"));
			else
			{
				EspScript script = new EspScript();
				// For example, deactivating "jdoe" as admin "root" passes "--userid=jdoe --disable
				// --admin=root"; delete omits "--disable".
				rc = script.execute("deleteLinuxUser.pl", "--userid=" + userid + (action.equals("deactivate") ? " --disable" : "") + adminArg);
				if (rc == 0)
					if (action.equals("deactivate"))
						Message.add(request, Message.SUCCESS, "User_Disabled", userid);
					else
						Message.add(request, Message.SUCCESS, "User_Deleted", userid);
				else
				{ 
					Message.addAllText(request, Message.ERROR, script.getStderr());
				}
			}
		}

		trace.write("exit");
		// Every action other than add and a successful edit selection, including an unknown stype,
		// redirects back to this list so its messages are displayed.
		return "redirect:/servlet/eSPConfig?Key=form&form=sec_user_list";
	}
}
