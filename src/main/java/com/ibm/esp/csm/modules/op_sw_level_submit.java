package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class op_sw_level_submit extends Html implements EspModuleInterface, MessageCodes
{

  /**
   * <b>Detailed Description</b><p>
   * Displays the buttons if getImage.pl is running.  It will change
   * the button depending on the status of the package that is being
   * downloaded.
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
  public op_sw_level_submit()
  {
  }

  // -------------------------------------------------------------------------
  /**
   * <b>Description</b><p>
   * Displays different buttons on the page.
   *
   * <b>Private Interface Description</b><p>
   * <br>
   * Displays buttons on the page.
   * <br>
   * <b>Detailed Description</b><p>
   * <br>
   */
  public String generate(HttpServletRequest request, HttpServletResponse response)
  {

    EspScript runner = new EspScript();
    int retCode = -1;
    String line = "";
    String buttons = "";
    String status = "";
    String update_ptf = "";
    int updatesFound = 0;
    String queryScript = "";
    String Admin_ID = EspUtil.getAdminId(request);
    Log log = new Log(Log.FAC_UPGRADE, Admin_ID);
    Trace trace = new Trace("op_sw_level_submit.generate");
    trace.write("enter");

    /*
     * Display the top of the page.
     */
    String html = EspUtil.getHtml(request, "op_sw_level_submit", "top");

    // The buttons follow the getImage.pl status. READY gives install and cancel. DOWNLOADING,
    // INSTALL and ERROR give cancel only. Any other status, no pkgname, or a failed query gives
    // check. Exactly one of these sets is shown.
    String arguments = "--status";
    queryScript = "getImage.pl";
    retCode = runner.execute(queryScript, arguments);
    if (retCode == 0) {

      line = runner.getStdout();
      // Parsed the same way as on the op_sw_level page: space-separated key=value tokens with
      // exactly two parts, where the last value wins. Only pkgname and status are read here, and
      // other keys are ignored.
      StringTokenizer lineTokens = new StringTokenizer(line, " ");
      String token = "";
      String keyName = "";

      //process all tokens and track the name and status
      while (lineTokens.hasMoreTokens()) {

        token = lineTokens.nextToken().trim();
        trace.write("Checking getImage.pl --status output line: " + token);

        //ignore empty tokens (multiple spaces)
        if (token.equals("")) {
          continue;
        }

        //tokenize from the equals sign
        StringTokenizer tmpTokens = new StringTokenizer(token, "=");
        if (tmpTokens.countTokens() == 2) {

          //Check first token, which holds the key
          keyName = tmpTokens.nextToken().trim();

          //Hold it in the correct location
          if (keyName.equals("pkgname")) {
            update_ptf = tmpTokens.nextToken().trim();
          } else if ( keyName.equals("status")) {
            status  = tmpTokens.nextToken().trim();
          }//end if
        }//end if
      }//end while lineTokens has more

      //If a track name was found, display appropriate line.
      if (! update_ptf.equals("")) {

        //Determine what button will be shown
        if (status.equals("READY")) {

          trace.write("Update " + update_ptf + " is ready to be installed.");

          //install button
          buttons += EspUtil.getHtml(request, "op_sw_level_submit", "install");

          //cancel button
          buttons += EspUtil.getHtml(request, "op_sw_level_submit", "cancel");

        } else 
        if (status.equals("DOWNLOADING")) {

          trace.write("Update " + update_ptf + " is currently being downloaded.");

          //cancel button
          buttons += EspUtil.getHtml(request, "op_sw_level_submit", "cancel");

        } else 
        if (status.equals("INSTALL")) {

          trace.write("Update " + update_ptf + " is to be installed on the next reboot.");

          //cancel button
          buttons += EspUtil.getHtml(request, "op_sw_level_submit", "cancel");

        } else 
        if (status.equals("ERROR")) {

          trace.write("Update " + update_ptf + " was not downloaded correctly.  Check logs.");

          //cancel button
          buttons += EspUtil.getHtml(request, "op_sw_level_submit", "cancel");

          // ERROR also adds a message naming the update, in addition to the cancel button.
          Message.addText(request, Message.ERROR, log.error("Invalid_GetImage_Status", update_ptf));

        } else {

          // A status outside the four known values still offers check rather than no button.
          buttons += EspUtil.getHtml(request, "op_sw_level_submit", "check");

        }
      } else {

        buttons += EspUtil.getHtml(request, "op_sw_level_submit", "check");
      }
    } else {

      trace.write("queryImage.pl status was not found.");
      buttons += EspUtil.getHtml(request, "op_sw_level_submit", "check");
      // On query failure, all of stderr is shown as a message next to the check button.
      Message.addAllText(request, Message.ERROR, runner.getStderr());
     
    }

    // The chosen button set sits between the top and bottom sections. This page never reads or
    // shows $status_message itself.
    html += buttons + EspUtil.getHtml(request, "op_sw_level_submit", "bottom");

    trace.write("exit");
    return html;
  }

  // -------------------------------------------------------------------------
  /**
   * <b>Description</b><p>
   * <br>
   * <b>Private Interface Description</b><p>
   * <br>
   * <b>Detailed Description</b><p>
   * <br>
   */
  public String process(HttpServletRequest request, HttpServletResponse response)
  {
    // No follow-up module is named. The empty string means no further request is invoked after
    // processing.
    return "";
  }
}
