/*
 * Renders the kernel status page by filling HTML template fragments with the output of Perl
 * scripts run through EspScript. With no filename parameter it runs directory.pl and appends one
 * history row per output line. With a filename it runs formatKernel.pl on that file and spreads
 * its lines over the timestamp, interrupt, paging and swapping placeholders. The value "now" also
 * runs grabber.pl first. The session key status_msg carries the script's stderr into the page on
 * failure and is cleared afterwards.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class status_kernel implements EspModuleInterface {
		
	public static final String IBMCopyright =
	"Licensed Materials - Property of IBM\n\n" +
	"5724-A36\n\n" +
	"(C) Copyright IBM Corporation 2000. " +
	"All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights- Use, duplication or disclosure\n" + 
	"restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	public String generate(HttpServletRequest request, HttpServletResponse response) {
		String scriptToExecute = "grabber.pl";
		String time = null;
		int index = 0;
		int linenum = 0;
		EspScript script = new EspScript();
		String filename = request.getParameter("filename");
		String buf = EspUtil.getHtml(request, "status_kernel", "top");

		// grabber.pl runs only for "now", before formatKernel.pl reads the file, and its exit
		// status is not used; only the later script's status decides the page.
		if(filename != null && filename.equals("now")) {
			script.execute(scriptToExecute);
		}

		int status;
		if(filename == null) {
			buf = EspUtil.replace(buf, "$help", "status_historylist_help");
			buf = EspUtil.replace(buf, "$fnbutton", "");
			status = script.execute("directory.pl", "-t Kernel/Interrupts -s status_kernel -c 5");
		}
		else {
			status = script.execute(new String[] {"formatKernel.pl", "-f", filename});
			// The status_out fragment and the escaped filename button are added only if formatting
			// succeeded, while the help key below is chosen either way.
			if(status == 0) {
				buf = buf + EspUtil.getHtml(request, "status_kernel", "status_out");
				buf = EspUtil.replace(buf, "$fnbutton", Message.escapeHtml(filename));
			}
			if(filename.equals("now")) {
				buf = EspUtil.replace(buf, "$help", "status_interrupts_help");
			}
			else {
				buf = EspUtil.replace(buf, "$help", "status_interrupts_history_help");
			}
		}
		// status_msg is reset before use and again after rendering, so stderr from a failed run is
		// shown once and does not carry into later pages.
		EspSession.setString(request, "status_msg", "");	
		if(status == 0) {
			StringTokenizer st = new StringTokenizer(script.getStdout(), "\n");
			int i = 0;
			while(st.hasMoreTokens()) {
				String tmp = st.nextToken();
				++i;
				if(filename != null) {
					if(i == 1) {
						buf = EspUtil.replace(buf, "$timestamp", tmp);
					}
					else {
						StringTokenizer lst = new StringTokenizer(tmp, " ");
						if(lst.hasMoreTokens()) {
							String f = lst.nextToken();
							if(f.equals("intr")) {
								// The index starts at -1, so for the line "intr a b c" the
								// placeholders $intr[-1], $intr[0] and $intr[1] receive a, b and
								// c.
								index = -1;
								while(lst.hasMoreTokens()) {
									String val = lst.nextToken();
									buf = EspUtil.replace(buf, "$intr[" + index + "]", val);
									++index;
								}
							}
							else if(f.equals("page")) {
								// Only the first two values are used: for "page 10 20 30", $pagein
								// gets 10, $pageout gets 20, and 30 is dropped.
								int j = 0;
								while(lst.hasMoreTokens()) {
									String val = lst.nextToken();
									if(j == 0) {
										buf = EspUtil.replace(buf, "$pagein", val);
									}
									else if(j == 1) {
										buf = EspUtil.replace(buf, "$pageout", val);
									}
									++j;
								}
							}
							else if(f.equals("swap")) {
								// Same two-value rule as the page line, filling $swapin and
								// $swapout.
								int j = 0;
								while(lst.hasMoreTokens()) {
									String val = lst.nextToken();
									if(j == 0) {
										buf = EspUtil.replace(buf, "$swapin", val);
									}
									else if(j == 1) {
										buf = EspUtil.replace(buf, "$swapout", val);
									}
									++j;
								}
							}
						}
					}
				}
				else {
					// In list mode each output line appends a fresh history fragment and fills its
					// $name with the trimmed line and its $filename with spaces turned to dots, so
					// "a b" becomes "a.b", before the next line appends another.
					buf = buf + EspUtil.getHtml(request, "status_kernel", "history");
					time = tmp.trim();
					buf = EspUtil.replace(buf, "$name", time);
					String name = time.replace(' ', '.');
					buf = EspUtil.replace(buf, "$filename", name);
				}
			}
			buf = buf + EspUtil.getHtml(request, "status_kernel", "bottom");
		}
		else {
			// On failure the output area is blanked, the bottom fragment is not appended, and the
			// script's stderr becomes the page message.
			buf = EspUtil.replace(buf, "$status_out", "");
			EspSession.setString(request, "status_msg", script.getStderr());
		}
		buf = EspUtil.replace(buf, "$status_msg", Message.escapeHtml(EspSession.getString(request, "status_msg")));
		EspSession.setString(request, "status_msg", "");

		return buf;
	}

	/**
	 * Does nothing and returns an empty string; all page content comes from generate.
	 */
	public String process(HttpServletRequest request, HttpServletResponse 
response){
		return "";
	} 
}
