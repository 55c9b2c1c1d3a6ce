/*
 * Lists the mail lists and dispatches the actions of the list page. generate and isListed both
 * call getMailLists, which runs displayMaillist.pl and returns its output split into lines. Each
 * line holds a list name followed by whitespace-separated addresses. generate renders one template
 * row per line, choosing the longrow template for lists with more than two addresses, and passes
 * the edit flag through. process routes add and edit to their own forms, keeping the chosen name
 * in the session for edit, and deletes a list only when its name appears in the current output.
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

public class config_mail_list implements EspModuleInterface, MessageCodes {
  public static final String IBMCopyright ="Licensed Materials - Property of Sample Vendor\n" +
    "\n" +
    "5724-A36\n" +
    "\n" +
    "(C) Copyright Sample Vendor Inc. 2000. All Rights Reserved.\n" +
    "\n" +
    "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n";


  public String generate( HttpServletRequest req, HttpServletResponse res) {
    Trace trace = new Trace("config_mail_list.generate");
    trace.write("enter");

    String html, block;
    // The page is assembled from a single template's sections: top, then one row or longrow per
    // list, then bottom.
    html = EspUtil.getHtml(req,"config_mail_list","top");
    block = EspUtil.getHtml(req,"config_mail_list","row");
    String longblock = EspUtil.getHtml(req,"config_mail_list","longrow");

    StringTokenizer token = getMailLists(req);
    if(token != null) {
      while(token.hasMoreTokens()) {
        String info = token.nextToken();
        StringTokenizer tokens = new StringTokenizer(info);
        String name = tokens.nextToken();
        String addrs = "";
        String curBlock = new String();
        int count = 0;
        while (tokens.hasMoreTokens()) {
          // Addresses are joined one per line and counted to pick the row template. For example,
          // the line "staff a@x b@y c@z" gives a count of 3 and uses longrow.
          addrs = addrs + tokens.nextToken() + "\n";
          count++;
        }
        if(count > 2)
         curBlock = longblock;
        else
         curBlock = block;
        String tblock = new String(curBlock);
        tblock = EspUtil.replace(tblock, "$listname", name);
        tblock = EspUtil.replace(tblock, "$name", name);
        tblock = EspUtil.replace(tblock, "$addrs", addrs);

        html += tblock;
      }
    }

    html += EspUtil.getHtml(req,"config_mail_list","bottom");

    String param = req.getParameter("edit");
    trace.write("Edit Paramater: " + param);
    // Any edit value other than "yes", including a missing one, renders as "no".
    if((param != null) && (param.equals("yes")))
      html = EspUtil.replace(html, "$edit", "yes");
    else
      html = EspUtil.replace(html, "$edit", "no");

    html = EspUtil.convert(req,html);

    html = EspUtil.replace(html,"$status_message",Message.toHtml(req));
    Message.clear(req);

    trace.write("exit");
    return html;
  }


  /**
   * Returns null when the script exits nonzero, after queueing its stderr as an error, so callers
   * must check for null.
   */
  public StringTokenizer getMailLists(HttpServletRequest p_req) {
    Trace trace = new Trace("config_mail_list.getUserList");
    trace.write("enter");

    String script = "displayMaillist.pl";
    EspScript escript = new EspScript();
    int ret_code = escript.execute(script);
    if( 0 != ret_code) {
      Message.addAllText(p_req, Message.ERROR, escript.getStderr());
      trace.write("exit");
      return null;
    }
    else {
      return new StringTokenizer(escript.getStdout(), "\n");
    }
  }


  public String process(HttpServletRequest req, HttpServletResponse response) {
    Trace trace = new Trace("config_mail_list.generate");
    trace.write("enter");

    String admin_id = EspUtil.getAdminId(req);
    Log log = new Log(Log.FAC_SYSUSER, admin_id);

    String param = req.getParameter("stype");
    String listname = req.getParameter("listname");
    if(param.equals("add")) {
      trace.write("exit");
      return "redirect:/servlet/eSPConfig?Key=form&form=config_add_mail_list";
    } else if (param.equals("edit")) {
      // The list name travels to the edit form through the session, while the edit flag is carried
      // on the redirect URL.
      if(listname != null)  {
        EspSession.setString(req,"config_edit_mail_list_listname", listname);
        trace.write("exit");
        String edit = req.getParameter("edit");
        trace.write("Edit Paramater: " + edit);
        if((edit != null) && (edit.equals("yes")))
          return  "redirect:/servlet/eSPConfig?Key=form&form=config_edit_mail_list&edit=yes";
        else
          return  "redirect:/servlet/eSPConfig?Key=form&form=config_edit_mail_list&edit=no";
      }
      else
        Message.addText(req, Message.ERROR, log.error("no_selection"));
    } else if (param.equals("delete")) {
      // The name must match the first field of a current listing line before it is passed to the
      // delete command. An unknown or missing name gets the no_selection error instead.
      if(listname != null && isListed(req, listname)) {
        String script = "updateMaillist.pl";
        EspScript escript = new EspScript();
        if (0 != escript.execute(script, "--delete --name="+listname))  {
          Message.addAllText(req, Message.ERROR, escript.getStderr());
        } else {
          Message.add(req, Message.SUCCESS, "MailList_Deleted");
        }
      } else {
        Message.addText(req, Message.ERROR, log.error("no_selection"));
      }
    }
    trace.write("exit");
    // Every path that has not already returned, including an unknown stype, ends on the list page
    // with edit=no.
    return "redirect:/servlet/eSPConfig?Key=form&form=config_mail_list&edit=no";
  }

  /**
   * Compares listname exactly and case-sensitively with the first token of each line. A script
   * failure counts as not listed.
   */
  private boolean isListed(HttpServletRequest p_req, String listname) {
    StringTokenizer token = getMailLists(p_req);
    if (token == null) return false;
    while (token.hasMoreTokens()) {
      StringTokenizer tokens = new StringTokenizer(token.nextToken());
      if (tokens.hasMoreTokens() && tokens.nextToken().equals(listname)) {
        return true;
      }
    }
    return false;
  }
}
