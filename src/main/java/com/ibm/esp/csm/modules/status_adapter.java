/*
 * Builds the adapter statistics page. With no filename parameter, it lists the stored snapshots
 * for the requested adapter via directory.pl, adding one "history" section per output line. With a
 * filename, it formats that snapshot via formatNetwork.pl and fills $timestamp and $adapStats[0]
 * through $adapStats[16]. When filename is "now", grabber.pl runs first. Request values reach a
 * command line only if isPlainArgument accepts them; otherwise stat becomes -1 and the generic
 * "e3" text is shown. The session's "status_msg" carries the error text into the page and is
 * cleared afterwards.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class status_adapter implements EspModuleInterface {
    public static final String IBMCopyright = "Licensed Materials - Property of IBM\n\n5724-A36\n\n(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\nUS Government Users Restricted Rights- Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n";

    //--------------------------------------------------------------------------
    public String generate(HttpServletRequest req, HttpServletResponse res)
    //--------------------------------------------------------------------------
    {
	String command = "grabber.pl";

        EspScript script = new EspScript();

        String filename = req.getParameter("filename");
	String argument;
	// A missing adapter becomes "" so that isPlainArgument and the command strings below never see
	// null.
	if((argument = req.getParameter("adapter")) == null) argument = "";

        String status = EspUtil.getHtml(req, "status_adapter", "top");

	// grabber.pl runs only when filename is exactly "now", before formatNetwork.pl is called with
	// that same filename.
	if (filename != null)
		if(filename.equals("now")) {
			script.execute(command);
        	}

	// plain needs the adapter to pass and the filename to be absent or pass; e.g. adapter "eth0"
	// with filename "now" gives true, while adapter "eth0 x" gives false, so no script runs.
	boolean plain = isPlainArgument(argument) && (filename == null || isPlainArgument(filename));
	int stat;
        if (filename == null) {
            		status = EspUtil.replace(status, "$help", "status_historylist_help");
            		status = EspUtil.replace(status, "$fnbutton", "");
			// The adapter appears twice, e.g. "eth0" gives "-t 'adapter:eth0' -a eth0 -s
			// status_adapter".
			stat = plain ? script.execute("directory.pl", "-t 'adapter:"+argument+"' -a "+argument+" -s status_adapter") : -1;
        } else {
			stat = plain ? script.execute("formatNetwork.pl", "-f "+filename+" -s "+argument) : -1;
            		if(stat==0){
		    		if(filename.equals("now")){
		    				status = EspUtil.replace(status, "$help", "status_adapter_help");
		    		} else	{
                        			status = EspUtil.replace(status, "$help", "status_adapter_history_help");
		    		}

            		    	status += EspUtil.getHtml(req, "status_adapter", "status_out");
            		    	status = EspUtil.replace(status, "$fnbutton", filename);
            		} else {
                        	status = EspUtil.replace(status, "$help", "status_adapter_history_help");
			}
        }
	EspSession.setString(req, "status_msg", "");

        // On any failure, $status_out is blanked and the message is the script's stderr. If the
        // input was rejected and no script ran, the localized "e3" text is used instead.
        if (stat != 0){
            status = EspUtil.replace(status, "$status_out", "");
            EspSession.setString(req, "status_msg", plain ? script.getStderr() : EspUtil.getString(req, "e3"));
        } else {
            StringTokenizer st = new StringTokenizer(script.getStdout(), "\n");
            String temp = null;
  	    int num_lines = 0;

            while(st.hasMoreTokens())
            {
            	temp = st.nextToken();
            	num_lines++;

                StringTokenizer vst;
                if(filename != null) {
                	if(num_lines == 1)
                        	status = EspUtil.replace(status, "$timestamp", temp);
                	else {
				vst = new StringTokenizer(temp, " :\n\t\f\r");
				for (int i =0; i<17; ++i) {
					String val;
					if ( vst.hasMoreTokens() ) {
						val = vst.nextToken();
					}
					else {
						val="0";
					}
					String dollar = "$adapStats["+i+"]";
					status = EspUtil.replace(status, dollar, val);
				}
                	}
		} else {
                	// In list mode each output line names one snapshot, e.g. "eth0 snap" shows as
                	// $name "eth0 snap" and links as $filename "eth0.snap".
                	status += EspUtil.getHtml(req, "status_adapter", "history");
            		status = EspUtil.replace(status, "$name", temp.trim());
            		status = EspUtil.replace(status, "$filename", temp.trim().replace(' ','.'));
        	}
	    }
        	status += EspUtil.getHtml(req, "status_adapter", "bottom");
        }

	// fill any statistics that were not reported with zeros
	for (int i =0; i<17; ++i) {
		// This pass runs on every path, including errors and list mode, so no $adapStats
		// placeholder is left in the returned page.
		String dollar = "$adapStats["+i+"]";
		status = EspUtil.replace(status, dollar, "0");
	}
        status = EspUtil.replace(status, "$timestamp", "");
        // The adapter value comes from the request, so it is HTML-escaped before going into the
        // page.
        status = EspUtil.replace(status, "$adapter", Message.escapeHtml(argument));
        status = EspUtil.replace(status, "$status_msg", EspSession.getString(req, "status_msg"));
	// The message is cleared after being copied into the page so it does not show up on a later
	// page.
	EspSession.setString(req, "status_msg", "");
        return status;
    }

    /**
     * Returns false if value holds any whitespace or any of the listed characters, and true
     * otherwise, including for "": "eth0" passes, "a;b" and "a b" do not. A null value would throw
     * NullPointerException, which is why callers default the adapter to "" and test filename for
     * null first.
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
    public String process(HttpServletRequest req, HttpServletResponse res) {
    //--------------------------------------------------------------------------
        return "";
    }
}
