/*
 * Starts a backup of data to a remote server and builds the page that controls it. generate builds
 * the page from the top, middle and bottom sections of the op_home_backup template. It picks the
 * in_progress middle when backupData.pl --status reports running, presets the path fields from the
 * network settings and refills the saved form values. process saves the submitted parameters,
 * validates them, runs backupData.pl with each option as its own argument and maps the exit code
 * to a message key. Messages go through EspHtml and are shown and reset by the next generate.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspHtml;
import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;

import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provides generate() and process() methods for the HTML form
 * op_home_backup.html. 
 */
public class op_home_backup implements EspModuleInterface {

    public final static String IBMCopyright = 
    "Licensed Materials - Property of IBM\n" +
    "\n" +
    "5724-A36\n" +
    "\n" +
    "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n" +
    "\n" +
    "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

       public op_home_backup() {}

    public String generate(HttpServletRequest request,HttpServletResponse response) {
      String result = EspUtil.getHtml(request,"op_home_backup", "top");

      int rc;
      EspScript script = new EspScript();

      rc = script.execute("backupData.pl", "--status");
      // The in-progress check needs both a zero exit code and stdout that starts with running; any
      // other result, including a failing script, shows the normal form.
      if (rc == 0 && script.getStdout().trim().startsWith("running")) {

	    result += EspUtil.getHtml(request,"op_home_backup","in_progress");
      } else {
        result += EspUtil.getHtml(request,"op_home_backup","normal");
      }

      result += EspUtil.getHtml(request,"op_home_backup", "bottom");
      // prop carries values worked out here, which insertSavedParameters receives along with the
      // saved field names.
      Properties prop = new Properties();

    // the third field of the network settings is the default path
    String ftpPath    = null;
    if (script.execute("network.pl --get --all --sep=', '") == 0) 
    {
      // The output is split on commas and each token is trimmed; for example, output a, b,
      // /export/data gives ftpPath /export/data. With fewer than three fields, or a failed script,
      // ftpPath stays null.
      StringTokenizer tokens = new StringTokenizer(script.getStdout(),",");
      int index = 0;
      while (tokens.hasMoreTokens()) 
      {
        String token = tokens.nextToken().trim();
        if (index == 2) 
        {
          ftpPath = token;
          break;
        }
        index += 1;
      }
    }

    // One path fills both the ftppath and nfspath fields, and when it is unknown neither key is
    // set.
    if (ftpPath != null) 
    {
      prop.put("ftppath",ftpPath);
      prop.put("nfspath",ftpPath);
    }

      // Saved parameters are inserted first and $status_message is replaced in that result; the
      // message is then reset so it shows only once.
      result = EspUtil.replace(EspUtil.insertSavedParameters(request,"op_home_backup",result,
                                    new String[] { "nfsserver", "nfspath","nfsarchive",
                                                   "ftpserver", "ftppath", "userid", "passwd" },
								    prop, ""),"$status_message",EspHtml.getMessage(request));
      EspHtml.resetMessage(request);
      return result;
    }

    public String process(HttpServletRequest request,HttpServletResponse response){
      // Submitted values are saved before validation, so the redirect back after an error can
      // refill the form.
      EspUtil.saveParameters(request, "op_home_backup");
      String session_id = EspSession.getString(request,"UserID");
      // An empty UserID gives an empty cmdArgs, and the argument lists below likewise add --admin
      // only when the ID is non-empty.
      String cmdArgs = session_id.equals("")? "":" --admin=" + session_id;
      String scriptName = "backupData.pl";

      int rc = 0;
      String protocol;
      // Only stype submit starts a backup; any other value skips to the exit-code mapping with rc
      // still 0, so i006 is set.
      if (EspUtil.getParameter(request,"stype").equals("submit")) 
      {
		protocol = "ftp";
        String backuptype =  EspUtil.getParameter(request, "backuptype");
        if(backuptype == null)
          backuptype = "full";
        // Any backuptype other than full, including an empty string, selects incremental, and a
        // null falls back to full.
        String backupOpt = backuptype.equals("full") ? "full" : "incremental";

        if(protocol.equals("nfs")) {
          String server = EspUtil.getParameter(request,"nfsserver");
          String path   = EspUtil.getParameter(request,"nfspath");
          String archive = EspUtil.getParameter(request,"nfsarchive");
          if(server.length()==0) {
            EspHtml.setMessage(request,"eServerName");
            return "redirect:/servlet/eSPConfig?Key=form&form=op_home_backup";
          } else if(path.length()==0) {
             EspHtml.setMessage(request,"ePathName");
             return "redirect:/servlet/eSPConfig?Key=form&form=op_home_backup";
          }
          EspScript script = new EspScript();
          Vector vec = new Vector();
          vec.addElement(scriptName);
          vec.addElement("--backup");
          vec.addElement("--type="+backupOpt);
          vec.addElement("--protocol=nfs");
          vec.addElement("--svr_name="+server);
          vec.addElement("--export_dir="+path);
          vec.addElement("--archive="+archive);
          if (session_id.length() > 0) {
            vec.addElement("--admin=" + session_id);
          }
          rc = script.execute(vec);
        } else 
        if (protocol.equals("ftp")) {
          // Fields are trimmed before the checks, so a server or path of only whitespace counts as
          // empty and redirects with eServerName or ePathName.
          String server = EspUtil.getParameter(request,"ftpserver").trim();
          String path   = EspUtil.getParameter(request,"ftppath").trim();
          String userid = EspUtil.getParameter(request,"userid").trim();
          String passwd = EspUtil.getParameter(request,"passwd").trim();
          if(server.length()==0)  {
            EspHtml.setMessage(request,"eServerName");
            return "redirect:/servlet/eSPConfig?Key=form&form=op_home_backup";
          } else if(path.length()==0) {
             EspHtml.setMessage(request,"ePathName");
             return "redirect:/servlet/eSPConfig?Key=form&form=op_home_backup";
          }
          // An empty userid becomes anonymous, which in turn allows an empty password below.
          if (userid.length() == 0) {
              userid="anonymous";
          }
          // Because userid was trimmed, a space cannot sit at position 0, so the greater-than-zero
          // test catches every inner space.
          if (userid.indexOf(" ")>0) {
             // display error if userid contains space(s)
             EspHtml.setMessage(request,"eInvalidUID");
             return "redirect:/servlet/eSPConfig?Key=form&form=op_home_backup";
          }
          // An empty password is rejected for a named user; for anonymous it is replaced with the
          // word anonymous.
          if (passwd.length() == 0) {
            if (!userid.equals("anonymous")) { // Password can be blank as long as the userid is anonymous
              EspHtml.setMessage(request,"ePassword");
              return "redirect:/servlet/eSPConfig?Key=form&form=op_home_backup";
            } else {
              passwd="anonymous";
            }
          }

          EspScript script = new EspScript();
          Vector vec = new Vector();
          vec.addElement(scriptName);
          vec.addElement("--backup");
          vec.addElement("--type=" + backupOpt);
          vec.addElement("--protocol=ftp");
          vec.addElement("--svr_name=" + server);
          // For FTP the path field is passed as --archive, and no separate export directory is
          // sent.
          vec.addElement("--archive=" + path);
          vec.addElement("--userid=" + userid);
          vec.addElement("--password=" + passwd);
          // When there is no session user, --admin is left out entirely rather than passed with an
          // empty value.
          if (session_id.length() > 0) {
            vec.addElement("--admin=" + session_id);
          }
          rc = script.execute(vec);
        } else {
          return "redirect:/servlet/eSPConfig?Key=form&form=op_home_backup";
        }
      }

      // Explanations of return code
      if (rc == 0) {
         EspHtml.setMessage(request,"i006");
      } else if (rc == 77) {
         EspHtml.setMessage(request, "i004");
      } else {
          // Any other exit code n becomes the message key e followed by n; for example rc 3 gives
          // e3, the same scheme the view page uses for the logged result.
          EspHtml.setMessage(request, "e"+rc);
      }
      return "redirect:/servlet/eSPConfig?Key=form&form=op_home_backup";
    }
}
