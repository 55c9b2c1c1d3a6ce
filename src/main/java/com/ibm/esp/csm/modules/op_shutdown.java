package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspHtml;
import com.ibm.esp.csm.util.EspUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class op_shutdown implements EspModuleInterface {

  /**
   *
   * <b>Model-View-Controller (MVC) notes:</b><br>
   * This class represents the "View" and "Controller" of an MVC design pattern.<br>
   * <br>
   * <b>Detailed notes:</b><br>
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
  public op_shutdown()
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
    //make a pointer to the HTML
    String html =  EspUtil.getHtml(request, "op_shutdown");

    // The stored message is read and then reset, so it is shown only once.
    html = EspUtil.replace(html, "$status_message", EspHtml.getMessage(request));
    EspHtml.resetMessage(request);

    return html;
  }

  //---------------------------------------------------------------------------
  /**
   * Allow easy division of work based on user request.
   *
   * <b>Return value notes:</b><br>
   * Always returns a String with either an empty string or the name of the
   * next Servlet request.<br>
   * <br>
   * <b>Detailed notes:</b><br>
   *
   * @param request The incoming HTTP request.
   * @param response The return HTTP response.
   * @return String Empty string or another module name to invoke.
   */
  public String process(HttpServletRequest request, HttpServletResponse response) 
  {
    String stype;

    //Query what type of action 
    stype = request.getParameter("stype");
    //Ask the user to choose an action if none was given
    if (stype == null ) {
      // Only a missing stype parameter reaches this branch. An empty or unknown value is not
      // caught here and falls through to the reboot branch.
      EspHtml.setMessage(request, EspHtml.ICON_ERROR, EspUtil.getString(request, "Choose_your_action"));
      return("redirect:/servlet/eSPConfig?Key=form&form=op_shutdown");
    }

    //Shutdown or rebooted
    if (stype.equals("shutdown") ) {
      // Only the exact value shutdown selects mode 2. Every other value selects mode 1 (reboot).
      EspUtil.setBoot(request, 2);//shutdown
    } else {
      EspUtil.setBoot(request, 1);//reboot
    }
    // This returns the module name Rebooted rather than a redirect, so that module is next
    // whichever mode was set.
    return("Rebooted");

  }

}
