/*
 * Builds a page from the status_load_submit template: the top fragment, a now, history or list
 * fragment chosen by filename, then the bottom fragment. $key becomes status_load and $command an
 * HTML-escaped query string from the command and optional adapter parameters.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class status_load_submit implements EspModuleInterface {

	public static final String IBMCopyright =
	"Licensed Materials - Property of IBM\n\n" +
	"5724-A36\n\n" +
	"(C) Copyright IBM Corporation 2000. " +
	"All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights- Use, duplication or disclosure\n" + 
	"restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	public String generate(HttpServletRequest request, HttpServletResponse response) {

		String command = request.getParameter("command");
		String filename = request.getParameter("filename");
		String adapter = request.getParameter("adapter");
		
		String buf = EspUtil.getHtml(request, "status_load_submit", "top");
		
		// A null or empty filename selects the list fragment.
		if(filename != null && !filename.equals("")) {
			if(filename.equals("now")) {
				buf = buf + EspUtil.getHtml(request, "status_load_submit", "now");
			}
			else {
				buf = buf + EspUtil.getHtml(request, "status_load_submit", "history");
			} 
		}
		else {
			buf = buf + EspUtil.getHtml(request, "status_load_submit", "list");
		}
		buf = EspUtil.replace(buf, "$key", "status_load");
		// A missing command parameter yields "command=null"; adapter is appended only when
		// present, for example "command=x&adapter=y".
		String cmds = "command=" + command;
		if (adapter != null)
			cmds += "&adapter=" + adapter;

		buf = EspUtil.replace(buf, "$command", Message.escapeHtml(cmds));
		buf += EspUtil.getHtml(request, "status_load_submit","bottom");

		return buf;
	}

	/**
	 * Returns an empty string; all page content comes from generate.
	 */
	public String process(HttpServletRequest request, 
HttpServletResponse response) {
		return "";
	}
}
