package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 ****************************************************************************
 * The <CODE>log_nav</CODE> class implements the
 * <CODE>EspModuleInterface</CODE> interface. It handles the
 * <CODE>generate</CODE> and <CODE>process</CODE> methods of that interface.
 * This class is called through the eSPConfig servlet with Key=log_nav.
 ****************************************************************************
 **/
public class log_nav implements EspModuleInterface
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
   * @return String the updated web page as a string
   * 
   * @see EspModuleInterface
   **************************************************************************
   **/
  public String generate(HttpServletRequest request, HttpServletResponse response)
  {
    String file;

    // get the log-type from the url
    String log_type = request.getParameter("log");
    String b = request.getParameter("b");
    String n = request.getParameter("n");
    String c = request.getParameter("c");

    // find the full file name of the log
    String log_file = log_frame.getLogName(Integer.parseInt(log_type));
    EspSession.getString(request, "log_" + log_file);
    int file_size = Integer.parseInt(EspSession.getString(request, "log_" + log_file + "_size"));

    // ensure that values are within the appropriate range
    int beg = (b == null) ? Math.min(file_size, 1) : Math.min(Integer.parseInt(b), file_size);
    int number = (n == null) ? Math.min(file_size - beg + 1, 1000) : Math.min(Integer.parseInt(n), file_size - beg + 1);
    String hash = (c == null) ? "" : ("#a" + Message.escapeHtml(c));

    // get the generic file
    file = EspUtil.getHtml(request, "log_nav");

    // substitute appropriate values in file
    file = EspUtil.replace(file, "$logname", log_file);
    file = EspUtil.replace(file, "$log", log_type);
    file = EspUtil.replace(file, "$log", log_type);
    file = EspUtil.replace(file, "$log", log_type);
    file = EspUtil.replace(file, "$log", log_type);
    file = EspUtil.replace(file, "$size", Integer.toString(file_size));
    file = EspUtil.replace(file, "$size", Integer.toString(file_size));
    file = EspUtil.replace(file, "$b", Integer.toString(beg));
    file = EspUtil.replace(file, "$e", Integer.toString(beg + number - 1));
    file = EspUtil.replace(file, "$b", Integer.toString(beg));
    file = EspUtil.replace(file, "$b", Integer.toString(beg));
    file = EspUtil.replace(file, "$e", Integer.toString(beg + number - 1));
    file = EspUtil.replace(file, "$n", Integer.toString(number));
    file = EspUtil.replace(file, "$hash", hash);

    return file;
  }

  /**
   **************************************************************************
   * Not used by this page; returns an empty string.
   * 
   * @param request the HttpServletRequest object used for getting information
   *          from the web page.
   * @return String an empty string is returned.
   * 
   * @see EspModuleInterface
   **************************************************************************
   **/
  public String process(HttpServletRequest request, HttpServletResponse response)
  {
    return "";
  }
}
