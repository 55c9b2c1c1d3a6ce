/*
 * Shows and changes the mail list manager settings. generate runs displayMailmgr.pl and reads its
 * space-separated output as a state word followed by an address. It fills the form so that $enable
 * gets CHECKED only for ENABLED, and a bare root address is shown with the host name from
 * network.pl appended. process either redirects to the sendmail form, or checks the address and
 * runs the configure or unconfigure script according to the enable choice. In every case except
 * the sendmail redirect it returns to this form.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class config_mail_list_mgr implements EspModuleInterface, MessageCodes {
  public static final String IBMCopyright ="Licensed Materials - Property of Sample Vendor\n" +
    "\n" +
    "5724-A36\n" +
    "\n" +
    "(C) Copyright Sample Vendor Inc. 2000. All Rights Reserved.\n" +
    "\n" +
    "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n";


  public String generate(HttpServletRequest req, HttpServletResponse res) {
    String addr = "";
    String email_addr;
    String enabled = "DISABLED";
    String admin_id = EspUtil.getAdminId(req);

    new Log(Log.FAC_SYSCFG, admin_id);
    Trace trace = new Trace("config_mail_list_mgr.generate");
    trace.write("enter");

    String html = EspUtil.getHtml(req,"config_mail_list_mgr");
    StringTokenizer token = getListMgrData(req);

    // If the script fails or prints nothing, the state stays DISABLED and the address stays empty.
    if (token != null && token.hasMoreTokens()) {
      enabled = token.nextToken().trim();
      if(token.hasMoreTokens())
        addr = token.nextToken().trim();
    }

    email_addr = addr.trim();
    // Only the exact value root is expanded, becoming root@<host> via getHostName.
    if (email_addr.equals("root")) {
      String hostname = getHostName();
      email_addr += ("@" + hostname);
    }
    html = EspUtil.replace(html,"$emailaddr",email_addr);
    if (enabled.equals("ENABLED")) {
      html = EspUtil.replace(html,"$enable","CHECKED");
      html = EspUtil.replace(html,"$disable","");
    } else {
      html = EspUtil.replace(html,"$disable","CHECKED");
      html = EspUtil.replace(html,"$enable","");
    }

    html = EspUtil.replace(html,"$status_message",Message.toHtml(req));
    Message.clear(req);

    trace.write("exit");
    return html;
  }

  /**
   * Takes the third comma-separated field of the network settings output, trimmed; for example,
   * "a, b, web1, c" gives "web1". If the script fails or prints fewer than three fields,
   * "localhost" is returned.
   */
  public String getHostName() {
    String hostname = "localhost";
    EspScript script = new EspScript();
    if (0 == script.execute("network.pl --get --all --sep=', '")) {
      StringTokenizer token = new StringTokenizer(script.getStdout(),",");
      String token_str;
      int i=0;
      // the host name is the third field of the network settings
      while(token.hasMoreTokens()) {
        token_str = token.nextToken().trim();
        if(i++ == 2) {
          hostname = token_str;
          break;
        }
      }
    }

    return hostname;
  }


  public StringTokenizer getListMgrData(HttpServletRequest p_req) {
    Trace trace = new Trace("config_mail_list_mgr.getListMgrData");
    trace.write("enter");

    String script = "displayMailmgr.pl";
    EspScript escript = new EspScript();
    int ret_code = escript.execute(script);
    if( 0 != ret_code) {
      Message.addAllText(p_req, Message.ERROR, escript.getStderr());
      trace.write("exit");
      return null;
    }
    else {
      // The output is split on spaces only, and generate trims each token, so a trailing newline
      // after the address is removed.
      return new StringTokenizer(escript.getStdout(), " ");
    }
  }


  public String process(HttpServletRequest req, HttpServletResponse response) {
    Trace trace = new Trace("config_mail_list_mgr.generate");
    trace.write("enter");

    String admin_id = EspUtil.getAdminId(req);
    Log log = new Log(Log.FAC_SYSCFG, admin_id);
    String param = EspUtil.getParameter(req,"stype");
    // The cfgsendmail action skips the address check and changes nothing here.
    if(param.equals("cfgsendmail")) {
      trace.write("exit");
      return "redirect:/servlet/eSPConfig?Key=form&form=config_sendmail";
    }

    String emailaddr = EspUtil.getParameter(req,"emailaddr").trim();
    // root is accepted alongside any address that isEmailValid accepts. A rejected address is
    // named in the error, and no script is run.
    if (!EspUtil.isEmailValid(emailaddr) && !emailaddr.equals("root")) {
      Message.addText(req, Message.ERROR, log.error("bad_email_address", emailaddr));
      trace.write("exit");
      return "redirect:/servlet/eSPConfig?Key=form&form=config_mail_list_mgr";
    }
    String enabled = EspUtil.getParameter(req,"enable");
    EspScript script_bin = new EspScript();

    // Only enable passes the address, to the configure script. disable runs the unconfigure script
    // without it, and any other value changes nothing and adds no message.
    if(enabled.equals("enable")) {
      int ret_code = script_bin.execute("configureMailmgr.pl", "--adminaddr="+emailaddr);
      if(0 != ret_code)  {
       Message.addAllText(req, Message.ERROR, script_bin.getStderr());
      } else {
       Message.add(req, Message.SUCCESS, "MailList_Enabled");
      }
    } else if (enabled.equals("disable")) {
      int ret_code = script_bin.execute("unconfigureMailmgr.pl");
      if(0 != ret_code)  {
        Message.addAllText(req, Message.ERROR, script_bin.getStderr());
      }
      else {
        Message.add(req, Message.SUCCESS, "MailList_Disabled");
      }
    }

    trace.write("exit");
    return "redirect:/servlet/eSPConfig?Key=form&form=config_mail_list_mgr";
  }
}
