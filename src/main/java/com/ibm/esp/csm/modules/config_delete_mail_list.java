/*
 * Deletes a mail list by name through the updateMaillist.pl script. generate shows a confirmation
 * page whose list name comes from a session key, which it then empties so the name is shown only
 * once. process runs the script with that name and redirects back to the mail list form with
 * edit=no, passing any script error text on through Message.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class config_delete_mail_list implements EspModuleInterface, MessageCodes
{
  public static final String IBMCopyright =
  "Licensed Materials - Property of Examplesoft\n" +
  "\n" +
  "5724-A36\n" +
  "\n" +
  "(C) Copyright Examplesoft Corporation 2000. All Rights Reserved.\n" +
  "\n" +
  "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
  "restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n";

  private String uid = null;

  public String generate(HttpServletRequest req, HttpServletResponse resp)
  {
    Trace trace = new Trace ("config_delete_mail_list.generate");
    trace.write("enter");

    String html = EspUtil.getHtml( req, "config_delete_mail_list");

    // Emptied right after reading, so a later visit without a fresh name does not show this one
    // again.
    String listName = EspSession.getString(req,"config_delete_mail_list_listname");
    EspSession.setString(req,"config_delete_mail_list_listname","");

    // Fill in the list name
    html = EspUtil.replace( html, "$listname", listName );

    html = EspUtil.replace(html,"$status_message",
                  Message.toHtml(req));
    Message.clear(req);

    trace.write("exit");
    return(html);
  }

  public String process( HttpServletRequest req, HttpServletResponse resp)
  {
    Trace trace = new Trace ("config_delete_mail_list.process");
    trace.write("enter");

    String adminID = EspUtil.getAdminId( req );
    Log log = new Log(Log.FAC_SYSCFG,adminID);

    String list = EspUtil.getParameter( req, "listname" );
    list = list.trim();
    
    //
    // Check that a list name was given, if not
    // display an error message and return user to the menu
    //
    if ( list != null && !list.equals("") ) {
      //
      // Perform function
      //
      EspScript cmd = new EspScript();
      // The name is single-quoted so that spaces or shell characters stay inside one argument;
      // success depends only on a zero return code.
      if ( cmd.execute( "updateMaillist.pl", "--delete --name=" + quoteArg(list) ) == 0 ) {
        //
        // Return success to user to go back to main form
        //
        Message.add(req, Message.SUCCESS, "MailList_Deleted" );
      } else {
        //
        // Return the error output of the script
        //
        Message.addAllText( req, Message.ERROR, cmd.getStderr());
      }
    } else {

      // A blank name adds an error and still redirects to the mail list form.
      Message.addText(req,Message.ERROR, log.error("no_selection"));
    }

    trace.write("exit");
    return("redirect:/servlet/eSPConfig?Key=form&form=config_mail_list&edit=no");
  }

  /** Wraps the value in single quotes for the script command line */
  private static String quoteArg(String value)
  {
    // Each embedded single quote is written as '\'', which closes the quote, adds an escaped quote
    // and reopens it; for example a'b becomes 'a'\''b'.
    StringBuffer sb = new StringBuffer("'");
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      if (c == '\'')
        sb.append("'\\''");
      else
        sb.append(c);
    }
    sb.append('\'');
    return sb.toString();
  }
}
