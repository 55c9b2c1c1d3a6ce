package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * status_system_submit.java - build the page that selects which
 *	system status view is shown
 */

public class status_system_submit
    implements EspModuleInterface  {

    /**
     * open the different status_system_submit_$xxx.html to save the data for presentation
     * 
     * @return the HTML code
     **/

    public String generate (HttpServletRequest req, HttpServletResponse resp) {

	String command = req.getParameter("command");
	String filename = req.getParameter("filename");
	String adapter = req.getParameter("adapter");

	String retval = EspUtil.getHtml(req, "status_system_submit", "top");

	// the filename parameter decides
	// which page should be shown.
	if (filename == null || filename.equals("")) {
	    retval += EspUtil.getHtml(req, "status_system_submit", "list");	
	} else {
	    if (filename.equals("now")) {
		retval += EspUtil.getHtml(req,"status_system_submit", "now");
	    } else {
		retval += EspUtil.getHtml(req,"status_system_submit", "history");
	    }
	}
	retval = EspUtil.replace(retval, "$key", "status_system");

	retval = EspUtil.replace(retval, "$command", Message.escapeHtml("command=" + command +
                    ((adapter!=null) ?   "&adapter=" + adapter : ""))
                    );

	return retval + EspUtil.getHtml(req, "status_system_submit", "bottom");
    }

    /**
     * no data processing; returns an empty result
     **/
    public String process (HttpServletRequest req, HttpServletResponse resp) {
	return "";
    }

}
