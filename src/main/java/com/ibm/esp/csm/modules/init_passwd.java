package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 ****************************************************************************
 * 
 * The <CODE>
 * init_passwd
 * </CODE> class implements the
 * <CODE>EspModuleInterface</CODE> interface. It handles the
 * <CODE>generate</CODE> and <CODE>process</CODE> methods of that interface.
 * 
 * This class is called through the eSPConfig servlet with
 * Key=init_passwd.
 ****************************************************************************
 **/
public class init_passwd implements EspModuleInterface, MessageCodes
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
    String file = EspUtil.getHtml(request, "init_passwd");
    file = EspUtil.replace(file, "$serial", EspUtil.getSerial(request));
    file = EspUtil.replace(file, "$status_message", Message.toHtml(request));
    Message.clear(request);

    return file;
  }

  /**
   **************************************************************************
   * The process method is called when the user submits the page. It changes
   * the root password and returns the key of the next page. If there is an
   * error, the same page is returned and the error message is displayed.
   * 
   * @param request the HttpServletRequest object used for getting information
   *          from the web page.
   * @param response the HttpServletResponse (not used)
   * @return the key of the next page
   * 
   * @see EspModuleInterface
   **************************************************************************
   **/
  public String process(HttpServletRequest request, HttpServletResponse response)
  {
    Trace trace = new Trace("init_password.process");
    trace.write("enter");
    int rc;
    Log log = new Log(Log.FAC_SYSCFG, EspUtil.getAdminId(request));
    String password = EspUtil.getParameter(request, "passwd").trim();
    String password1 = EspUtil.getParameter(request, "vpasswd").trim();
    String args = "--password=" + quoteArg(password) + " --oldpassword=password --admin=" + EspUtil.getAdminId(request);

    if (!password.equals(password1))
    {
      Message.addText(request, Message.ERROR, log.error("passwords_do_not_match"));
      rc = -1;
    }
    else if (password.equals("") || password1.equals(""))
    {
      Message.addText(request, Message.ERROR, log.error("Password_Required"));
      rc = -1;
    }
    else
    {
      EspScript script = new EspScript();
      if ((rc = script.execute("chngrootpass.pl", args)) == 0)
        EspSession.setString(request, "rootpass", password);
      else
        Message.addAllText(request, Message.ERROR, script.getStderr());
    }
    trace.write("exit");
    return rc == 0 ? "init_network" : "init_passwd";
  }

  private static String quoteArg(String value)
  {
    return "'" + value.replace("'", "'\\''") + "'";
  }
}
