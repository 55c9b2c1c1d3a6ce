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

/**
 * This module generates the page that lists local host names and maps it to /servlet/eSPConfig.
 * <p>
 */

public class config_lhn implements EspModuleInterface, MessageCodes
{
   public static final String IBMCopyright =
   "Licensed Materials - Property of IBM\n\n" +
   "5724-A36\n\n" +
   "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\n" +
   "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
   "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

   /**
    * This method will process the local host names and insert
    * the information as HTML into the generated page.
    * <p>
    * @param req HttpServletRequest
    * @param res HttpServletResponse
    * @return String containing the page with the HTML inserted.
    */

   @Override
   public String generate (HttpServletRequest req, HttpServletResponse res)
   {
      // enter trace routine
      Trace trace = new Trace ("config_lhn.generate");
      trace.write ("enter");

      // Pull down the "top" of the HTML code specific to this config module
      String full_session_html = EspUtil.getHtml(req, "config_lhn", "top");
      // Get the base HTML for each local host name and for each space delimited token
      // in each line of alias names.
      String hostHTML = EspUtil.getHtml (req, "config_lhn", "host_row");
      String aliasHTML = EspUtil.getHtml (req, "config_lhn", "alias_row");

      // Controlling one line's color and the next
      String color = "";

      // Instance a script to run the hosts list
      EspScript script = new EspScript();

      if (script.execute("hosts.pl --list")==0) {
         String host_list = script.getStdout();
         StringTokenizer st = new StringTokenizer(host_list, "\n");
         while (st.hasMoreTokens()) {
            String line = st.nextToken();
            StringTokenizer lst = new StringTokenizer(line, " ");
            String ipaddr = lst.nextToken();
            String name = lst.nextToken();
            String newHostHTML = new String(hostHTML);
            newHostHTML = EspUtil.replace(newHostHTML, "$name", name);
            newHostHTML = EspUtil.replace(newHostHTML, "$ipaddr", ipaddr);
            newHostHTML = EspUtil.replace(newHostHTML, "$ipaddr", ipaddr);
            newHostHTML = EspUtil.replace(newHostHTML, "$color", color);
            if (lst.hasMoreTokens()) {
               while (lst.hasMoreTokens()) {
                  String alias = lst.nextToken();
                  String newAliasHTML = newHostHTML;
                  newAliasHTML = EspUtil.replace(newAliasHTML, "$alias", alias);
                  full_session_html = full_session_html + newAliasHTML;
                  newHostHTML = new String(aliasHTML);
                  newHostHTML = EspUtil.replace(newHostHTML, "$color", color);
               }
            }
            else {
               String newAliasHTML = newHostHTML;
               newAliasHTML = EspUtil.replace(newAliasHTML, "$alias", "&nbsp;");
               full_session_html = full_session_html + newAliasHTML;
            }
            if (color.equals(""))
               color = "#CCCCCC";
            else
               color = "";
         }
      }
      else {
         Message.addAllText(req, Message.ERROR, script.getStderr());
      }

      // Now put the "bottom" into the full session
      full_session_html = full_session_html + EspUtil.getHtml (req, "config_lhn", "bottom");

      full_session_html = EspUtil.replace(full_session_html, "$status_message", Message.toHtml(req));
      Message.clear(req);

      trace.write("exit");
      return (full_session_html);
   }


   public String process (HttpServletRequest req, HttpServletResponse res)
   {
      //enter trace routine
      Trace trace = new Trace ("config_lhn.process");
      trace.write ("enter");

      Log log = new Log(Log.FAC_NETCFG, EspUtil.getAdminId(req));

      String stype = EspUtil.getParameter (req, "stype");
      String ipaddr = EspUtil.getParameter (req, "ipaddr");

      if (stype.equals("add")) {
          trace.write("exit");
          return ("redirect:/servlet/eSPConfig?Key=form&form=config_lhn_add");
      }
      else if (stype.equals("edit")) {
          if (!ipaddr.equals("")) {
              EspSession.setString(req, "config_lhn_ipaddr", ipaddr);
              trace.write("exit");
              return ("redirect:/servlet/eSPConfig?Key=form&form=config_lhn_edit");
          }
          else
              Message.addText(req, Message.ERROR, log.error("selection_required"));
      }
      else if (stype.equals("delete")) {
        if (ipaddr.equals(""))
            Message.addText(req, Message.ERROR, log.error("selection_required"));
        else if (EspUtil.stringContains(ipaddr, " \r\n\t\f"))
            Message.addText(req, Message.ERROR, log.error("submit_error"));
        else
            deleteHost(req, ipaddr);
      }
      else {
          Message.addText(req, Message.ERROR, log.error("submit_error"));
      }

      trace.write("exit");
      return ("redirect:/servlet/eSPConfig?Key=form&form=config_lhn");
   }

   /**
    * Deletes a host using hosts.pl
    * @param req HttpServletRequest
    * @param ipaddr IP address to delete
    */
   private void deleteHost(HttpServletRequest req, String ipaddr)
   {
      Trace trace = new Trace ("config_lhn.deleteHost");
      trace.write("enter");

      EspScript script = new EspScript();
      String arguments = "hosts.pl --delete=" + ipaddr;
      String admin = EspSession.getString(req, "UserID");
      if (admin != null) {
         arguments = arguments + " --admin=" + admin;
      }
      if (script.execute(arguments) == 0) {
         new Log(Log.FAC_NETCFG, admin);
         Message.add(req, Message.SUCCESS, "success");
      }
      else {
         Message.addAllText(req, Message.ERROR, script.getStderr());
      }

      trace.write("exit");
   }

}
