/*
 * Builds an intermediate page for adapter status that runs no scripts itself. It picks one
 * template section from the filename parameter: absent or empty gives "list", "now" gives "now",
 * and anything else gives "history". It then fills $key with "status_adapter", $command with the
 * escaped text "command=" plus the command parameter, and $adapter with the escaped adapter, or
 * nothing if there is none. process does nothing.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class status_adapter_submit implements EspModuleInterface {
    public static final String IBMCopyright = "Licensed Materials - Property of IBM\n\n5724-A36\n\n(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\nUS Government Users Restricted Rights- Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n";

    //--------------------------------------------------------------------------
    public String generate(HttpServletRequest req, HttpServletResponse res)
    //--------------------------------------------------------------------------
    {
        String command = req.getParameter("command");
        String filename = req.getParameter("filename");
        String adapter = req.getParameter("adapter");

        String status = EspUtil.getHtml(req, "status_adapter_submit", "top");

        // null and "" both take the list branch, so an empty filename field behaves like no
        // filename at all.
        if(filename == null || filename.equals(""))
            status += EspUtil.getHtml(req, "status_adapter_submit", "list");
        else {
            if(filename.equals("now"))
                status += EspUtil.getHtml(req, "status_adapter_submit", "now");
            else
                status += EspUtil.getHtml(req, "status_adapter_submit", "history");
        }
        status = EspUtil.replace(status, "$key",     "status_adapter");
        status = EspUtil.replace(status, "$command", Message.escapeHtml("command=" + command));
        // Both request values are HTML-escaped before being inserted, and a missing adapter leaves
        // the placeholder empty.
        status = EspUtil.replace(status, "$adapter", ((adapter!=null)?Message.escapeHtml(adapter):""));

        // The bottom section is appended after the replacements, so any placeholders inside it are
        // not substituted.
        status += EspUtil.getHtml(req, "status_adapter_submit", "bottom");

        return status;
    }

    //--------------------------------------------------------------------------
    public String process(HttpServletRequest req, HttpServletResponse res) {
    //--------------------------------------------------------------------------
        return "";
    }
}
