package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class op_http_startstop implements EspModuleInterface, MessageCodes
{
  /**
   *
   * <b>Description</b><br>
   * op_http_startstop is used for starting and stopping the HTTP server.<p>
   *
   */

  public static final String IBMCopyright =
    "Licensed Materials - Property of IBM\n" +
    "\n" +
    "5724-A36\n" +
    "\n" +
    "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n" +
    "\n" +
    "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  public op_http_startstop()
  {
  }

  //---------------------------------------------------------------------------
  /**
   * Allow easy division of work based on user request.
   *
   * <b>Return value notes:</b><br>
   * Always returns a valid String with the constructed HTML.<br>
   * <br>
   * <b>Detailed notes:</b><br>
   *
   * @param request The incoming HTTP request.
   * @param response The return HTTP response.
   * @return String The HTML created to display this module.
   */
  public String generate(HttpServletRequest request, HttpServletResponse response)
  {
    Trace trace = new Trace("op_http_starstop.generate");
    trace.write("enter");

    String running = EspUtil.getString(request, "RunningState");
    String stopped = EspUtil.getString(request, "StoppedState");

    String html = EspUtil.getHtml(request, "op_http_startstop");

    EspScript query = new EspScript();
    // An exit code of 1 means stopped. Every other code, including a failed query, is shown as
    // running. The same EspScript is reused for both queries.
    if (query.execute("httpaction.pl", "adminctl") == 1) {
        html = EspUtil.replace(html, "%adminstate", stopped);
    } else {
        html = EspUtil.replace(html, "%adminstate", running);
    }

    if (query.execute("httpaction.pl", "apachectl") == 1) {
        html = EspUtil.replace(html, "%httpstate", stopped);
    } else {
        html = EspUtil.replace(html, "%httpstate", running);
    }

    //
    // Update the message presented to the user.
    //
    html = EspUtil.replace(html, "$status_message", Message.toHtml(request));
    // The message is cleared after rendering so each message appears once.
    Message.clear(request);

    trace.write("exit");
    return html;
  }

  //---------------------------------------------------------------------------
  /**
   * Allow easy division of work based on user request.
   *
   * <b>Return value notes:</b><br>
   * Always returns a String with either an empty string or the name of the next Servlet request.<br>
   * <br>
   * <b>Detailed notes:</b><br>
   *
   * @param request The incoming HTTP request.
   * @param response The return HTTP response.
   * @return String Empty string or another module name to invoke.
   */
  public String process(HttpServletRequest request, HttpServletResponse response)
  {
    Trace trace = new Trace("op_http_startstop.process");
    trace.write("enter");

    //Find out which Server 
    String server_value = EspUtil.getParameter(request, "SERVER");

    //Find if it is start or stop
    String stype = EspUtil.getParameter(request, "stype");

    String server = null;
    // Any SERVER value other than ProductionServer, including an empty one, targets adminctl.
    if (server_value.equals("ProductionServer")) {
      server = new String("apachectl");
    } else {
      server = new String("adminctl");
    }

    //start, stop or graceful
    String cmd = null;
    // Any stype other than start or stop, including empty or unknown values, sends graceful.
    if (stype.equals("start")) {
      cmd = new String(" start");
    } else
    if (stype.equals("stop")) {
      cmd = new String(" stop");
    } else {
      cmd = new String(" graceful");
    }

    //
    // Get user information.
    //
    String admin = " --admin=" + EspUtil.getAdminId(request);

    EspScript cmdHandler = new EspScript();
    int retCode = -1000;
    // cmd already starts with a space, so the arguments look like "apachectl  stop --admin=<id>"
    // with two spaces. The initial -1000 is always overwritten here.
    retCode = cmdHandler.execute("httpaction.pl", server + " " + cmd + admin);
    if (retCode == 0) {
      Message.add(request, Message.SUCCESS, "success");
    } else {
      // On failure, the script's stderr text is shown to the user instead of a message key.
      Message.addAllText(request, Message.ERROR, cmdHandler.getStderr());
    }
    trace.write("exit");

    return "redirect:/servlet/eSPConfig?Key=form&form=op_http_startstop";
  }
}
