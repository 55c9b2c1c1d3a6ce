/*
 * Adds one host name to the session list that sec_netaccess edits: generate shows the input form
 * and any status, and process appends the trimmed name unless it is empty or already listed. The
 * change stays in the session until the list page is submitted.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class sec_netaccess_add implements EspModuleInterface, MessageCodes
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
     Trace trace = new Trace("sec_netaccess_add.generate");
     trace.write("enter");

     String html = EspUtil.getHtml (request, "sec_netaccess_add");

     html = EspUtil.replace (html,
                             "$status_message",
                             Message.toHtml (request));
     Message.clear (request);

     trace.write("exit");

     return html;
   }

   public String process (HttpServletRequest request,
                          HttpServletResponse response)
   {
     Trace trace = new Trace ("sec_netaccess_add.process");
     trace.write ("enter");

     String name = request.getParameter ("name");
     if (name == null)
       name = "";

     name = name.trim ();
     name = EspUtil.trimQuotes (name);

     // An empty name is ignored without an error message.
     if ((name != null) && (!name.equals("")))
     {
       Vector v = (Vector) EspSession.getObj (request, "sec_netaccess_hosts");

       // Creates the list if the session has none yet, so an add can come before any load.
       if (v == null)
         v = new Vector ();

       for (int i = 0; i < v.size(); i++)
       {
         // The duplicate check is an exact, case-sensitive equals, so "Host" and "host" are both
         // kept.
         if (v.elementAt (i).equals (name))
         {
           trace.write ("exit - name already in list");
           return "sec_netaccess_modified";
         }
       }

       v.addElement (name);
       // The vector is stored back after the append.
       EspSession.setObj (request, "sec_netaccess_hosts", v);
     }

     trace.write ("exit");
     // Every path ends on the modified page, which redisplays the list without rerunning the list
     // script.
     return "sec_netaccess_modified";
   }
}
