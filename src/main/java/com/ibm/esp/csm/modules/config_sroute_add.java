/*
 * Shows and handles the form for adding a static route. generate runs device.pl, takes the text
 * before the first comma on each line as a device name and builds the adapter dropdown from those
 * names. process acts only when stype is "submit". It reads adapter, target, type, netmask and
 * gateway, normalises type, checks each value with isRouteArg and then runs route.pl --add. Errors
 * return to this form; success, or any other stype value, returns to the route list.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class config_sroute_add implements EspModuleInterface, MessageCodes {
  public static final String IBMCopyright = "Licensed Materials - Property of IBM"
    + "\n" + "\n" + "5724-A36" + "\n" + "\n"
    + "(C) Copyright IBM Corporation 2000. All Rights Reserved." + "\n" + "\n"
    + "US Government Users Restricted Rights- Use, duplication or disclosure"
    + "\n" + "restricted by GSA ADP Schedule Contract with IBM Corp." + "\n";

  public String generate (HttpServletRequest req, HttpServletResponse resp) {
	String result, adap;
    Trace trace = new Trace("config_sroute_add.generate");
    trace.write("enter");

	// -----------------------------------------------
    // set up the dropdown menu
	// -----------------------------------------------
    adap = "";
    EspScript es = new EspScript();
    int rc = es.execute("device.pl --get --all --sep=', '");

    if (rc == 0) {
      StringTokenizer st  = new StringTokenizer(es.getStdout(),"\n");
      String line, device;
      while ( st.hasMoreTokens() ) {
        line = st.nextToken();
        // Each output line is expected to hold a comma; for "eth0, ..." the name is "eth0".
        device = line.substring( 0, line.indexOf(',') ).trim();
	    // Devices whose names start with "lo" are left out of the dropdown.
	    if ( ! device.startsWith("lo") ) {
          adap += "<OPTION value=\"" + device + "\">" + device + "</OPTION>\n";
	    }
      }
    }
    else {
      Message.addAllText(req, Message.ERROR, es.getStderr());
    }

    result = EspUtil.getHtml(req, "config_sroute_add");
	// On failure the placeholder is still replaced, with an empty string, so no raw $adapter text
	// reaches the page.
	if (rc == 0) {
      result = EspUtil.replace(result, "$adapter", adap);
	} else {
      result = EspUtil.replace(result, "$adapter", "");
	}

    result = EspUtil.replace(result, "$status_message", Message.toHtml(req));

    Message.clear(req);

    trace.write("exit");
    return result;
  }


  public String process(HttpServletRequest req, HttpServletResponse resp) {
    Trace trace = new Trace("config_sroute_add.process");
    trace.write("enter");
	String adapter, str, target, type, netmask, gateway;

    // Get EspSession info so we can identify this admin for the log
	String adminid = EspSession.getString(req,"UserID");
	Log log = new Log(Log.FAC_NETCFG, adminid);

    String stype = req.getParameter("stype");
	// A null stype is an error, "submit" adds the route, and any other value falls through to the
	// route list without changes.
	if (stype == null) {
      Message.addText(req, Message.ERROR, log.error("submit_error"));
      trace.write("exit");
      return "redirect:/servlet/eSPConfig?Key=form&form=config_sroute_add";
	} else if (stype.equals("submit")) {

  	  // Grab the adapter, type, and values from the form submission
	  adapter = EspUtil.getParameter(req, "adapter");
	  target  = EspUtil.getParameter(req, "target");
	  type    = EspUtil.getParameter(req, "type");
	  netmask = EspUtil.getParameter(req, "netmask");
	  gateway = EspUtil.getParameter(req, "gateway");

      // A target is required; without one the form is shown again with an error.
      if (target == null || target.equals("")) {
        Message.addText(req, Message.ERROR,log.error("no_target_specified"));
		trace.write("exit");
		return "redirect:/servlet/eSPConfig?Key=form&form=config_sroute_add";
	  }

	  if (type != null) {
		// A type beginning with "net" becomes "net"; one beginning with "host" clears the netmask,
		// so no --netmask option is passed. For example, "network" becomes "net".
		if (type.trim().startsWith("net")) { type = "net"; }
		else if (type.trim().startsWith("host")) { netmask = ""; }
	  }

	  // All values are joined into one argument string for route.pl, so each must pass isRouteArg;
	  // a value cannot then start a new option or contain spaces that would split it into more
	  // arguments.
	  if ( !isRouteArg(adapter) || !isRouteArg(target.trim())
	       || (type != null && !isRouteArg(type.trim()))
	       || (netmask != null && !isRouteArg(netmask.trim()))
	       || (gateway != null && !isRouteArg(gateway.trim())) ) {
        Message.addText(req, Message.ERROR, log.error("submit_error"));
		trace.write("exit");
		return "redirect:/servlet/eSPConfig?Key=form&form=config_sroute_add";
	  }
	
	  str = adapter + " " + target.trim() + " --type=" + type.trim();
	  if (!netmask.equals("")) str += " --netmask=" + netmask.trim();
	  if (!gateway.equals("")) str += " --gateway=" + gateway.trim();
	  if (adminid != null) {
		str += " --admin=" + adminid;
	  }

	  EspScript es = new EspScript();
	  int rc = es.execute("route.pl --add", str);
	  // On failure the script's stderr is shown on this form; on success the message is carried to
	  // the route list.
	  if ( rc != 0 ) {
	    // Return to this form after displaying all error text returned from the script.
	    Message.addAllText(req, Message.ERROR, es.getStderr());
		trace.write("exit");
	    return "redirect:/servlet/eSPConfig?Key=form&form=config_sroute_add";
	  } else {
	    // Success - Proceed to the config_sroute form
  	    Message.add(req, Message.SUCCESS, "success");
	  }
	}

	// Fall through to display config_sroute form again - either cancelled or saved.
	trace.write("exit");
	return "redirect:/servlet/eSPConfig?Key=form&form=config_sroute";
  }

  // A single route.pl argument: an adapter name, address, netmask or type.
  private static boolean isRouteArg(String value) {
    // Null or empty counts as valid, so optional fields left blank pass; the empty target was
    // already rejected above.
    if (value == null || value.length() == 0) {
      return true;
    }
    return !value.startsWith("-") && value.matches("[A-Za-z0-9._:/-]+");
  }
}
