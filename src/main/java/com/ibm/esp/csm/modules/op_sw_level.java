package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class op_sw_level extends Html implements EspModuleInterface, MessageCodes
{

  /**
   * <b>Description</b><p>
   * <br>
   * <b>Public Interface Description</b><p>
   * <p>
   * Provides a graphical interface for determining the software
   * level of the machine.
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
  public op_sw_level()
  {
  }

  //---------------------------------------------------------------------------
  /**
   * <b>Description</b><p>
   * Generates the page for Software Level.
   *
   * <b>Private Interface Description</b><p>
   * Queries for the image information and then shows it on a page.
   *
   * <b>Detailed Description</b><p>
   * @param request The HttpServletRequest object from the module interface.
   * @param response The HttpServletResponse object from the module interface.
   */
  public String generate(HttpServletRequest request, HttpServletResponse response)
  {

    EspScript runner = new EspScript();
    String html = "";
    int offset = 0;
    String keyword = "";
    String Admin_ID = EspUtil.getAdminId(request);
    Log log = new Log(Log.FAC_UPGRADE, Admin_ID);
    Trace trace = new Trace("op_sw_level.generate");
    trace.write("enter");

    /* GetTop - Start Display res
     */
    html += EspUtil.getHtml(request, "op_sw_level", "top");
    // One row template, filled once for each nonblank line of queryImage.pl output.
    String rowHtml = EspUtil.getHtml(request, "op_sw_level", "row");

    String queryScript = "queryImage.pl";
    int updatesFound = 0;

    int retCode = runner.execute(queryScript);
    if (retCode == 0) {

      // Each nonblank line counts as an update and adds a row named by its first
      // whitespace-separated word, so "P1 extra" gives a row for P1. If the script fails, its
      // stderr becomes a message and no rows are added.
      String lines = runner.getStdout();
      StringTokenizer lineList = new StringTokenizer(lines, "\n");
      while (lineList.hasMoreTokens()) {

        //Get lines
        String line = lineList.nextToken();

        //ignore blank lines
        if (line.trim().equals("")) {
          continue;
        }

        //Never track blank lines,  so now assume we have an update
        updatesFound = 1;

        //Tokenize line
        StringTokenizer tokens = new StringTokenizer(line);
        if (tokens.hasMoreTokens()) {

          //get token
          keyword = tokens.nextToken();

          //assign token
          if (! keyword.equals("")) {

            html += EspUtil.replace(new String(rowHtml), "$ptfname", keyword);
          }//endif ! keyword
        }//endif more tokens
      }//end of while
    } else {
      Message.addText(request, Message.ERROR, runner.getStderr());
    }

    queryScript = "getImage.pl";
    String arguments = "--status";

    // runner is reused, so its stdout and stderr now belong to getImage.pl.
    retCode = runner.execute(queryScript, arguments);
    if (retCode == 0) {
      String line = runner.getStdout();
      // Output is split on single spaces into key=value tokens. For example, "pkgname=P1
      // status=READY source=S" gives P1, READY and S. A repeated key keeps its last value.
      StringTokenizer lineTokens = new StringTokenizer(line, " ");
      String update_ptf = "";
      String status = "";
      String source= "";

      //process all tokens and track the name and status
      while (lineTokens.hasMoreTokens()) {

        String token = lineTokens.nextToken().trim();
        trace.write("Checking getImage.pl --status output line: " + token);

        //ignore empty tokens (multiple spaces)
        if (token.equals("")) {
          // A token made only of a newline or tab trims down to empty.
          continue;
        }

        //tokenize from the equals sign
        StringTokenizer tmpTokens = new StringTokenizer(token, "=");
        // Only tokens with exactly two parts are used. "status=" (one part) and "a=b=c" (three
        // parts) are skipped, and unknown keys are ignored.
        if (tmpTokens.countTokens() == 2) {

          //Check first token, which holds the key
          String keyName = tmpTokens.nextToken().trim();

          //Hold it in the correct location
          if (keyName.equals("pkgname")) {
            update_ptf = tmpTokens.nextToken().trim();
          } else if ( keyName.equals("status")) {
            status  = tmpTokens.nextToken().trim();
          } else if (keyName.equals("source")) {
             source = tmpTokens.nextToken().trim();
          }

        }

      }//end while lineTokens has more
 
      //If a track name was found, display appropriate line.
      if (! update_ptf.equals("")) {

        // A pkgname alone counts as an update, even when status matches none of the four values
        // below. In that case no status row is added.
        updatesFound = 1;

        //Determine what line should be displayed
        if (status.equals("READY")) {

          // READY also adds a message naming the source value, which stays empty if no source key
          // was seen.
          Message.addText(request, Message.ERROR, log.error("Transfer_Image_Completed", source));
          trace.write("Update " + update_ptf + " is ready to be installed.");
          html += EspUtil.getHtml(request, "op_sw_level", "readyrow");
        } else if (status.equals("DOWNLOADING")) {

          trace.write("Update " + update_ptf + " is currently being downloaded.");
          html += EspUtil.getHtml(request, "op_sw_level", "downloadrow");
        } else if (status.equals("INSTALL")) {

          trace.write("Update " + update_ptf + " is to be installed on the next reboot.");
          html += EspUtil.getHtml(request, "op_sw_level", "installrow");
        } else if (status.equals("ERROR")) {

          trace.write("Update " + update_ptf + " was not downloaded correctly.  Check logs.");
          html += EspUtil.getHtml(request, "op_sw_level", "errorrow");
          Message.addText(request, Message.ERROR, log.error("Invalid_GetImage_Status", update_ptf));
        }//endif else

        //Hold the update name
        html = EspUtil.replace(html, "$ptfname", update_ptf);

      //Else no updates found in getImage.pl --status
      } 
    //End of getImage.pl --status 
    } else {
      Message.addText(request, Message.ERROR, runner.getStderr());
    }
               
    //If no UPDATES found, place text
    if (updatesFound == 0) {
      // This is shown only when queryImage.pl gave no nonblank lines and getImage.pl reported no
      // pkgname.
      html += EspUtil.getHtml(request, "op_sw_level", "noupdates");
    }
    
    html += EspUtil.getHtml(request, "op_sw_level", "bottom");

    //
    // Update the status message from what happened in queryImage.pl
    //
    html = EspUtil.replace(html, "$status_message", Message.toHtml(request));

    //
    // Clear the event for the next execution
    //
    Message.clear(request);

    trace.write("exit");
    return html;
  }

  //---------------------------------------------------------------------------
  /**
   * <b>Description</b><p>
   * Allows navigation to other pages or returns details on the button pressed.
   *
   * <b>Private Interface Description</b><p>
   * Allows for the user to (1) abort the current getImage.pl which is
   *   downloading an image, (2) install the image, (3) refresh this page or
   *   (4) check for updates.  Otherwise this page is shown again.
   *
   * <b>Detailed Description</b><p>
   * @param request The HttpServletRequest object from the module interface.
   * @param response The HttpServletResponse object from the module interface.
   */
  public String process(HttpServletRequest request, HttpServletResponse response)
  {
    String Admin_ID = EspUtil.getAdminId(request);
    Log log = new Log(Log.FAC_UPGRADE, Admin_ID);
    Trace trace = new Trace("op_sw_level.process");
    trace.write("enter");

    String tmp = "";

    EspScript runner = new EspScript();
    int retCode = -1;

    //Pick up the type of action and loop on it
    String stype = EspUtil.getParameter(request, "stype");

    //
    // CANCEL updates for downloading/pending removal/abort getImage.pl
    //
    if (stype.equals("cancel")) {

      //
      // Send the abort signal to the engine
      //
      String queryScript = "getImage.pl";
      // The abort is sent whatever ptfname holds. The name is used only in the success message.
      String update_name = EspUtil.getParameter(request, "ptfname");

      retCode = runner.execute(queryScript, "--abort");
      if (retCode != 0) {

        // A nonzero exit code maps to the text key "e" plus the code, so 4 gives "e4". The result
        // goes to the session value status_msg rather than the Message list.
        tmp = EspUtil.getString(request, "e" + retCode);
        EspSession.setString(request, "status_msg", EspUtil.getString(request, "eDistribute") + "<br>" + tmp + "<br>" + EspUtil.getString(request, "iServletAuditLog") + "<br>");
      } else {

        Message.addText(request, Message.ERROR, log.error("Abort_GetImage", update_name));
      }//endif begin checking return code

      trace.write("exit");
      return "redirect:/servlet/eSPConfig?Key=form&form=op_sw_level";

    //
    // INSTALL button was pressed
    //
    } else if (stype.equals("install")) {

      String queryScript = "installImage.pl";

      retCode = runner.execute(queryScript);
      if (retCode == 0) {
        Message.addText(request, Message.ERROR, log.error("iInstalled"));
      } else {            
        // The same "e" plus code key is used here. The text also names the script and is added to
        // the Message list.
        tmp = EspUtil.getString(request, "e" + retCode);
        Message.addText(request, Message.ERROR, EspUtil.getString(request, "eInstall") + EspUtil.getString(request, "eServlet") + " " + queryScript + ".<br>" + tmp + "<br>" + EspUtil.getString(request, "iServletAuditLog") + "<br>");
      }

      trace.write("exit");
      return "redirect:/servlet/eSPConfig?Key=form&form=op_sw_level";

    //
    // REFRESH pressed
    //
    } else if (stype.equals("refresh")) {
      trace.write("exit");
      return "redirect:/servlet/eSPConfig?Key=form&form=op_sw_level";

    //
    // CHECK FOR UPDATES pressed
    //
    } else if (stype.equals("check")) {

      trace.write("exit");
      // Check for updates leaves this page for op_sw_upgrade_detect. Every other action, including
      // unknown ones, returns to op_sw_level.
      return "redirect:/servlet/eSPConfig?Key=form&form=op_sw_upgrade_detect";

    //
    // Just in case.
    //
    } else {

      trace.write("exit");
      return "redirect:/servlet/eSPConfig?Key=form&form=op_sw_level";
    }//endif else
  }
}
