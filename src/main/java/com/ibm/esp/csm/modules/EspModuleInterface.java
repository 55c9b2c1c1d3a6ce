package com.ibm.esp.csm.modules;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * EspModuleInterface is an interface for creating dynamic pages.
 */
public interface EspModuleInterface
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
   * This is the main processing point for all html page generation.
   * This method will be called whenever a request is made for a web
   * page.
   *
   * @param request  The servlet request we are processing
   * @param response The servlet response we are producing
   * @return the generated html
   */
  public abstract String generate(HttpServletRequest request, 
                                  HttpServletResponse response);

  /**
   * Processes post information posted to the page.  This is the
   * second stop for a web page request.
   *
   * @param request  The servlet request we are processing
   * @param response The servlet response we are producing
   * @return the name of the next page, or an empty string
   */
  public abstract String process(HttpServletRequest request, 
                                 HttpServletResponse response);

} // end of class
