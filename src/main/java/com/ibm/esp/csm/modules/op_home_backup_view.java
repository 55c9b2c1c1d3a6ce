/*
 * Shows the outcome of the last data backup. generate asks backupData.pl --status whether a backup
 * is running and, if so, shows the in_progress section. Otherwise it appends the normal section,
 * the raw text of /backup/backup.log read in the charset for the request's locale, and a closing
 * section. When the log holds a Final RC: line, its number picks a success or error message that
 * is rendered into $status_message. process does nothing.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspHtml;
import com.ibm.esp.csm.util.EspLocaleToCharset;
import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provides generate() and process() methods for the HTML form
 * op_home_backup_view.html. 
 */
public class op_home_backup_view implements EspModuleInterface {

    public final static String IBMCopyright = 
    "Licensed Materials - Property of IBM\n" +
    "\n" +
    "5724-A36\n" +
    "\n" +
    "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n" +
    "\n" +
    "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

       public op_home_backup_view() {}

    public String generate(HttpServletRequest request, HttpServletResponse response) {
      String result = EspUtil.getHtml(request,"op_home_backup_view", "top");
      EspScript script = new EspScript();

      int rc = script.execute("backupData.pl", "--status");
      if (rc == 0 && script.getStdout().trim().startsWith("running")) {
        result += EspUtil.getHtml(request, "op_home_backup_view","in_progress");
      } else {
          result += EspUtil.getHtml(request,"op_home_backup_view","normal");
          // The log is decoded with the charset mapped from the request's locale before its text
          // is added to the page.
          String logfile = EspUtil.getFile("/backup/backup.log", EspLocaleToCharset.getCharset(EspUtil.getLocale(request)));
          // display result to user
          int index = logfile.indexOf("Final RC: ");
          if (index >= 0) {
            try {
              // The code runs to the end of that line, or to the end of the file when it is the
              // last line; for example, Final RC: 0 followed by a newline parses as 0 and sets
              // i001_success.
              int endIndex = logfile.indexOf("\n", index+"Final RC: ".length());
              if (endIndex < 0) {
                endIndex = logfile.length();
              }
              // Only the first Final RC: entry is read. Text that is not a plain integer, such as
              // trailing spaces or a carriage return, throws NumberFormatException, which is
              // caught and leaves the message unset.
              rc = Integer.parseInt(logfile.substring(index+"Final RC: ".length(),endIndex));
              if (rc == 0) {
                EspHtml.setMessage(request, "i001_success");     
              } else {
                // A nonzero code n selects the message key e followed by n, the same scheme that
                // process on the backup form uses.
                EspHtml.setMessage(request, "e"+rc);
              }
            } catch(NumberFormatException nfe) {}
          }
          result += logfile;
          result += EspUtil.getHtml(request,"op_home_backup_view","normal_bottom");
      }
      result += EspUtil.getHtml(request,"op_home_backup_view", "bottom");

      // The message is rendered and then reset, so it appears only on this page load.
      result = EspUtil.replace(result,"$status_message",EspHtml.getMessage(request));
      EspHtml.resetMessage(request);
      return result;
    }

    /**
     * The fixed string blank goes back to the caller in place of a redirect target.
     */
    public String process(HttpServletRequest request,HttpServletResponse response) {
      // nothing to process
      return "blank";
    }
}
