/*
 * Shows whether the admin and production HTTP servers are running, and starts, stops or gracefully
 * restarts one of them through httpaction.pl. process runs the command and saves the command text
 * and its standard output in the session. generate shows these and then queries the state of each
 * server.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles the page for starting and stopping the HTTP servers.
 */
public class http_stopstart implements EspModuleInterface {

  public static final String IBMCopyright = 
    "Licensed Materials - Property of IBM\n\n" +
    "5724-A36\n\n" +
    "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

 /**
  * Exit code 1 from a "get" query is shown as stopped, and any other code as running. The bottom
  * section with the last command is appended only when LastCmd is not empty. It is appended before
  * the state placeholders are replaced, so placeholders in either template part get filled.
  */
 public String generate(HttpServletRequest request, HttpServletResponse response)  {
        String Running = EspUtil.getString(request, "RunningState");
        String Stopped = EspUtil.getString(request, "StoppedState");

   String module = "http_stopstart";

   String contents = EspUtil.getHtml( request, module, "top" );
   String cmd = EspSession.getString(request, "LastCmd");
   if ( cmd != "" )  {
        String res = EspSession.getString(request, "LastRes");
        contents = contents + EspUtil.getHtml( request, "http_stopstart", "bottom" );
        contents = EspUtil.replace( contents, "%LastComd", cmd );
        contents = EspUtil.replace (contents, "%LastRes", res);
   }

   EspScript adminScript = new EspScript();
   int rc = adminScript.execute("httpaction.pl","--action=get adminctl");
   if ( rc == 1 )
     contents = EspUtil.replace( contents, "%adminstate", Stopped );
   else
     contents = EspUtil.replace( contents, "%adminstate", Running );
   EspScript httpScript = new EspScript();
   rc = httpScript.execute("httpaction.pl","--action=get apachectl");
   if ( rc == 1 )
     contents = EspUtil.replace( contents, "%httpstate", Stopped );
   else
     contents = EspUtil.replace( contents, "%httpstate", Running );

   return contents;

  }


  /**
   * Any SERVER other than ProductionServer targets adminctl, and any ACTION other than start or
   * stop becomes graceful. Each action begins with a blank, so the argument reads like "apachectl
   * stop". The exit code is not checked; only stdout is kept as the result.
   */
  public String process(HttpServletRequest request, HttpServletResponse response)  {
    String svr = EspUtil.getParameter(request, "SERVER");
    String server = new String();
    if (svr.compareTo("ProductionServer") == 0 ) {
      server = "apachectl";
    } else {
      server = "adminctl";
    }

    String act = EspUtil.getParameter(request, "ACTION");
    String action  = new String();
    if ( act.compareTo("StartServer") == 0 ) {
      action = " start";
    } else if ( act.compareTo("StopServer") == 0 ) {
      action = " stop";
    } else {
      action = " graceful";
    }

    String adm = "";
    String sessId = EspSession.getString(request, "UserID");
    // When a UserID is in the session, " --admin=<id>" is appended to the script argument.
    if ( sessId != null ) {
      adm = " --admin=" + sessId;
    }
    EspScript script = new EspScript();
    int rc = script.execute("httpaction.pl", server + " " + action + adm);
    String res = script.getStdout();

    EspSession.setString(request, "LastCmd", server + " " + action);
    EspSession.setString(request, "LastRes", res);

    return "http_stopstart";

  }
}
