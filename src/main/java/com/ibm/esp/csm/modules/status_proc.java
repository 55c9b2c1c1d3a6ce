/*
 * Renders the process status page from template fragments and output of Perl scripts run through
 * EspScript. Without a filename it runs directory.pl and appends one history row per output line.
 * With a filename it runs formatPs.pl and puts that script's whole output into $status_out, with
 * no line parsing. The value "now" runs grabber.pl first, and the status_msg session key shows
 * stderr on failure before being cleared.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class status_proc implements EspModuleInterface {
		
	public static final String IBMCopyright =
	"Licensed Materials - Property of IBM\n\n" +
	"5724-A36\n\n" +
	"(C) Copyright IBM Corporation 2000. " +
	"All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights- Use, duplication or disclosure\n" + 
	"restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	public String generate(HttpServletRequest request, HttpServletResponse response) {
		String scriptToExecute = "grabber.pl";
		EspScript script = new EspScript();
		String filename = request.getParameter("filename");
		String buf = EspUtil.getHtml(request, "status_proc", "top");

		// grabber.pl runs only for "now", ahead of formatPs.pl, and its exit status is ignored.
		if(filename != null && filename.equals("now")) {
			script.execute(scriptToExecute);
		}

		int status;
		if(filename == null) {
			buf = EspUtil.replace(buf, "$help", "status_historylist_help");
			buf = EspUtil.replace(buf, "$fnbutton", "");
			status = script.execute("directory.pl", "-t Process~Status -s status_proc -c 10");
		}
		else {
			status = script.execute(new String[] {"formatPs.pl", "-f", filename});
			if(status == 0) {
				buf = buf + EspUtil.getHtml(request, 
"status_proc", "status_out");
					buf = EspUtil.replace(buf, "$fnbutton", Message.escapeHtml(filename));
			}
			if(filename.equals("now")) {
				buf = EspUtil.replace(buf, "$help", "status_systemprocess_help");
			}
			else {
				buf = EspUtil.replace(buf, "$help", "status_systemprocess_history_help");
			}
		}
		// status_msg is cleared before use and after rendering, so an error is shown for one page
		// only.
		EspSession.setString(request, "status_msg", "");	
		if(status == 0) {
			if(filename == null) {
				// Each line appends a history fragment with $name set to the trimmed line and
				// $filename set to that line with spaces turned to dots, so "a b" becomes "a.b".
				StringTokenizer st = new StringTokenizer(script.getStdout(), "\n");
				while(st.hasMoreTokens()) {
					String tmp = st.nextToken();
					buf = buf + EspUtil.getHtml(request, 
					"status_proc", "history");
					String time = tmp.trim();
					buf = EspUtil.replace(buf, "$name", time);
					String name = time.replace(' ', '.');
					buf = (EspUtil.replace(buf, "$filename", name));
				}
			}
			else {
				// The output is inserted unchanged as one block, so formatPs.pl controls the
				// layout, and no timestamp is extracted.
				buf = EspUtil.replace(buf, "$status_out", script.getStdout());
			}
			buf = buf + EspUtil.getHtml(request, "status_proc", "bottom");
		}
		else {
			// On failure the output area is blanked, the bottom fragment is skipped and stderr
			// becomes the page message.
			buf = EspUtil.replace(buf, "$status_out", "");
			EspSession.setString(request, "status_msg", script.getStderr());
		}
		buf = EspUtil.replace(buf, "$status_msg", Message.escapeHtml(EspSession.getString(request, "status_msg")));
		EspSession.setString(request, "status_msg", "");

		return buf;
	}

	/**
	 * Returns an empty string; all page content comes from generate.
	 */
	public String process(HttpServletRequest request, HttpServletResponse 
response){
		return "";
	} 
}
