/*
 * Serves the form for changing an existing host-name entry and handles its submission. The entry
 * being edited is named by the address stored in the session under config_lhn_ipaddr. generate
 * uses that address to look up the hostname and aliases in the hosts script listing, and process
 * uses it as the old address. process checks the inputs, writes the new entry and deletes the old
 * one only if the address changed. It then redirects to the list form, or back to this form with
 * an error.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class config_lhn_edit implements EspModuleInterface, MessageCodes {
  public static final String IBMCopyright ="Licensed Materials - Property of Sample Vendor\n" +
    "\n" +
    "5724-A36\n" +
    "\n" +
    "(C) Copyright Sample Vendor Inc. 2000. All Rights Reserved.\n" +
    "\n" +
    "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n";


  /**
   * Fills the edit form from the listing line whose first field matches the session address,
   * ignoring case. If no line matches, the hostname and aliases stay empty.
   */
  public String generate(HttpServletRequest req, HttpServletResponse res) {
    Trace trace = new Trace("config_lhn_edit.generate");
    trace.write("enter");
    String html = EspUtil.getHtml(req,"config_lhn_edit");
    String ipaddr,hostname = "";
    String aliases = "";
    ipaddr = EspSession.getString(req,"config_lhn_ipaddr");
    EspScript script = new EspScript();
    if (0 == script.execute("hosts.pl --list")) {
      StringTokenizer token = new StringTokenizer(script.getStdout(),"\n");
      while (token.hasMoreTokens()) {
        StringTokenizer fields = new StringTokenizer(token.nextToken()," ");
        String listed_ip = fields.nextToken();
        if (ipaddr.equalsIgnoreCase(listed_ip)) {
          hostname = fields.nextToken();
          while (fields.hasMoreTokens()) {
            aliases = aliases + fields.nextToken()+"\n";
          }
        }
      }
    } else {
      Message.addAllText(req,Message.ERROR,script.getStderr());
    }
    html = EspUtil.replace(html,"$name",hostname);
    html = EspUtil.replace(html,"$ipaddr",ipaddr);
    html = EspUtil.replace(html,"$aliases",aliases);
    html = EspUtil.replace(html,"$status_message",Message.toHtml(req));
    Message.clear(req);
    trace.write("exit");
    return html;
  }



  /**
   * Unlike the add form, each check here returns at once with its own redirect. The entered values
   * are not saved to the session, so the form is redisplayed from the listing.
   */
  public String process(HttpServletRequest req, HttpServletResponse response) {
    Trace trace = new Trace("config_lhn_edit.process");
    trace.write("enter");
    Log log = new Log(Log.FAC_NETCFG,EspUtil.getAdminId(req));
    String hostname = EspUtil.getParameter(req,"hostname");
    String ipaddr = EspUtil.getParameter(req,"ipaddr");
    String aliases = EspUtil.getParameter(req,"aliases");
    String old_ip = EspSession.getString(req,"config_lhn_ipaddr");
    String admin_str = EspSession.getString(req,"UserID");

    // The --admin option is appended only when a user id is in the session, giving " --admin=<id>"
    // on both the set and delete commands.
    if (admin_str.length() > 0)
      admin_str = " --admin="+admin_str;

    // hostname is a require field
    if(hostname == null || hostname.trim().equals("")) {
      Message.addText(req,Message.ERROR, log.error("Hostname_Required"));
      trace.write("exit");
      return "redirect:/servlet/eSPConfig?Key=form&form=config_lhn_edit";
    }
    // ipaddr is a require field
    if(ipaddr == null || ipaddr.trim().equals("")) {
      Message.addText(req,Message.ERROR, log.error("ipaddress_required"));
      trace.write("exit");
      return "redirect:/servlet/eSPConfig?Key=form&form=config_lhn_edit";
    }
    hostname = hostname.trim();
    ipaddr = ipaddr.trim();
    if (!isHostToken(hostname)) {
      Message.addText(req,Message.ERROR, log.error("Hostname_Required"));
      trace.write("exit");
      return "redirect:/servlet/eSPConfig?Key=form&form=config_lhn_edit";
    }
    if (!isHostToken(ipaddr)) {
      Message.addText(req,Message.ERROR, log.error("ipaddress_required"));
      trace.write("exit");
      return "redirect:/servlet/eSPConfig?Key=form&form=config_lhn_edit";
    }
    StringTokenizer alias;
    String token;
    if (aliases != null) {
      alias = new StringTokenizer(aliases);
      while (alias.hasMoreTokens()) {
        if (!isHostToken(alias.nextToken().trim())) {
          Message.addText(req,Message.ERROR, log.error("Hostname_Required"));
          trace.write("exit");
          return "redirect:/servlet/eSPConfig?Key=form&form=config_lhn_edit";
        }
      }
    }
    // update the settings file
    String cmd;
    EspScript script = new EspScript();

    // Aliases are wrapped in double quotes in each --nickname option here, unlike in the add form.
    cmd = "hosts.pl --set "+" --ip="+ipaddr+" --hostname="+hostname+admin_str;
    alias = new StringTokenizer(aliases);
    while (alias.hasMoreTokens()) {
      token = alias.nextToken().trim();
      cmd = cmd+" --nickname=\""+token+"\"";
    }
    if (0 != script.execute(cmd)) {
      Message.addAllText(req,Message.ERROR,script.getStderr());
      trace.write("exit");
      return "redirect:/servlet/eSPConfig?Key=form&form=config_lhn_edit";
    }

    // the old entry goes only once the new one is stored
    if (!ipaddr.equals(old_ip)) {
      cmd = "hosts.pl --delete="+old_ip + admin_str;
      script.execute(cmd);
    }
    // Everything went ok.
    Message.add(req, Message.SUCCESS, "success");
    trace.write("exit");
    return "redirect:/servlet/eSPConfig?Key=form&form=config_lhn";
  }

  /**
   * Same check as in the add form: the value must be non-empty and contain only ASCII letters,
   * digits, '.', '-', '_' and ':'. A value with a space or a quote fails.
   */
  private static boolean isHostToken(String s) {
    if (s == null || s.length() == 0) return false;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
            || c == '.' || c == '-' || c == '_' || c == ':')) {
        return false;
      }
    }
    return true;
  }
}
