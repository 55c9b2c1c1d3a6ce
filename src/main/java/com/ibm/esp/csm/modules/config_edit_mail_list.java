package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This module generates config_edit_mail_list.html and maps
 * it to /servlet/eSPConfig.
 * <p>
 */

public class config_edit_mail_list implements EspModuleInterface, MessageCodes
{
   public static final String IBMCopyright =
   "Licensed Materials - Property of IBM\n\n" +
   "5724-A36\n\n" +
   "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\n" +
   "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
   "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

   /************************************
    * Members used as part of the form *
    ************************************/

   private String listname = "";
   private String passwd   = "";
   private String vpasswd  = "";
   private String emailaddrs = "";
   private boolean subscribe = false;
   private boolean anypost = false;

   /**
    * This method processes the display portion of the module.
    * <p>
    * @param req HttpServletRequest
    * @param res HttpServletResponse
    * @return HTML page specific to this module.
    */

   @Override
   public String generate (HttpServletRequest req, HttpServletResponse res)
   {
      // enter trace routine
      Trace trace = new Trace ("config_edit_mail_list.generate");
      trace.write ("enter");

      String html = EspUtil.getHtml (req, "config_edit_mail_list");

      // get the list name from the session and replace $listname in the
      // html with it
      listname = EspSession.getString (req, "config_edit_mail_list_listname");
      html = EspUtil.replace (html, "$listname", Message.escapeHtml(listname));

      String edit_mode = req.getParameter("edit");
      trace.write ("Edit Paramater: "+edit_mode);
      if (edit_mode != null && edit_mode.equals("yes")) {
         html = EspUtil.replace (html, "$edit", "yes");
      }
      else {
         html = EspUtil.replace (html, "$edit", "no");
      }

      // Get the rest of the list configuration data
      StringTokenizer st = getListData (req);

      // Replace the $password, $vpassword tags if password was retrieved
      if (st != null) {
         passwd = st.nextToken();
         passwd = passwd.trim();
         if (! passwd.equals("")) {
            vpasswd = passwd;
            html = EspUtil.replace (html, "$password", Message.escapeHtml(passwd));
            html = EspUtil.replace (html, "$vpassword", Message.escapeHtml(vpasswd));
         }

         // select the anypost check box if the list allows
         // any post
         String anypost_selected = st.nextToken().trim();
         if (! anypost_selected.equals("")) {
            if (anypost_selected.equals("ANYPOST"))
               html = EspUtil.replace(html, "$anypost", "CHECKED");
            else
               html = EspUtil.replace(html, "$anypost", "");
         }

         // select the subscribe check box if the list is
         // open for subscription
         String subscribe_selected = st.nextToken().trim();
         if (! subscribe_selected.equals("")) {
            if (subscribe_selected.equals("OPEN"))
               html = EspUtil.replace(html, "$subscribe", "CHECKED");
            else
               html = EspUtil.replace(html, "$subscribe", "");
         }

	     String emailList = "";
	     while (st.hasMoreTokens()) {
	 	    String token = st.nextToken().trim();
	 	    if (!token.equals("")) {
	             // add the email address to the email address text box
	             emailList = emailList + "\n" + token;
             }
         }

         html = EspUtil.replace(html, "$emaillist", Message.escapeHtml(emailList.trim()));
      }

      String result = EspUtil.convert (req, html);
      result = EspUtil.replace (result, "$status_message", Message.toHtml(req));
      Message.clear(req);

      trace.write("exit");
      return (result);
   }

   /**
    * This method gets data from the form input and places in global string.
    * <p>
    * @param req HttpServletRequest
    * @return Return code as an integer, 0 if everything ok, positive integer
    *         otherwise.
    */

   private int getFormData (HttpServletRequest req)
   {
      // enter trace routine
      Trace trace = new Trace ("config_edit_mail_list.getFormData");
      trace.write ("enter");
      Log log = new Log (Log.FAC_SYSCFG, EspUtil.getAdminId(req));

      int ret = 0;

      // get the fields
      listname = EspUtil.getParameter (req, "listname").trim();
      passwd   = EspUtil.getParameter (req, "password").trim();
      vpasswd  = EspUtil.getParameter (req, "vpassword").trim();
      emailaddrs = EspUtil.getParameter (req, "emaillist").trim();
      String subscribe_checked = EspUtil.getParameter (req, "subscribe");
      String anypost_checked = EspUtil.getParameter (req, "anypost");

      // validate the fields
      if (listname.length() == 0) {
         Message.addText(req, Message.ERROR, log.error("MailList_Name_Required"));
         ret = 1;
      }
      else if (!isListnameValid(listname)) {
         Message.addText(req, Message.ERROR, log.error("MailList_Name_Invalid"));
         ret = 1;
      }
      else if (passwd.length() == 0) {
         Message.addText(req, Message.ERROR, log.error("password_not_supplied"));
         ret = 1;
      }
      else if (EspUtil.stringContains(passwd, " \r\n\t\f")) {
         Message.addText(req, Message.ERROR, log.error("submit_error"));
         ret = 1;
      }
      else if (vpasswd.length() == 0) {
         Message.addText(req, Message.ERROR, log.error("verify_password_not_supplied"));
         ret = 1;
      }
      else if (!passwd.equals(vpasswd)) {
         Message.addText(req, Message.ERROR, log.error("passwords_do_not_match"));
         ret = 1;
      }
      else if (emailaddrs.trim().equals("")) {
         Message.addText(req, Message.ERROR, log.error("Email_Address_Required"));
         ret = 1;
      }

      // validate the email address list
      if (emailaddrs != null) {
         // do not let email address text area fool us
         emailaddrs = emailaddrs.replace('\n',' ');
         StringTokenizer st = new StringTokenizer(emailaddrs);
         emailaddrs = "";
         while (st.hasMoreTokens()) {
            String tkn = st.nextToken().trim();
            if (EspUtil.isEmailValid(tkn)) {
               if (emailaddrs.equals(""))
                   emailaddrs = tkn;
                 else
                   emailaddrs = emailaddrs+","+tkn;
            }
            else {
               Message.addText(req, Message.ERROR, log.error("bad_email_address",tkn));
               ret = 1;
            }
         }
      }
	  if (subscribe_checked != null && subscribe_checked.trim().equals("subscribe"))
	     subscribe = true;
	  else
		 subscribe = false;

	  if (anypost_checked != null && anypost_checked.trim().equals("anypost"))
	     anypost = true;
	  else
		 anypost = false;

      trace.write("exit");
      return (ret);
   }

   /**
    * This method will run the displayMaillist.pl script.
    * <p>
    * @param req HttpServletRequest
    * @return Tokenizer over the script output, or null if the script failed.
    */

   private StringTokenizer getListData (HttpServletRequest req)
   {
      // enter trace routine
      Trace trace = new Trace ("config_edit_mail_list.getFormData");
      trace.write ("enter");

      EspScript script = null;
      String scriptName = "displayMaillist.pl";
      int ret = 0;
      String scriptParam;

      script = new EspScript();
      if (ret == 0) {
        scriptParam = "--name="+listname;
        ret = script.execute (new String[] {scriptName, scriptParam});
      }
      if (ret != 0) {
         Message.addAllText (req, Message.ERROR, script.getStderr());
         trace.write("exit");
         return(null);
      }

      trace.write("exit");
      return (new StringTokenizer(script.getStdout()));
   }
   /**
    * This method will test a string for validity of mail List name rules.
    * <p>
    * @param sname String
    * @return True if valid, false otherwise.
    */

   public static boolean isListnameValid (String sname)
   {
      Trace trace = new Trace ("EspUtil.isListnameValid('"+sname+"')");

      // no whitespace (incl newline) is allowed
      if (EspUtil.stringContains(sname," \r\n\t\f")) {
         trace.write("Mail List name contains whitespace");
         return (false);
      }


      // The name must be a sequence of dot-separated subcomponents, each of which
      // must consist of digits, letters, hyphen or underscore
      StringTokenizer st = new StringTokenizer(sname,".");
      char c;
      while (st.hasMoreTokens()) {
        String part = st.nextToken();
        for (int i=0; i<part.length();i++) {
            c = part.charAt(i);
            if (!Character.isDigit(c) &&
                ((c<'a') || (c>'z')) && ((c<'A') || (c>'Z')) &&
                (c != '-') && (c != '_')) {
              trace.write("Mail List name contains invalid character: " + c);
              return(false);
            }
        }
      }

       return (true);
   }

   public String process (HttpServletRequest req, HttpServletResponse res)
   {
      // enter trace routine
      Trace trace = new Trace ("config_edit_mail_list.process");
      trace.write ("enter");

      EspScript script = null;
      String scriptName = "updateMaillist.pl";
      int ret=0;
      Vector scriptParam;

      ret = getFormData(req);

      if (ret == 0) {
        script = new EspScript();
        scriptParam = new Vector(Arrays.asList(new String[] {scriptName, "--name="+listname, "--edit", "--passwd="+passwd, "--addrs="+emailaddrs}));
        if (subscribe)
            scriptParam.addElement("--subscribe");
        if (anypost)
            scriptParam.addElement("--anypost");
        ret = script.execute (scriptParam);
        if (ret != 0) {
           trace.write("exit");

           String edit_mode = req.getParameter("edit");
           trace.write ("Edit Paramater: "+edit_mode);
           if (edit_mode != null && edit_mode.equals("yes")) {
                EspSession.setString(req, "config_edit_mail_list_listname", listname);
                return ("redirect:/servlet/eSPConfig?Key=form&form=config_edit_mail_list&edit=yes");
           }
           else {
                EspSession.setString(req, "config_edit_mail_list_listname", listname);
                return ("redirect:/servlet/eSPConfig?Key=form&form=config_edit_mail_list&edit=no");
           }
        }

        Message.add(req, Message.SUCCESS, "MailList_Updated");
      }

      trace.write("exit");

      String edit_mode = req.getParameter("edit");
      trace.write ("Edit Paramater: "+edit_mode);
      if (edit_mode != null && edit_mode.equals("yes")) {
           EspSession.setString(req, "config_edit_mail_list_listname", listname);
           return ("redirect:/servlet/eSPConfig?Key=form&form=config_edit_mail_list&edit=yes");
      }
      else {
           EspSession.setString(req, "config_edit_mail_list_listname", listname);
           return ("redirect:/servlet/eSPConfig?Key=form&form=config_edit_mail_list&edit=no");
      }

   }
}
