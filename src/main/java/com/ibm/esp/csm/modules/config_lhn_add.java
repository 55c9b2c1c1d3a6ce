/*
 * Serves the form for adding a host-name entry and handles its submission. generate fills the form
 * template from three session values, which process leaves behind when it rejects an input, then
 * clears them so that a later fresh visit starts empty. Status messages queued by process are
 * rendered and cleared in the same pass. process checks the hostname, address and aliases,
 * compares the address with the current listing from the hosts script, then stores the entry. It
 * redirects to the list form on success, or back to this form on failure.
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

public class config_lhn_add implements EspModuleInterface, MessageCodes {
  public static final String IBMCopyright ="Licensed Materials - Property of Sample Vendor\n" +
    "\n" +
    "5724-A36\n" +
    "\n" +
    "(C) Copyright Sample Vendor Inc. 2000. All Rights Reserved.\n" +
    "\n" +
    "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n";


  /**
   * Builds the add form. The session values read here are blank unless a failed process call
   * stored them, so a rejected entry reappears for correction.
   */
  public String generate(HttpServletRequest req, HttpServletResponse res) {
    Trace trace = new Trace("config_lhn_add.generate");
    trace.write("enter");
    String html = EspUtil.getHtml(req, "config_lhn_add");
    html = EspUtil.replace(html,"$ipaddr",EspSession.getString(req, "config_lhn_add_ipaddr"));
    html = EspUtil.replace(html,"$name",EspSession.getString(req, "config_lhn_add_hostname"));
    html = EspUtil.replace(html,"$aliases",EspSession.getString(req, "config_lhn_add_aliases"));
    // Clearing after substitution means the retained values are shown only once.
    EspSession.setString(req, "config_lhn_add_ipaddr","");
    EspSession.setString(req, "config_lhn_add_hostname","");
    EspSession.setString(req, "config_lhn_add_aliases","");
    html = EspUtil.replace(html,"$status_message",Message.toHtml(req));
    // Messages are cleared after rendering so they do not show again on the next page.
    Message.clear(req);
    trace.write("exit");
    return html;
  }



  /**
   * rc acts as a gate: each step runs only while rc is still 0. The first error found is the only
   * one reported, and no script runs after a failed check.
   */
  public String process(HttpServletRequest req, HttpServletResponse response) {
    Trace trace = new Trace("config_lhn_add.process");
    trace.write("enter");
    Log log = new Log(Log.FAC_NETCFG,EspUtil.getAdminId(req));
    String hostname = EspUtil.getParameter(req,"hostname");
    String ipaddr = EspUtil.getParameter(req,"ipaddr");
    String aliases = EspUtil.getParameter(req,"aliases");
    int rc=0;
    StringTokenizer token;

    // hostname is a require field
    if(hostname == null || hostname.trim().equals("")) {
      Message.addText(req,Message.ERROR, log.error("Hostname_Required"));
      rc=1;
    }

    // ipaddr is a require field
    if(rc==0) {
      if(ipaddr == null || ipaddr.trim().equals("")) {
        Message.addText(req,Message.ERROR, log.error("ipaddress_required"));
        rc=1;
      }
    }

    // names and address are passed on as single host-file tokens
    if(rc==0) {
      hostname = hostname.trim();
      ipaddr = ipaddr.trim();
      if (!isHostToken(hostname)) {
        Message.addText(req,Message.ERROR, log.error("Hostname_Required"));
        rc=1;
      } else if (!isHostToken(ipaddr)) {
        Message.addText(req,Message.ERROR, log.error("ipaddress_required"));
        rc=1;
      } else if (aliases != null) {
        // Aliases are split on whitespace, so "www mail" yields two tokens that must each pass
        // isHostToken.
        StringTokenizer alias_tok = new StringTokenizer(aliases);
        while (alias_tok.hasMoreTokens()) {
          if (!isHostToken(alias_tok.nextToken().trim())) {
            Message.addText(req,Message.ERROR, log.error("Hostname_Required"));
            rc=1;
            break;
          }
        }
      }
    }

    // reject an address that is already listed
    if (rc==0) {
      EspScript script = new EspScript();
      String cmd = "hosts.pl --list";

      // rc takes the script's exit code. A nonzero code skips the store step, and the script's
      // stderr becomes the error text.
      if ((rc=script.execute(cmd)) == 0) {
        token = new StringTokenizer(script.getStdout(),"\n");
        while (token.hasMoreTokens()) {
          // Each listing line is read as space-separated fields with the address first. The
          // comparison ignores case, so an address that differs only in letter case counts as a
          // duplicate.
          StringTokenizer fields = new StringTokenizer(token.nextToken()," ");
          String listed_ip=fields.nextToken();
          fields.nextToken();
          if (ipaddr.equalsIgnoreCase(listed_ip)) {
            Message.addText(req,Message.ERROR, log.error("duplicate_address"));
            rc=1;
            break;
          }
        }
      } else {
        Message.addAllText(req,Message.ERROR, script.getStderr());
      }
    }

    if(rc==0) {
      String cmd = "--ip=" + ipaddr + " --hostname=" + hostname + " ";
      StringTokenizer alias = new StringTokenizer(aliases);
      String token_str;
      while (alias.hasMoreTokens()) {
        token_str = alias.nextToken().trim();
        cmd = cmd+"--nickname="+token_str+" ";
      }
      EspScript script = new EspScript();
      if ((rc=script.execute("hosts.pl --set", cmd)) == 0) {
        Message.add(req, Message.SUCCESS, "success");
      } else {
        Message.addAllText(req,Message.ERROR,script.getStderr());
      }
    }

    if(rc==0) {
      trace.write("exit");
      return "redirect:/servlet/eSPConfig?Key=form&form=config_lhn";
    } else {
      // Storing the trimmed inputs lets generate refill the form after the redirect.
      EspSession.setString(req, "config_lhn_add_ipaddr",ipaddr);
      EspSession.setString(req, "config_lhn_add_hostname",hostname);
      EspSession.setString(req, "config_lhn_add_aliases",aliases);
      trace.write("exit");
      return "redirect:/servlet/eSPConfig?Key=form&form=config_lhn_add";
    }
  }

  /**
   * Accepts only non-empty strings made of ASCII letters, digits, '.', '-', '_' and ':'. Any value
   * containing a space or a quote fails, so such characters never reach the command line built
   * from these values.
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
