/*
 * Changes the root password. generate renders the form with any pending status messages, and
 * process validates the three fields and runs chngrootpass.pl. Every path of process returns this
 * same form name, so its success or error message is shown on redisplay.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class sec_syspasswd implements EspModuleInterface, MessageCodes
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
    Trace trace = new Trace("sec_syspasswd.generate");
    trace.write("enter");

    String html = EspUtil.getHtml (request,
                                   "sec_syspasswd");
    html = EspUtil.replace (html,
                            "$status_message",
                            Message.toHtml (request));
    Message.clear (request);

    trace.write ("exit");

    return html;
  }

  public String process(HttpServletRequest request,
                        HttpServletResponse response)
  {
    Trace trace = new Trace("sec_syspasswd.process");
    trace.write("enter");
    Log log = new Log (Log.FAC_SECURITY, EspUtil.getAdminId(request));

    //Assigning passwords
    String cPasswd=request.getParameter("cpassword").trim();
    String nPasswd=request.getParameter("npassword").trim();
    String vnPasswd=request.getParameter("vnpassword").trim();

    // The arguments are built before validation, but the script runs only if both checks below
    // pass.
    Vector option = new Vector();
    option.addElement("chngrootpass.pl");
    option.addElement("--password=" + nPasswd);
    option.addElement("--oldpassword=" + cPasswd);

    // Only the current and verify fields are tested for emptiness. An empty new password still
    // fails, because it cannot equal a non-empty verify value and so reaches the mismatch error.
    if ( (!cPasswd.equals("")) && (!vnPasswd.equals("")) )
    {
      // The comparison is exact and made after trimming, so values that differ only in surrounding
      // spaces count as matching.
      if  (nPasswd.equals(vnPasswd))
      {
          //Script will be run here
          EspScript script = new EspScript ();

          String adminId = EspUtil.getAdminId(request);
          if (adminId != null)
            option.addElement("--admin=" + adminId);

          // Exit code 0 means success; otherwise each stderr line is shown as an error.
          if (script.execute (option) == 0)
          {
            Message.add (request,
                         Message.SUCCESS,
                         "success");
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
                         log.error(
                            "passwords_do_not_match"));
      }
    }
    else
    {
      // Passwords are required
      Message.addText (request, Message.ERROR,
                       log.error("Password_Required"));
    }

    trace.write("exit");
    return "sec_syspasswd";
  }
}
