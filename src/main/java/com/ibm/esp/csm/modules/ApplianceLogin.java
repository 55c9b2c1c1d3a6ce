package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class generates the ApplianceLogin page.
 */
public class ApplianceLogin implements EspModuleInterface 
{
  // IBM copyright statement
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
   * Generate the Login page html
   *
   * @param request  The servlet request we are processing
   * @param response The servlet response we are producing
   * @return the page html
   */

  public String generate(HttpServletRequest request, HttpServletResponse response) 
  {
    // The page comes from the ApplianceLogin html with no section name given, and no placeholders
    // are replaced here.
    return EspUtil.getHtml(request, "ApplianceLogin");
  }

  /**
   * Processes a request to this page
   *
   * @param request  The servlet request we are processing
   * @param response The servlet response we are producing
   * @return an empty string
   */

  public String process(HttpServletRequest request, HttpServletResponse response) 
  {
    // An empty string means there is no next page to go to.
    return("");
  }

}
