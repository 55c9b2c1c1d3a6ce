/*
 * Builds the disk space page. With no filename parameter it lists stored disk snapshots via
 * directory.pl, adding one "history" section per output line. With a filename it formats that
 * snapshot via formatDiskSpace.pl: the first line fills $timestamp, the second line is skipped,
 * and each later line adds a "row" section whose $disk[n] fields are filled. When filename is
 * "now", grabber.pl runs first. On failure, the script's stderr, or "e3" for a rejected filename,
 * is passed through the session's "status_msg" into $status_msg, which is then cleared.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class status_disk implements EspModuleInterface {
    public static final String IBMCopyright = "Licensed Materials - Property of IBM\n\n5724-A36\n\n(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\nUS Government Users Restricted Rights- Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n";

    //--------------------------------------------------------------------------
    public String generate(HttpServletRequest req, HttpServletResponse res)
    //--------------------------------------------------------------------------
    {
	String command = "grabber.pl";

        EspScript script = new EspScript();

	String filename = req.getParameter("filename");
	String status = EspUtil.getHtml(req, "status_disk", "top");

	// grabber.pl runs only for the exact value "now", before formatDiskSpace.pl is called with it.
	if (filename != null)
		if(filename.equals("now")) {
			script.execute(command);
        	}

	int stat;
	
        if(filename == null) {
            	status = EspUtil.replace(status, "$help", "status_historylist_help");
            	status = EspUtil.replace(status, "$fnbutton", "");
		// List mode uses fixed arguments only, so no request value reaches this command line.
		stat = script.execute("directory.pl", "-t Disk~Space -s status_disk");
        } else {
		// A filename that fails isPlainArgument, e.g. "a;b", gives stat -1 and no script runs.
		stat = isPlainArgument(filename) ? script.execute("formatDiskSpace.pl", "-f "+filename) : -1;
            	// The status_out section is added only on success, but the help key is set either
            	// way.
            	if(stat==0) {
            		status += EspUtil.getHtml(req, "status_disk", "status_out");
            		status = EspUtil.replace(status, "$fnbutton", filename);
		    }
    	    	if(filename.equals("now")) {
                    	status = EspUtil.replace(status, "$help", "status_diskusage_help");
		    } else {
                    	status = EspUtil.replace(status, "$help", "status_diskusage_history_help");
		    }
        }

    	EspSession.setString(req, "status_msg", "");

        // On failure both $status_out and $timestamp are blanked. With no filename, or a filename
        // that passed the check, the script's stderr is shown; otherwise the localized "e3" text
        // is shown.
        if (stat != 0){
            status = EspUtil.replace(EspUtil.replace(status, "$status_out", ""), "$timestamp", "");
            EspSession.setString(req, "status_msg", (filename == null || isPlainArgument(filename)) ? script.getStderr() : EspUtil.getString(req, "e3"));
        }
        else {
            StringTokenizer st = new StringTokenizer(script.getStdout(), "\n");
            String temp = null;
		int num_lines = 0;

            	while(st.hasMoreTokens())
            	{
           		temp = st.nextToken();
			num_lines++;

    			StringTokenizer vst;
			if(filename != null) {
				// first line is the timestamp, second line is the header
				if(num_lines == 1)
					status = EspUtil.replace(status, "$timestamp", temp);
				else if(num_lines > 2) {
        	    			// Fields are numbered from 1 and filled in order, e.g. "a 100 40" sets
        	    			// $disk[1]="a", $disk[2]="100" and $disk[3]="40" in the row just
        	    			// appended.
        	    			status += EspUtil.getHtml(req, "status_disk", "row");
					int no = 0;
					vst = new StringTokenizer(temp, " ");
					while(vst.hasMoreTokens()) {
						++no;
						String val = vst.nextToken();
						String dollar = "$disk["+no+"]";
						status = EspUtil.replace(status, dollar, val);
					}
				}
			} else {
	       			// In list mode each line names a snapshot, and spaces become dots in its link,
	       			// e.g. "x y" links as "x.y".
	       			status += EspUtil.getHtml(req, "status_disk", "history");
            			status = EspUtil.replace(status, "$name", temp.trim());
            			status = EspUtil.replace(status, "$filename", temp.trim().replace(' ','.'));
			}
		}
		// end_status_out is appended only in snapshot mode, matching the status_out section added
		// on success.
		if (filename != null)
	        	status += EspUtil.getHtml(req, "status_disk", "end_status_out");
		status += EspUtil.getHtml(req, "status_disk", "bottom");
        }
        status = EspUtil.replace(status, "$status_msg", EspSession.getString(req, "status_msg"));
        EspSession.setString(req, "status_msg", "");
        return status;
    }

    /**
     * Returns false if value contains whitespace or any listed character, and true otherwise,
     * including for "". Callers must not pass null, since value.length() would throw.
     */
    private static boolean isPlainArgument(String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isWhitespace(c) || "'\"`$;&|<>()\\*?[]{}!#".indexOf(c) >= 0)
                return false;
        }
        return true;
    }

    //--------------------------------------------------------------------------
    public String process(HttpServletRequest req, HttpServletResponse res)
    //--------------------------------------------------------------------------
    {
        return "";
    }
}
