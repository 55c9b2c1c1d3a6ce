/*
 * Builds an HTML list with one row per network interface reported by running device.pl. The
 * script's output is split into lines, and the first comma- or space-separated field of each line
 * is taken as the interface name; names containing ':' are skipped. Each kept name fills $iface in
 * a copy of the "row" template, with the "top" and "bottom" sections around all the rows. When the
 * script fails, the method stores a message in the session's "status_msg" and returns null instead
 * of HTML.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class status_adap implements EspModuleInterface {
    public static final String IBMCopyright = "Licensed Materials - Property of IBM\n\n5724-A36\n\n(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\nUS Government Users Restricted Rights- Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n";

    //--------------------------------------------------------------------------
    public String generate(HttpServletRequest req, HttpServletResponse res) {
    //--------------------------------------------------------------------------
        String html = EspUtil.getHtml(req, "status_adap", "top");

        // row holds the template for each interface line.

        String row = EspUtil.getHtml(req, "status_adap", "row");

        StringTokenizer st;
        StringBuffer list = new StringBuffer(html);

        EspScript script = new EspScript();

        // Exit status 1 or 2 gives the "e1" text and any other nonzero status gives "e3"; both
        // append the command line and return null with no HTML built.
        int stat = script.execute("device.pl --get --all --sep=', '");

	if  (stat==1 || stat ==2) {
		EspSession.setString(req, "status_msg", EspUtil.getString(req, "e1") + " device.pl --get --all --sep=', '");
		return null;
	}

        if (stat != 0) {
                EspSession.setString(req, "status_msg", EspUtil.getString(req, "e3") + " device.pl --get --all --sep=', '");
                return null;
        }

        // Splitting on "\n" drops empty lines, so a blank line in the output never produces a row.
        st = new StringTokenizer(script.getStdout(), "\n");

        while(st.hasMoreTokens()) {
            // The delimiters are both comma and space, so a line such as "eth0, up" gives "eth0"
            // as its first token.
            StringTokenizer fields = new StringTokenizer(st.nextToken(),", ");
            String iface = fields.nextToken();
            // skip aliased interfaces (names containing ':')
            if ( iface.indexOf(':') == - 1 ) {
                 // Every interface starts from the unchanged row template, so an earlier $iface
                 // replacement never leaks into a later row.
                 String str = new StringBuffer(row).toString();
                 str = EspUtil.replace(str, "$iface", iface);
                 list.append(str);
            }
        }
        html = list.toString();

        // The bottom section is appended after all the rows, closing the list that began with the
        // top section.
        return html + EspUtil.getHtml(req, "status_adap", "bottom");
    }

    //--------------------------------------------------------------------------
    public String process(HttpServletRequest req, HttpServletResponse res)
    //--------------------------------------------------------------------------
    {
        return "";
    }
}
