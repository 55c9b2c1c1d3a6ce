/*
 * Renders and processes the root-password page, switching between a first-time initialisation form
 * and a normal change form according to the persisted Initialized value. generate builds the page
 * from named HTML sections and shows the session's status_msg once. process reads the submitted
 * fields, runs chngrootpass.pl with shell-quoted arguments, records the outcome in status_msg and
 * returns the key of the next page. During initialisation the session keeps the last accepted
 * passwords under rootpass and oldrootpass, so blank fields on a later submit reuse them.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class admin_root implements EspModuleInterface
{
  public static final String IBMCopyright =
  "Licensed Materials - Property of IBM\n\n" + 
  "5724-A36\n\n"                             +
  "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\n" +
  "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
  "restricted by GSA ADP Schedule Contract with IBM Corp.\n";
 
  public String generate(HttpServletRequest request,HttpServletResponse response)
  {
    String state = EspUtil.getPersistantData("Initialized");
    String out   = "";
  
    out += EspUtil.getHtml(request,"admin_root","head");      /* Generate HTML Head*/
  
    // A value of "0" selects the initialisation sections; any other value selects the normal
    // change-password sections, and both share the body section.
    if (state.compareTo("0") == 0) {
      out+=EspUtil.getHtml(request,"admin_root","init_header");/* Generate Init Page Top Title */
      out+=EspUtil.getHtml(request,"admin_root","body");      /* Generate Page Body */
      out+=EspUtil.getHtml(request,"admin_root","init");      /* Get's HTML code for init root password */
    }
    else {
      out+=EspUtil.getHtml(request,"admin_root","normal_header");/* Generate Reg Page Top Title   */
      out+=EspUtil.getHtml(request,"admin_root","body");         /* Generate Page Body */
      out+=EspUtil.getHtml(request,"admin_root","normal");       /* Get's HTML code for change root password */
    }
  
    out += EspUtil.getHtml(request,"admin_root","tail");   /* Generate Table Tail  */
    // The status message is shown only once: it is appended after the tail and then cleared, so a
    // refresh does not repeat it.
    out += EspSession.getString(request,"status_msg");
    EspSession.setString(request,"status_msg","");
    return(out);
  }
  
  
  public String process(HttpServletRequest request,HttpServletResponse response)
  {
    String curpwd    = EspUtil.getParameter(request,"curpwd").trim();
    String pwd       = EspUtil.getParameter(request,"newpwd").trim();
    String vrfy      = EspUtil.getParameter(request,"verifypwd").trim();
    String parm      = "--password="+quoteArg(pwd)+" --oldpassword="+quoteArg(curpwd);
    String state     = EspUtil.getPersistantData("Initialized");
    String UserID    = "";
    int exitCode = 0;
  
    if (state.compareTo("0") == 0) {
  
      /* Data Validation if blank use previous value! */
      if (curpwd.compareTo("") == 0)
        curpwd = EspSession.getString(request,"oldrootpass");
      if (pwd.compareTo("")    == 0)
        pwd = EspSession.getString(request,"rootpass");
      if (vrfy.compareTo("")   == 0)
        vrfy = EspSession.getString(request,"rootpass");
  
      // Rebuilt because blank fields may have been replaced with session values above, and the
      // first build used the raw input.
      parm = "--password="+quoteArg(pwd)+" --oldpassword="+quoteArg(curpwd);
    }
  
    if (pwd.compareTo(vrfy) == 0) {
      EspScript cmd = new EspScript();
      UserID = EspSession.getString(request,"UserID");
      if (UserID != null)
        parm += " --admin="+quoteArg(UserID);
      exitCode = cmd.execute("chngrootpass.pl",parm);
      // The script's exit-code message is shown only when both the current and verify fields are
      // non-empty; otherwise ePwdReq is shown, even if the script succeeded.
      if ((curpwd.compareTo("") != 0) && (vrfy.compareTo("") !=0))
        EspSession.setString(request, "status_msg",EspUtil.getScriptMsg(request, "chngrootpass.pl",exitCode));
      else
        EspSession.setString(request, "status_msg",EspUtil.getString(request,"ePwdReq"));

      if ((exitCode==0)&&(state.compareTo("0")==0)) {
        EspSession.setString(request,"rootpass",pwd);
        EspSession.setString(request,"oldrootpass",curpwd);
      }
    }
    else
    {
      EspSession.setString(request, "status_msg",EspUtil.getString(request,"e14"));
      exitCode = -1;
    }
  
    // A successful run during initialisation moves on to init_network with no message. Every other
    // outcome, including a mismatch (exitCode -1), returns to admin_root to show status_msg.
    if ( (state.compareTo("0")==0) && (exitCode == 0) ) {
      EspSession.setString(request, "status_msg","");
      return("init_network");
    }
    else
      return("admin_root");
  }

  /**
   * Wraps the value in single quotes for a shell command line and turns each embedded quote into
   * '\'' so it closes, escapes and reopens the quoting; for example it's becomes 'it'\''s'. A null
   * value becomes the text null.
   */
  private static String quoteArg(String value)
  {
    String text = String.valueOf(value);
    StringBuffer quoted = new StringBuffer("'");
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\'')
        quoted.append("'\\''");
      else
        quoted.append(c);
    }
    return quoted.append('\'').toString();
  }
  
}
