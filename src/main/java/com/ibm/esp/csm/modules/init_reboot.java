package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 ****************************************************************************
 * 
 * The <CODE>
 * init_reboot
 * </CODE> class implements the
 * <CODE>EspModuleInterface</CODE> interface. It handles the
 * <CODE>generate</CODE> and <CODE>process</CODE> methods of that interface.
 * 
 * This class is called through the eSPConfig servlet with
 * Key=init_reboot.
 ****************************************************************************
 **/
public class init_reboot implements EspModuleInterface
{
  /**
   **************************************************************************
   * The <CODE>IBMCopyright</CODE> is a static copyright string.
   **************************************************************************
   **/
  public static final String IBMCopyright = "Licensed Materials - Property of IBM\n" + "\n" + "5724-A36\n" + "\n" + "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n" + "\n"
      + "US Government Users Restricted Rights- Use, duplication or disclosure\n" + "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

  /**
   **************************************************************************
   * The generate method is called whenever the user loads the page for the
   * first time or refreshes it. It builds the web page for the user.
   * 
   * @param request the HttpServletRequest object used to retrieve the
   *          eSPConfig HTML files
   * @param response the HttpServletResponse (not used)
   * @return the web page as a string
   * 
   * @see EspModuleInterface
   **************************************************************************
   **/
  public String generate(HttpServletRequest request, HttpServletResponse response)
  {
    String file = EspUtil.getHtml(request, "init_reboot");
    file = EspUtil.replace(file, "$status_message", Message.toHtml(request));
    Message.clear(request);
    return file;
  }

  /**
   **************************************************************************
   * Not used by this page; returns an empty string.
   * 
   * @param request the HttpServletRequest object used for getting information
   *          from the web page.
   * @param response the HttpServletResponse (not used)
   * @return an empty string
   * 
   * @see EspModuleInterface
   **************************************************************************
   **/
  public String process(HttpServletRequest request, HttpServletResponse response)
  {
    return "";
  }
}
