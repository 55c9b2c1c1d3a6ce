package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Trace;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This module generates config_edit_mail_list_submit.html and maps
 * it to /servlet/eSPConfig.
 * <p>
 */

public class config_edit_mail_list_submit implements EspModuleInterface
{
   public static final String IBMCopyright =
   "Licensed Materials - Property of IBM\n\n" +
   "5724-A36\n\n" +
   "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\n" +
   "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
   "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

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
      Trace trace = new Trace ("config_edit_mail_list_submit.generate");
      trace.write ("enter");

      String result = "";

      String edit_mode = req.getParameter("edit");
      trace.write ("Edit Paramater: "+edit_mode);
      String html = EspUtil.getHtml (req, "config_edit_mail_list_submit");
      if (edit_mode != null && edit_mode.equals("yes")) {
           result = EspUtil.replace (html, "$edit", "&edit=yes");
      }
      else {
           result = EspUtil.replace (html, "$edit", "&edit=no");
      }

      trace.write("exit");
      return (result);
   }

   public String process (HttpServletRequest req, HttpServletResponse res)
   {
      // nothing to process, so just return the empty string
      return("");
   }
}
