package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 ****************************************************************************
 * The <CODE>log_frame</CODE> class implements the
 * <CODE>EspModuleInterface</CODE> interface. It handles the
 * <CODE>generate</CODE> and <CODE>process</CODE> methods of that interface.
 * This class is called through the eSPConfig servlet with Key=log_frame.
 ****************************************************************************
 **/
public class log_frame implements EspModuleInterface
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
    if (log_type == null)
      return EspUtil.getHtml(request, "blank");

    // find the full file name of the log
    String log_file = log_frame.getLogName(Integer.parseInt(log_type));

    EspScript script = new EspScript();
    if (script.execute("mkTmpLog.pl", ("-f " + log_file)) == 0)
    {
      StringTokenizer tk = new StringTokenizer(script.getStdout());

      EspSession.setString(request, "log_" + log_file, tk.nextToken());
      EspSession.setString(request, "log_" + log_file + "_size", tk.nextToken());
    }
    else
      return script.getStderr();

    // get the generic file
    file = EspUtil.getHtml(request, "log_frame");

    // substitute the log-type in the file
    file = EspUtil.replace(file, "$log", log_type);

    file = EspUtil.replace(file, "$help_page", log_frame.getHelpPageName(Integer.parseInt(log_type)));

    return file;
  }

  /**
   **************************************************************************
   * Get the HTML page that provides a description of the contents of the given
   * log
   * 
   * @param log_type the numeric log type used to determine which file is to be
   *          handled.
   **************************************************************************
   **/
  public static String getHelpPageName(int log_type)
  {
    switch (log_type)
    {
      case 1: // /var/log/boot.log
        return "log_boot_help";
      case 2: // /var/log/cron
        return "log_cron_help";
      case 3: // /var/log/dmesg
        return "log_boot_help";
      case 4: // /var/log/messages
        return "log_system_message_help";
      case 5: // /var/log/secure
        return "log_system_security_help";
      case 6: // /var/log/xferlog
        return "log_file_transfer_help";
      case 7: // /var/log/netconf.log
        return "";
      case 8: // /opt/CSM/WebServer/logs/access_log
        return "log_asmaccess_help";
      case 9: // /opt/CSM/WebServer/logs/error_log
        return "log_asmerror_help";
      case 10: // /var/log/asm_audit.log
        return "log_audit_help";
      case 11: // /var/log/asm_error.log
        return "log_error_help";
    }
    return "";
  }

  /**
   **************************************************************************
   * Get the name of the given log
   * 
   * @param log_type the numeric log type used to determine which file is to be
   *          handled.
   **************************************************************************
   **/
  public static String getLogName(int log_type)
  {
    switch (log_type)
    {
      case 1: // /var/log/boot.log
        return "/var/log/boot.log";
      case 2: // /var/log/cron
        return "/var/log/cron";
      case 3: // /var/log/dmesg
        return "/var/log/dmesg";
      case 4: // /var/log/messages
        return "/var/log/messages";
      case 5: // /var/log/secure
        return "/var/log/secure";
      case 6: // /var/log/xferlog
        return "/var/log/xferlog";
      case 7: // /var/log/netconf.log
        return "/var/log/netconf.log";
      case 8: // /opt/CSM/WebServer/logs/access_log
        return "/opt/CSM/WebServer/logs/access_log";
      case 9: // /opt/CSM/WebServer/logs/error_log
        return "/opt/CSM/WebServer/logs/error_log";
      case 10: // /var/log/asm_audit.log
        return "/var/log/asm_audit.log";
      case 11: // /var/log/asm_error.log
        return "/var/log/asm_error.log";
    }
    return "";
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
