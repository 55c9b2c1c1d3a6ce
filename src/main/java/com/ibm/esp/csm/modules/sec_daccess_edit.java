/*
 * Edits one access-list entry for a daemon: generate renders the edit form and process handles its
 * submit or cancel buttons. On submit, process runs tcpwrappers.pl with the entry being replaced
 * and a new "iplist EXCEPT exceptlist" value, then redirects to the sec_daccess list on success.
 * On failure it saves the typed values in three session keys and redirects back here, so generate
 * can show them again. generate uses those saved values, and only when both lists are empty does
 * it split the selected entry at EXCEPT to fill the fields.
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
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class sec_daccess_edit implements EspModuleInterface, MessageCodes
{
  public static final String IBMCopyright =
  "Licensed Materials - Property of Contoso\n\n" +
  "5724-A36\n\n" +
  "(C) Copyright Contoso Ltd 2000. All Rights Reserved.\n\n" +
  "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
  "restricted by GSA ADP Schedule Contract with Contoso Ltd.\n";

  public String generate(HttpServletRequest request,
                         HttpServletResponse response)
   {
     Trace trace = new Trace ("sec_daccess_edit.generate");
     trace.write ("enter");

     String html = EspUtil.getHtml (request, "sec_daccess_edit");
     String selection_iplist = EspSession.getString (request, "sec_daccess_edit_iplist");
     String selection_exceptlist = EspSession.getString (request, "sec_daccess_edit_exceptlist");
     String selection = EspSession.getString (request, "sec_daccess_edit_selection");
     // The daemon name is escaped once here and then fills both the $daccess and $daemon
     // placeholders.
     String daemon_name=request.getParameter("d");
     if (daemon_name != null)
       daemon_name = Message.escapeHtml (daemon_name);

     // With nothing left from a failed submit, split the selection at EXCEPT
     if ( (selection_iplist.equals("")) && (selection_exceptlist.equals("")) )
     {
       StringTokenizer selection_lst = new StringTokenizer(selection);
       //Get the iplist parameter first.
       while (selection_lst.hasMoreTokens() )
       {
         String token = selection_lst.nextToken();
         if (token.equals("EXCEPT"))
           break;
         // Each token gets a trailing space, which the trim below removes.
         selection_iplist+=token+" ";
       }
       //Get the exceptlist parameter now.
       while (selection_lst.hasMoreTokens() )
       {
         String token = selection_lst.nextToken();
         // Every token after the first EXCEPT goes here, including any later EXCEPT.
         selection_exceptlist+=token+" ";
       }
       selection_iplist = selection_iplist.trim();
       selection_exceptlist = selection_exceptlist.trim();
     }

     html = EspUtil.replace (html, "$iplist", Message.escapeHtml (selection_iplist));
     html = EspUtil.replace (html, "$exceptlist", Message.escapeHtml (selection_exceptlist));
     // The unsplit original entry is kept so that process can pass it as --edit.
     html = EspUtil.replace (html, "$selection", Message.escapeHtml (selection));

     //Clear the session variables
     EspSession.setString (request, "sec_daccess_edit_iplist", "");
     // Clearing right after reading means the values from a failed submit fill the form only once.
     EspSession.setString (request, "sec_daccess_edit_exceptlist", "");
     EspSession.setString (request, "sec_daccess_edit_selection", "");

     html = EspUtil.replace (html, "$daccess", daemon_name);
     html = EspUtil.replace (html, "$daemon", daemon_name);

     html = EspUtil.replace (html,
                             "$status_message",
                             Message.toHtml (request));
     // The messages have just been rendered, so they are cleared to stop them showing again.
     Message.clear (request);

     trace.write ("exit");

     return html;
   }

   public String process (HttpServletRequest request,
                          HttpServletResponse response)
   {
     Trace trace = new Trace("sec_daccess_edit.process");
     trace.write("enter");
     Log log = new Log (Log.FAC_SECURITY, EspUtil.getAdminId(request));

     // stype names the pressed button; a missing value becomes "" and ends in the submit_type
     // error branch.
     String buttonName = request.getParameter ("stype");
     if (buttonName == null)
       buttonName = "";

     String daemon=request.getParameter ("daemon");

     String admin = EspUtil.getAdminId(request);
     String adminOption = "";
     // An empty admin id leaves adminOption empty, and the --admin argument is then not passed to
     // the script.
     if (!admin.equals(""))
         adminOption = "--admin=" + admin;

     if (buttonName.equals("submit"))
     {
       //Assign iplist variable
       String iplist = request.getParameter("iplist");
       //Assign exceptlist variable
       String exceptlist = request.getParameter("exceptlist");
       // Missing fields count as empty; this matters because iplist is required and exceptlist is
       // optional.
       if (iplist == null)
         iplist = "";
       if (exceptlist == null)
         exceptlist = "";

       //Remove spaces
       iplist = iplist.trim();
       exceptlist = exceptlist.trim();
       // Quotes are stripped after trimming, so spaces outside the quotes are removed first.
       iplist = EspUtil.trimQuotes (iplist);
       exceptlist = EspUtil.trimQuotes (exceptlist);
       //Assign selection variable
       String selection = request.getParameter("selection");

       if (!iplist.equals(""))
       {
           //Script will be run here
           EspScript script = new EspScript ();

           // The first element is the script name and the rest are its arguments.
           Vector script_options = new Vector ();

           script_options.addElement ("tcpwrappers.pl");
           script_options.addElement ("--" + daemon);
           script_options.addElement ("--edit=" + selection);
           script_options.addElement ("--new=" + iplist +
               (exceptlist.equals("") ? "" : " EXCEPT " + exceptlist));
           if (!adminOption.equals(""))
               script_options.addElement (adminOption);

           // Exit code 0 counts as success and returns the user to the list page for this daemon.
           if (script.execute (script_options) == 0)
           {
               Message.add (request,
                            Message.SUCCESS,
                            "success");

               trace.write ("exit");
               return "redirect:/servlet/" +
                      "eSPConfig?Key=form&form=sec_daccess&d=" + daemon;
           }
           // On failure, each stderr line becomes an error, and control falls through to save the
           // input.
           Message.addAllText (request,
                               Message.ERROR,
                               script.getStderr ());
         }
       else
       {
         Message.addText (request,
                          Message.ERROR,
                          log.error ("access_list_required"));
       }

       // Set the session variables
       EspSession.setString (request, "sec_daccess_edit_iplist", iplist);
       EspSession.setString (request, "sec_daccess_edit_exceptlist", exceptlist);
       EspSession.setString (request, "sec_daccess_edit_selection", selection);
     }
     else if (buttonName.equals ("cancel"))
     {
       // Check to see if the button pressed was the cancel button.
       trace.write ("exit");
       // Cancel leaves without running the script or touching the session.
       return "redirect:/servlet/" +
              "eSPConfig?Key=form&form=sec_daccess&d=" + daemon;
     }
     else
     {
       Message.addText (request, Message.ERROR,
                        log.error ("submit_type"));
     }

     trace.write ("exit");
     // A failed submit or an unknown button comes back to this edit form for the same daemon.
     return "redirect:/servlet/" +
            "eSPConfig?Key=form&form=sec_daccess_edit&d=" + daemon;
   }
}
