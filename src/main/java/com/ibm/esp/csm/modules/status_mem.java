package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class status_mem implements EspModuleInterface {
		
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
		String buf = EspUtil.getHtml(request, "status_mem", "top");

		// grabber.pl runs only for "now", ahead of formatFree.pl, and its exit status is ignored.
		if(filename != null && filename.equals("now")) {
			script.execute(scriptToExecute);
		}

		int status;
		if(filename == null) {
			buf = EspUtil.replace(buf, "$help", "status_historylist_help");
			buf = EspUtil.replace(buf, "$fnbutton", "");
			status = script.execute("directory.pl", "-t Free~Memory -s status_mem -c 7");
		}
		else {
			status = script.execute(new String[] {"formatFree.pl", "-f", filename});
			if(status == 0) {
				buf = buf + EspUtil.getHtml(request, 
"status_mem", "status_out");
					buf = EspUtil.replace(buf, "$fnbutton", Message.escapeHtml(filename));
			}
			if(filename.equals("now")) {
				buf = EspUtil.replace(buf, "$help", "status_memoryusage_help");
			}
			else {
				buf = EspUtil.replace(buf, "$help", "status_memoryusage_history_help");
			}
		}
		// status_msg is cleared before use and after rendering, so an error appears on one page
		// only.
		EspSession.setString(request, "status_msg", "");	
		if(status == 0) {
			StringTokenizer st = new StringTokenizer(script.getStdout(), "\n");
			int i = 0;
			int k = 0;
			while(st.hasMoreTokens()) {
				String tmp = st.nextToken();
				++i;
				if(filename != null) {
					if(i == 1) {
						buf = EspUtil.replace(buf, "$timestamp", tmp);
					}
					else if(i > 4) {
						StringTokenizer lst = new StringTokenizer(tmp, " :\r\n\t\f");
						// Lines with fewer than two tokens are ignored, and tokens after the
						// second are dropped.
						if(lst.countTokens() >= 2) {
							String attr = lst.nextToken();
							String val = lst.nextToken();
							buf = EspUtil.replace(buf, "$" + attr, val);
						}
					}

				}
				else {
					// In list mode each line appends a history fragment with $name set to the
					// trimmed line and $filename set to that line with spaces turned to dots.
					buf = buf + EspUtil.getHtml(request, 
					"status_mem", "history");
					String time = tmp.trim();
					buf = EspUtil.replace(buf, "$name", time);
					String name = time.replace(' ', '.');
					buf = (EspUtil.replace(buf, "$filename", name));
				}
			}
			buf = buf + EspUtil.getHtml(request, "status_mem", "bottom");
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
