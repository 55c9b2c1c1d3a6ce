package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is used to do the initial setup of the application
 *
 *
 */

public class Rebooted implements EspModuleInterface
{
  /**
   * IBM copyright statement.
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

  /**
   * Generate the Rebooted html.  On shutdown only the shutdown section
   * is shown; on the first boot the init section is included.
   *
   * @param request  The servlet request we are processing
   * @param response The servlet response we are producing
   * @return the generated html
   */
  public String generate(HttpServletRequest request, HttpServletResponse response)
  {
    // Boot state 2 returns early, so Initialized is left unchanged on shutdown.
    String page = "";

    // boot state 2 means shutdown
    if ( EspUtil.getBoot(request) == 2 )
    {
      // no need for any initialization, we are being turned off
      return page + EspUtil.getHtml(request, "Rebooted", "shutdown");
    }

    // get the header for the page
    page = EspUtil.getHtml(request, "Rebooted", "head");

    // first boot has an "init" section in it
    if ( EspUtil.getPersistantData("Initialized").compareTo("0") == 0 )
    {
      // Only the exact stored value "0" counts as first boot; any other value skips the init
      // section. Initialized is set to 1 only after the page is built, so init appears on the
      // first view only.
      page += EspUtil.getHtml(request, "Rebooted", "init");
    }

    // get the tail for the page
    page += EspUtil.getHtml(request, "Rebooted", "tail");

    // now that we have displayed the rebooted page, mark the system as initialized
    EspUtil.setPersistantData("Initialized","1");

    return page;

  } // end of generate

  /**
   * redirect to the root page of this host
   *
   * @param request  The servlet request we are processing
   * @param response The servlet response we are producing
   * @return the name of the next page
   */
  public String process(HttpServletRequest request, HttpServletResponse response)
  {
    // Sends a 302 whose Location is this host's root. EspUtil.convert fills $hostname and $port.
    response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
    response.setHeader("Location",EspUtil.convert(request, "http://$hostname:$port/"));
    // Login_next is returned as the next page name alongside the redirect.
    return ("Login_next");
  }

} // end of class
