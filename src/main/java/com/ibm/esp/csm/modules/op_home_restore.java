package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspHtml;
import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class op_home_restore implements EspModuleInterface {

  /**
   *
   * <b>Model-View-Controller (MVC) notes:</b><br>
   * This class represents the "View" and "Controller" of an MVC design pattern.<br>
   * <br>
   * <b>Detailed notes:</b><br>
   *
   */
  public static final String IBMCopyright =
    "Licensed Materials - Property of IBM\n" +
    "\n" +
    "5724-A36\n" +
    "\n" +
    "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n" +
    "\n" +
    "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  public op_home_restore()
  {
  }

  //---------------------------------------------------------------------------
  /**
   * Allow easy division of work based on user request.
   *
   * <b>Return value notes:</b><br>
   * Always returns a valid String with the constructed HTML.<br>
   * <br>
   * <b>Detailed notes:</b><br>
   *
   * @param request The incoming HTTP request.
   * @param response The return HTTP response.
   * @return String The HTML created to display this module.
   */
  public String generate(HttpServletRequest request, HttpServletResponse response)
  {
    //make a pointer to the HTML
    String html = EspUtil.getHtml(request, "op_home_restore", "top");

    // The in-progress section is shown only when the status query exits with 0 and its trimmed
    // output starts with "running". Any other exit code or output shows the normal section,
    // because the && stops before stdout is read.
    EspScript query = new EspScript();

    if ( (query.execute("backupData.pl","--status") == 0 ) &&
         (query.getStdout().trim().startsWith("running") == true)) {

         //child process is running
         html = html + EspUtil.getHtml(request, "op_home_restore", "in_progress");    
    } else {
         html = html + EspUtil.getHtml(request, "op_home_restore", "normal");
    }

    html = html + EspUtil.getHtml(request, "op_home_restore", "bottom");

    //get host and domain name
    EspScript show = new EspScript();
    if ( show.execute("network.pl --get --all --sep=', '") == 0){

        // Output is split on commas and each field is trimmed. The third field (index 2) replaces
        // $name, so "a, b, c, d" gives "c". With fewer than three fields, $name stays in the page
        // unreplaced.
        StringTokenizer st = new StringTokenizer(show.getStdout(), ",");
        int i = 0;
        while(st.hasMoreTokens())
        {
              String info = st.nextToken().trim();
              if (i==2) 
              {
                 html = EspUtil.replace(html, "$name", info);
                 break;
              }
        i ++;
        }  
    }

    // The stored message is read and then reset, so it is shown only once.
    html = EspUtil.replace(html, "$status_message", EspHtml.getMessage(request));
    EspHtml.resetMessage(request);

    return html;
  }


  /**
   * Allow easy division of work based on user request.
   *
   * <b>Return value notes:</b><br>
   * Always returns a String with either an empty string or the name of the next Servlet request.<br>
   * <br>
   * <b>Detailed notes:</b><br>
   *
   * @param request The incoming HTTP request.
   * @param response The return HTTP response.
   * @return String Empty string or another module name to invoke.
   */
  public String process(HttpServletRequest request, HttpServletResponse response)
  {
    int errorCode=0;

    //Get user ID
    String Admin_ID = EspSession.getString(request, "UserID");

    // An empty user ID adds no --admin option to the script arguments at all.
    String Admin_Option = Admin_ID.equals("") ? "" : " --admin=" + Admin_ID;

    String prog="backupData.pl";

    //Get the requested action
    String stype = EspUtil.getParameter(request, "stype");

    // Any stype other than submit runs no script. errorCode then stays 0, so the i007 message is
    // still set below.
    if ( stype.equals("submit") ) {
      
        //restore protocol
        //Default is ftp Type
        String ftype = "ftp";

        if (ftype.equals("nfs")) {

           String nfs_server = EspUtil.getParameter(request, "nfsserver");
           String path = EspUtil.getParameter(request, "nfspath");
           String Archive = EspUtil.getParameter(request, "nfsarchive");

           if (nfs_server.length() == 0) {

               EspHtml.setMessage(request, "eServerName");
               return ("redirect:/servlet/eSPConfig?Key=form&form=op_home_restore");
           }

           if (path.length() == 0) {
               EspHtml.setMessage(request, "ePathName");
               return ("redirect:/servlet/eSPConfig?Key=form&form=op_home_restore");
           }

           // Each user value goes through quoteArg so that spaces or quotes stay inside one script
           // argument.
           String args = "--restore --protocol=nfs --svr_name="+quoteArg(nfs_server) + " --export_dir="+quoteArg(path) + " --archive="+quoteArg(Archive) + Admin_Option;

           EspScript handler = new EspScript();
           errorCode = handler.execute(prog, args);         

        } else if (ftype.equals("ftp")) {

           String ftp_server = EspUtil.getParameter(request, "ftpserver").trim();
           String path = EspUtil.getParameter(request, "ftppath").trim();
           String u_id = EspUtil.getParameter(request, "userid").trim();
           String passwd = EspUtil.getParameter(request, "passwd").trim();

           if (ftp_server.length() == 0) {
               
               EspHtml.setMessage(request, "eServerName");
               return ("redirect:/servlet/eSPConfig?Key=form&form=op_home_restore");
           }

           if (path.length() == 0) {
               EspHtml.setMessage(request, "ePathName");
               return ("redirect:/servlet/eSPConfig?Key=form&form=op_home_restore");
           }

           // An empty user ID defaults to anonymous, which also lets an empty password pass below.
           if (u_id.length() == 0) { u_id = "anonymous"; }

           // u_id is already trimmed and not empty here, so any space must be inside the name, and
           // index > 0 is enough to find it.
           if (u_id.indexOf(" ") > 0 ) {
                 EspHtml.setMessage(request, "eInvalidUID");
                 return ("redirect:/servlet/eSPConfig?Key=form&form=op_home_restore");
           }
        
           if (passwd.length() == 0 ) 
           {            
               if ( !(u_id.equals("anonymous")) ) {
                   EspHtml.setMessage(request, "ePassword");
                   return ("redirect:/servlet/eSPConfig?Key=form&form=op_home_restore");

               } else { //for anonymous
                         // Anonymous logins with no password send "anonymous" as the password.
                         passwd = "anonymous";
                      }
           }
           
           String args =" --restore --protocol=ftp" + 
                        " --svr_name="+quoteArg(ftp_server) + " --archive="+
                        quoteArg(path) + " --userid="+quoteArg(u_id) +
                        " --password="+quoteArg(passwd) + Admin_Option; 

           EspScript handler = new EspScript();
           errorCode = handler.execute(prog, args); 

        } else {
           return ("redirect:/servlet/eSPConfig?Key=form&form=op_home_restore");
        }
    }

    // A code of 77 maps to i005. Any other nonzero code becomes the message key "e" plus the code,
    // so 12 gives "e12".
    if (errorCode == 0) {
       EspHtml.setMessage(request, "i007");
    } else if (errorCode == 77 ) {
         EspHtml.setMessage(request, "i005");
      } else { //printout error number
         EspHtml.setMessage(request, "e" +errorCode);
    }
 
    return ("redirect:/servlet/eSPConfig?Key=form&form=op_home_restore");

  } 

  //---------------------------------------------------------------------------
  /**
   * Wraps a value in single quotes so that it is passed to the script as
   * one literal argument.
   */
  private static String quoteArg(String value)
  {
    // Each ' becomes '\'' (close quote, escaped quote, reopen). For example, a'b becomes 'a'\''b'
    // and an empty value becomes ''.
    return "'" + EspUtil.replace(value, "'", "'\\''") + "'";
  }

}
