/*
 * Renders and applies the outgoing mail relay settings. generate fills the loaded HTML template
 * with the stored SMTP server and postmaster address, plus any pending status messages, and then
 * clears those messages. process trims the submitted values, stores them in persistent data and
 * runs configureSendmail.pl. It then records a success or error message and redirects back to this
 * page, where generate shows that message. The two methods share state only through persistent
 * data and the message store reached through the request.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class config_sendmail extends Html implements EspModuleInterface, MessageCodes {
  public static final String IBMCopyright = "Licensed Materials - Property of IBM"
    + "\n" + "\n" + "5724-A36" + "\n" + "\n"
    + "(C) Copyright IBM Corporation 2000. All Rights Reserved." + "\n" + "\n"
    + "US Government Users Restricted Rights- Use, duplication or disclosure"
    + "\n" + "restricted by GSA ADP Schedule Contract with IBM Corp." + "\n";

  public String generate (HttpServletRequest req, HttpServletResponse resp) {
    Trace trace = new Trace("config_sendmail:generate");
    trace.write("enter");
    String result;

    loadHTML(req,"config_sendmail.html");
    // The template is loaded first; its section then becomes the starting text for the placeholder
    // replacements below.
    result = getSection(null);

    String arg;
    arg = EspUtil.getPersistentData("smtp.server");
    result = EspUtil.replace(result, "$smtp.server", arg);
    
	arg = EspUtil.getPersistentData("postmaster.email");
	// process stores "/dev/null" when the form has no postmaster field, so that marker is shown as
	// an empty field.
	if (arg.equals("/dev/null")) { arg = ""; }
    result = EspUtil.replace(result, "$postmaster.email", arg);
    // Messages are rendered and then cleared, so each appears on one page only.
    result = EspUtil.replace(result, "$status_message", Message.toHtml(req));

    Message.clear(req);
    trace.write("exit");
    return result;
  }

  public String process(HttpServletRequest req, HttpServletResponse resp) {
    Trace trace = new Trace("config_sendmail:process");
    trace.write("enter");
    int status;
    String server = null, email = null;

	Log log = new Log(Log.FAC_NETCFG, EspUtil.getAdminId(req));

	// Grab data from the form
    String parm = req.getParameter("smtp.server");
    // A missing server field is stored as an empty string, while a missing email field becomes
    // "/dev/null".
    if (parm != null)
      server = parm.trim();
    else
      server = "";
	parm = req.getParameter("postmaster.email"); 
	if (parm != null)
	  email = parm.trim();
	else 
	  email = "/dev/null";

	// Update persistent storage
	EspUtil.setPersistentData("smtp.server",    server);
	// Both values are persisted before the script runs, so they stay stored even if the script
	// then fails.
	EspUtil.setPersistentData("postmaster.email", email);

	// Call the config script to change our settings
    EspScript es = new EspScript();
    status = es.execute(new String[] {"configureSendmail.pl"});
    // A nonzero exit status means failure; the script's stderr lines are added as error messages,
    // and the page redirects without adding the success message.
    if (status != 0) {
      Message.addText(req, Message.ERROR, log.error("sendmail_update_error"));
      Message.addAllText(req, Message.ERROR, es.getStderr());
      return "redirect:/servlet/eSPConfig?Key=config_sendmail";
    }

    // All done. Redirect to the form, which generate() will then display.
    trace.write("exit");
    Message.add(req, Message.SUCCESS, "success");
    return "redirect:/servlet/eSPConfig?Key=config_sendmail";
  }
}
