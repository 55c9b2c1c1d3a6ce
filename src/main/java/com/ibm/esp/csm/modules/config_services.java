package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class config_services implements EspModuleInterface, MessageCodes {
  public static final String IBMCopyright = "Licensed Materials - Property of IBM"
    + "\n" + "\n" + "5724-A36" + "\n" + "\n"
    + "(C) Copyright IBM Corporation 2000. All Rights Reserved." + "\n" + "\n"
    + "US Government Users Restricted Rights- Use, duplication or disclosure"
    + "\n" + "restricted by GSA ADP Schedule Contract with IBM Corp." + "\n";

  public String generate (HttpServletRequest req, HttpServletResponse resp) {
    Trace trace = new Trace("config_services.generate");
    trace.write("enter");
    String result;

    // Pull selectable data out of the message properties.
    String consoleKeys[] = { "SERIAL1", "SERIAL2", "VIDEO" };
    String consoleText[] = { EspUtil.getString(req,consoleKeys[0]), EspUtil.getString(req,consoleKeys[1]), EspUtil.getString(req,consoleKeys[2]) };
    String onoffKeys[] = { "ON", "OFF" };
    String onoffText[] = { EspUtil.getString(req,onoffKeys[0]), EspUtil.getString(req,onoffKeys[1]) };

    // Pull the template HTML section out of the properties file.
    result = EspUtil.getHtml(req, "config_services");

    // Get console status.
	String arg = "";
    EspScript es = new EspScript();
	int rc = es.execute("consolechng.pl --get");
	if (rc == 0) {
      arg = es.getStdout().trim();
	} else {
      Message.addAllText(req, Message.ERROR, es.getStderr());
	}

	// Dropdown menu with all console options.
	String str = "";
	for (int i=0; i < consoleKeys.length; i++) {
      if (arg.equals(consoleKeys[i])) {
        str += "<option selected value=\"" + consoleKeys[i] + "\">" + consoleText[i] + "</option>";
      } else {
        str += "<option value=\"" + consoleKeys[i] + "\">" + consoleText[i] + "</option>";
      }
    }
    result = EspUtil.replace(result, "$console", str);

	// Get FTP status.
    rc = es.execute("ftpd.pl --status");
    if (rc == 0) {
      arg = es.getStdout().trim();
	} else {
      arg = "";
      Message.addAllText(req, Message.ERROR, es.getStderr());
	}

	// Dropdown menu with ON/OFF options.
	str = "";
    for (int i=0; i < onoffKeys.length; i++) {
      if (arg.equals(onoffKeys[i])) {
        str = str + "<option selected value=\"" + onoffKeys[i] + "\">" + onoffText[i] + "</option>";
      } else {
        str = str + "<option value=\"" + onoffKeys[i] + "\">" + onoffText[i] + "</option>";
      }
    }
    result = EspUtil.replace(result, "$ftp", str);

	// Get TELNET status.
    rc = es.execute("telnetd.pl --status");
    if (rc == 0) {
      arg = es.getStdout().trim();
	} else  {
      arg = "";
      Message.addAllText(req, Message.ERROR, es.getStderr());
	}

	// Dropdown menu with ON/OFF options.
	str = "";
    for (int i=0; i < onoffKeys.length; i++) {
      if (arg.equals(onoffKeys[i])) {
        str = str + "<option selected value=\"" + onoffKeys[i] + "\">" + onoffText[i] + "</option>";
      } else {
        str = str + "<option value=\"" + onoffKeys[i] + "\">" + onoffText[i] + "</option>";
      }
    }
    result = EspUtil.replace(result, "$telnet", str);

	// Incorporate any message just set and return.
    result = EspUtil.replace(result, "$status_message", Message.toHtml(req));
    Message.clear(req);

    trace.write("exit");
    return result;
  }

  public String process(HttpServletRequest req, HttpServletResponse resp) {
    Trace trace = new Trace("config_services.process");
    trace.write("enter");
    String arg = "", str = "";

    // get the userid parm to pass on to the scripts
	String adminid = EspSession.getString(req,"UserID");
	if (adminid != null) {
		adminid = " --admin=" + adminid;  // Add it if available
	} else {
		adminid = "";
	}

	// Grab console setting from the form submission and see if it changed.
	String console = EspUtil.getParameter(req, "console");
	EspScript es = new EspScript();
	if ( (es.execute("consolechng.pl --get")) == 0 ) {
      arg = es.getStdout().trim();
	} else {
      arg = "";
	}
	if (console.compareTo(arg) != 0) {
      str = "";
      if (console.equals("SERIAL1")) str = "--setserial1";
      else if (console.equals("SERIAL2")) str = "--setserial2";
      else if (console.equals("VIDEO")) str = "--setvideo";
  	  int rc = es.execute("consolechng.pl", str + adminid);
	  if (rc == 0) {
        Message.add(req,Message.SUCCESS,"console_changed");
      } else {
        Message.addAllText(req, Message.ERROR, es.getStderr());
      }
	}

	// Grab the FTP setting from the form submission and see if that changed.
	String ftp = EspUtil.getParameter(req, "ftp");   // new one
	if ( (es.execute("ftpd.pl --status")) == 0) {
      arg = es.getStdout().trim();
	} else {
      arg = "";
	}
	if ( !ftp.equals(arg) ) {
      str = (ftp.equals("ON")) ? "--enable" : "--disable";
      str += adminid; // Tell the script who we are
      int rc = es.execute("ftpd.pl", str);
	  if (rc == 0) {
        Message.add(req, Message.SUCCESS, "ftp_service_changed");
      } else {
        Message.addAllText(req, Message.ERROR, es.getStderr());
      }
	}

	// Grab the TELNET setting from the form and see if that changed.
	String telnet = EspUtil.getParameter(req, "telnet");
	if ( ( es.execute("telnetd.pl --status") ) == 0) {
      arg = es.getStdout().trim();
	} else {
      arg = "";
	}
	if ( !telnet.equals(arg) ) {
      str = (telnet.equals("ON")) ? "--enable" : "--disable";
      str += adminid; // Tell the script who we are
      int rc = es.execute("telnetd.pl", str);
	  if ( rc == 0 ) {
        Message.add(req, Message.SUCCESS, "telnet_service_changed");
	  } else {
        Message.addAllText(req, Message.ERROR, es.getStderr());
      }
	}

	// Redisplay this form
	trace.write("exit");
	return "redirect:/servlet/eSPConfig?Key=form&form=config_services";
  }
}
