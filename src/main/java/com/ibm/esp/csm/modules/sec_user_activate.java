/*
 * Activates a user account by user id. process runs activateLinuxUser.pl with the id and the admin
 * option, adds a success message naming the user or the script's stderr, and redirects back to
 * this form. generate fills $userid from the session key "sec_user_activate_user" and clears that
 * key after one read.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class sec_user_activate implements EspModuleInterface, MessageCodes
{
  public static final String IBMCopyright =
  "Licensed Materials - Property of Contoso\n\n" +
  "5724-A36\n\n" +
  "(C) Copyright Contoso Ltd 2000. All Rights Reserved.\n\n" +
  "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
  "restricted by GSA ADP Schedule Contract with Contoso Ltd.\n";

  private String uid = null;
  private boolean selfSelect = false;

  public String generate(HttpServletRequest request,
                         HttpServletResponse response)
  {
    Trace trace = new Trace ("sec_user_activate.generate");
    trace.write ("enter");

    String html = EspUtil.getHtml (request, "sec_user_activate");

    String userid = EspSession.getString (request,
                                       "sec_user_activate_user");
    // The key is cleared right after reading so a user id is shown only once.
    EspSession.setString (request, "sec_user_activate_user", "");

    html = EspUtil.replace (html, "$userid", userid);

    html = EspUtil.replace (html,
                            "$status_message",
                            Message.toHtml (request));
    Message.clear (request);

    return html;
  }

  public String process (HttpServletRequest request,
                         HttpServletResponse response)
  {
    Trace trace = new Trace ("sec_user_activate.process");
    trace.write ("enter");
    Log log = new Log (Log.FAC_SYSUSER, EspUtil.getAdminId(request));

    String admin = EspUtil.getAdminId(request);
    String adminOption = "";
    // With an empty admin id, no --admin argument is passed.
    if (!admin.equals(""))
       adminOption = "--admin=" + admin;

    String userid = EspUtil.getParameter (request, "userid");

    // An empty or missing user id gives the no_user_supplied error and the script is not run.
    if ((userid != null) && (!userid.equals("")))
    {
       EspScript script = new EspScript ();
       Vector args = new Vector ();
       args.addElement ("activateLinuxUser.pl");
       args.addElement ("--userid=" + userid);
       if (!adminOption.equals(""))
         args.addElement (adminOption);
       if (script.execute (args) == 0)
       {
         // The user id is passed as an argument of the User_Activated message so the success text
         // can name the user.
         Message.add (request,
                      Message.SUCCESS,
                      "User_Activated",
                      userid);
       }
       else
       {
         Message.addAllText (request,
                             Message.ERROR,
                             script.getStderr ());
       }
    }
    else
    {
      Message.addText (request,
                       Message.ERROR,
                       log.error("no_user_supplied"));
    }

    trace.write ("exit");
    // Every outcome redirects back to this form, where generate shows the added message.
    return "redirect:/servlet/eSPConfig?Key=form&form=sec_user_activate";
  }
}
