/*
 * Serves the alert configuration pages: an e-mail address list kept one address per line in
 * emailFilename, and per-event switches and thresholds kept as properties in dataFilename.
 * generate renders one of four views, chosen by the action parameter. process handles the matching
 * form posts, then returns a redirect back to this form so generate shows the result. Each
 * successful write goes through putEmailList or putSettings, and both then run the alert script
 * with --reload. Status messages queued by process are carried through Message to the next
 * generate call, which shows them once and clears them.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Maintains the alert e-mail addresses and the alert settings.
 *
 * Script used is emailalert.pl, which is told to reload after changes.
 *
 * Files used /opt/CSM/data/alert.addresses and /opt/CSM/data/alert.data
 * 
 **/ 

public class config_alerts implements EspModuleInterface, MessageCodes
{
  public static final String IBMCopyright =
  "Licensed Materials - Property of Examplesoft\n" +
  "\n" +
  "5724-A36\n" +
  "\n" +
  "(C) Copyright Examplesoft Corporation 2001. All Rights Reserved.\n" +
  "\n" +
  "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
  "restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n";

  //
  // Script that makes the alert daemon reload its configuration
  public static final String scriptName = "emailalert.pl";

  public static final String emailFilename = "/opt/CSM/data/alert.addresses";
  /**
   * Properties file holding the <event>.enabled flags, the fsfull, load, ping and memory .data
   * thresholds, and per-event keys ending in .lasttime, which process drops when an event is
   * switched off.
   */
  public static final String dataFilename = "/opt/CSM/data/alert.data";

  /** Array of values representing each of the events corresponding to true/false values in the alert data file for each */
  private static final String[] eventNames =
  { "fsfull","load","webserver","ping","memory","reboot" };

  /** Array of message ids when the corresponding event is selected */
  private static final String[] enabledMessages =
  { "audit_alert_filesystem_enabled","audit_alert_load_enabled","audit_alert_webserver_enabled","audit_alert_ping_enabled", "audit_alert_memory_enabled", "audit_alert_reboot_enabled" };

  /** Array of message ids when the corresponding event is deselected */
  private static final String[] disabledMessages =
  { "audit_alert_filesystem_disabled","audit_alert_load_disabled","audit_alert_webserver_disabled","audit_alert_ping_disabled", "audit_alert_memory_disabled", "audit_alert_reboot_disabled" };

  /** Convenience function. "Enables" (or "disables") the event in the properties */
  private void enable (Properties props, String eventName, boolean bOn)
  {
    // Stores 1 or 0; isEnabled reads the flag back as an integer, so any non-zero value written by
    // hand also counts as enabled.
    props.put(eventName + ".enabled",(bOn ? "1" : "0"));
  }

  /**
   * Chooses the view from the action parameter: add, edit and settings each have their own
   * template, and any other value, including none, shows the address list. Every view then gets
   * the same conversion and status message step.
   */
  public String generate(HttpServletRequest req, HttpServletResponse resp)
  {
    Trace trace = new Trace ("config_alerts.generate");
    trace.write("enter");

    String action = req.getParameter("action");
    if(action == null) action = "";
    trace.write("action=" + action);

    String html = "";

    if (action.equals("add")) {
      trace.write("add");
      html = EspUtil.getHtml( req, "config_alerts_add");
      html = EspUtil.replace( html, "$addr", "" );
    } else if (action.equals("edit")) {
      trace.write("edit");
      html = EspUtil.getHtml( req, "config_alerts_edit");
      String addr = req.getParameter("addr");
      String oldaddr = req.getParameter("oldaddr");
      if (oldaddr == null || oldaddr.equals("")) {
        oldaddr = addr;
      }
      // Null is checked before escaping, so a missing parameter reaches replace unchanged instead
      // of being passed to escapeHtml.
      html = EspUtil.replace( html, "$addr", addr == null ? addr : Message.escapeHtml(addr) );
      html = EspUtil.replace( html, "$oldaddr", oldaddr == null ? oldaddr : Message.escapeHtml(oldaddr) );

    } else  if (action.equals("settings")) {
      trace.write("settings");
      html = EspUtil.getHtml(req,"config_alerts_settings");
      Properties props = getSettings();
      // Each event in eventNames has a $<name>_checked placeholder, filled with CHECKED when its
      // .enabled flag parses to a non-zero integer.
      for (int i=0; i < eventNames.length; ++i)
      {
        String eventName = eventNames[i];
        html = EspUtil.replace( html,"$" + eventName + "_checked", isEnabled(props,eventName) ? "CHECKED" : "" );
      }
      // Only four events carry a threshold. When the data file lacks a key the form shows 90
      // percent, load 5, host localhost and 90 percent, and generate never writes these defaults
      // back.
      html = EspUtil.replace( html, "$fsfull_parm", props.getProperty("fsfull.data", "90") );
      html = EspUtil.replace( html, "$load_parm", props.getProperty("load.data", "5") );
      html = EspUtil.replace( html, "$ping_parm", props.getProperty("ping.data", "localhost") );
      html = EspUtil.replace( html, "$memory_parm", props.getProperty("memory.data", "90") );

    } else {
      trace.write("email");
      // The list page is built from three pieces of one template: top, then one row per address
      // with $addr replaced by the escaped address, then bottom.
      html = EspUtil.getHtml(req,"config_alerts_email","top");
      String rowHtml = EspUtil.getHtml(req,"config_alerts_email","row");
      LinkedList eList = getEmailList();
      for (int i=0; i < eList.size(); i++) {
        html += EspUtil.replace( rowHtml, "$addr", Message.escapeHtml((String) eList.get(i)) );
      }
      html += EspUtil.getHtml(req,"config_alerts_email","bottom");
    }

    html = EspUtil.convert(req,html);

    // Messages queued by process before its redirect are shown here and then cleared, so each
    // appears on only one page.
    html = EspUtil.replace(html,"$status_message",
      Message.toHtml(req));
    Message.clear(req);

    trace.write("exit");
    return(html);
  }

  /**
   * Splits the file only at spaces and newlines, so the one-address-per-line text written by
   * putEmailList comes back in the same order; duplicates are kept.
   */
  public LinkedList getEmailList()
  {
    String s = EspUtil.getFile(emailFilename);

    StringTokenizer st = new StringTokenizer(s," \n");

    LinkedList list = new LinkedList();
    while(st.hasMoreTokens()) list.add(st.nextToken());
    return(list);
  }

  public Properties getSettings()
  {
    return(EspUtil.readProperties(dataFilename));
  }

  /** Answers whether the event of the given name is enabled in the given properties */
  private boolean isEnabled (Properties props, String event)
  {
    String var = event + ".enabled";
    String value = props.getProperty(var);

    boolean isOn = false;
    // A missing key gives null, which parseInt rejects with NumberFormatException, so an absent or
    // non-numeric flag reads as disabled; for example "2" reads as enabled and "yes" as disabled.
    try { isOn = Integer.parseInt(value) != 0; } catch (NumberFormatException e) { return false; }
    return isOn;
  }

  /** Answers whether the given string represents a value representing server load (a float that is not negative) */
  private static boolean isValidLoad (String theLoadValue)
  {
    if (theLoadValue == null) return false;

    float theLoad = 0;

    try {
      // parseFloat ignores surrounding whitespace, so " 5 " passes here, and the caller trims it
      // before storing.
      theLoad = Float.parseFloat(theLoadValue);
    } catch (NumberFormatException failure) {
      return false;
    }

    // Zero is accepted; only values that parse below zero are rejected.
    return !(theLoad < 0);
  }

  /** Answers whether the given string represents a percentage (a float from 0 to 100 inclusive) */
  private static boolean isValidPercent (String value)
  {
    if (value == null) return false;

    float val = 0;

    try {
      val = Float.parseFloat(value);
    } catch (NumberFormatException failure) {
      return false;
    }

    // Both ends are inclusive: 0 and 100 pass, while 100.5 and -1 fail.
    return !(val < 0F) && !(val > 100F);
  }

  /** Calls the alert script to reload the configuration file */
  private void notifyDaemon()
  {
    EspScript script = new EspScript();
    Vector args = new Vector();
    args.addElement(scriptName);
    args.addElement("--reload");
    // Runs emailalert.pl --reload. A non-zero return code is only written to the trace together
    // with the script's output; no message reaches the user.
    int rc = script.execute(args);
    if (rc != 0)
    {
      String stdOut = script.getStdout();
      String stdErr = script.getStderr();
      Trace trace = new Trace("config_alerts.notifyDaemon");
      trace.write(scriptName + ": failed; " + stdOut + stdErr);
    }
  }

  /**
   * Handles each form post and returns a redirect to this module's form. It adds action=add,
   * action=edit or action=settings when the user should land on that view again, and unknown
   * actions fall back to the address list.
   */
  public String process( HttpServletRequest req, HttpServletResponse resp)
  {
    Trace trace = new Trace ("config_alerts.process");
    trace.write("enter");

    String redirCmd = "redirect:/servlet/eSPConfig?Key=form&form=config_alerts";

    // Audit and error entries written through log carry the administrator id taken from the
    // request.
    String adminID = EspUtil.getAdminId( req );
    Log log = new Log(Log.FAC_SYSCFG,adminID);

    String action = EspUtil.getParameter( req, "action" );
    EspUtil.getParameter( req, "listname" );
    if(action == null) action = "";

    //
    // Determine the action to be performed
    //
    if (action.equals("add")) {

      trace.write("exit");
      // The add button only switches to the empty add form; the address itself is saved by the
      // later add_submit post.
      return( redirCmd + "&action=add" );
    } else if (action.equals("add_submit")) {

      // The address is trimmed before validation and stored trimmed, so leading or trailing spaces
      // never reach the file.
      String addr = EspUtil.getParameter( req, "addr" ).trim();
      if (EspUtil.isEmailValid( addr )) {

        //
        // If valid, add the address to the list
        //
        LinkedList theList = getEmailList();
        // Appended at the end without a duplicate check, so adding an address that is already
        // listed stores it twice.
        theList.add( addr );
        putEmailList( theList, req, log );
        Message.add( req, Message.SUCCESS, "success" );
        log.audit("audit_added_alert_address", addr);
      } else {
        //
        // Email address invalid
        //
        Message.addText( req, Message.ERROR, log.error("bad_email_address",addr));
      }
      return( redirCmd );
    } else if (action.equals("edit")) {
      trace.write("exit");

      String addr = EspUtil.getParameter( req, "select" );

      // An empty or missing selection stays on the list page with an error, instead of opening an
      // edit form with nothing to edit.
      if (addr != null && !addr.equals("")) {
        return( redirCmd + "&action=edit&addr=" + addr );
      } else {
        Message.addText(req,Message.ERROR, log.error("selection_required"));
        return( redirCmd );
      }

    } else if (action.equals("edit_submit")) {

      String addr = EspUtil.getParameter( req, "addr" ).trim();
      if (EspUtil.isEmailValid( addr )) {

        String oldaddr = EspUtil.getParameter( req, "oldaddr" ).trim();

        //
        // If valid, replace the old address in the list
        //
        LinkedList theList = getEmailList();
        // Only the first entry equal to oldaddr is replaced, in place, so list order is kept; if
        // no entry matches, the list is written back unchanged.
        ListIterator itr = theList.listIterator(0);
        while(itr.hasNext()) {
          String currAddr = (String) itr.next();
          if (currAddr.equals(oldaddr)) {
            itr.set(addr);
            break;
          }
        }
        putEmailList( theList, req, log );
        Message.add( req, Message.SUCCESS, "success" );
        log.audit("audit_changed_alert_address",oldaddr,addr);
        return( redirCmd );
      } else {
        //
        // Email address fails check
        //
        String oldaddr = EspUtil.getParameter( req, "oldaddr" ).trim();
        Message.addText( req, Message.ERROR, log.error("bad_email_address",addr));
        // The edit form is shown again with the rejected text and the original oldaddr, so a
        // corrected retry still replaces the right entry.
        return( redirCmd + "&action=edit&addr=" + addr + "&oldaddr=" + oldaddr );
      }
    } else if (action.equals("delete")) {
      trace.write("delete");
      String addr = EspUtil.getParameter( req, "select" );
      if (addr != null && !addr.equals("")) {
        //
        // Get the list of entries
        //
        LinkedList theList = getEmailList();

        //Remove entry from list
        ListIterator itr = theList.listIterator(0);
        // Removes only the first entry equal to the selection; a duplicate further down stays in
        // the file.
        while(itr.hasNext()) {
          String currAddr = (String) itr.next();
          if (currAddr.equals(addr)) {
            itr.remove();
            break;
          }
        }
        putEmailList( theList, req, log );
        Message.add( req, Message.SUCCESS, "success" );
        log.audit("audit_deleted_alert_address", addr);

      } else {
        Message.addText(req,Message.ERROR, log.error("selection_required"));
      }
      return( redirCmd );
    } else if (action.equals("settings")) {

      // badValueEntered records whether any field was rejected, and doUpdate whether props
      // changed; together they decide whether the file is written and which message is shown.
      boolean badValueEntered = false;
      boolean doUpdate = false;

      Properties props = getSettings();

      // first handle the check boxes
      for (int i=0; i < eventNames.length; ++i)
      {
        // eventNames, enabledMessages and disabledMessages are parallel arrays: index i of each
        // refers to the same event, so a new event must be added at the same position in all
        // three.
        String eventName = eventNames[i];
        // An unchecked box is not sent, so an empty parameter value means off.
        boolean isOn = !EspUtil.getParameter(req, eventName + "_enable").equals("");
        // Switching an event off drops every key of the form <event>.<anything>.lasttime, for
        // example load.x.lasttime when load is turned off. This runs before the change check
        // below, which still sees the old flag and so records the switch.
        if (!isOn && isEnabled(props,eventName))
        {
          // check-off means it doesn't need the last poll-time data any more.
          doUpdate = true;
          Enumeration itEnum = props.propertyNames();
          while (itEnum.hasMoreElements())
          {
            String key = (String) itEnum.nextElement();
            if (key.startsWith(eventName + ".") && key.endsWith(".lasttime"))
            {
              props.remove(key);
            }
          }
        }

        // Only a change of state is written and audited, and the audit message comes from the
        // array slot with the same index as the event.
        if (isOn == isEnabled(props,eventName))
        {
          // no change.
        }
        else
        {
          // checkoff parameter for this item changed state!
          enable(props,eventName,isOn);
          doUpdate = true;
          
          // note it in the audit log, so they know what happened, when
          if (isEnabled(props,eventName))
          {
            log.audit(enabledMessages[i]);
          }
          else
          {
            log.audit(disabledMessages[i]);
          }
        }
      }

      // now read in the parameters
      String parmString;

      // Each threshold is validated, trimmed and compared with the stored value after trimming.
      // Only a real change is stored and audited with its old and new values, and a missing old
      // value is logged as empty. A rejected field adds an error but does not stop the other
      // fields from being saved.
      parmString = EspUtil.getParameter(req, "fsfull_parm");
      if (isValidPercent( parmString ))
      {
        parmString = parmString.trim();
        String oldValue = props.getProperty("fsfull.data");
        if (oldValue == null) oldValue = "";
        else oldValue = oldValue.trim();
        if ( !parmString.equals(oldValue) )
        {
          props.put("fsfull.data",parmString);
          doUpdate = true;
          log.audit("audit_alert_changed_filesystem_parm",oldValue,parmString);
        }
      }
      else
      {
        Message.addText( req, Message.ERROR,
            log.error("bad_percent_value", parmString) );
        badValueEntered = true;
      }
      parmString = EspUtil.getParameter(req, "load_parm");
      if (isValidLoad( parmString ))
      {
        parmString = parmString.trim();
        String oldValue = props.getProperty("load.data");
        if (oldValue == null) oldValue = "";
        else oldValue = oldValue.trim();
        if ( !parmString.equals(oldValue) )
        {
          doUpdate = true;
          props.put("load.data",parmString);
          log.audit("audit_alert_changed_load_parm",oldValue,parmString);
        }
      }
      else
      {
        Message.addText( req, Message.ERROR,
            log.error("bad_load_value", parmString) );
        badValueEntered = true;
      }
      parmString = EspUtil.getParameter(req, "ping_parm");
      // The host field is trimmed before checking and is accepted if it is either a valid host
      // name or a valid IP address.
      if (parmString == null) parmString = "";
      parmString = parmString.trim();
      if (EspUtil.isHostnameValid(parmString) || EspUtil.isIPAddressValid(parmString))
      {
        String oldValue = props.getProperty("ping.data");
        if (oldValue == null) oldValue = "";
        else oldValue = oldValue.trim();
        if ( !parmString.equals(oldValue) )
        {
          doUpdate = true;
          props.put("ping.data",parmString);
          log.audit("audit_alert_changed_ping_parm",oldValue,parmString);
        }
      }
      else
      {
        Message.addText( req, Message.ERROR, 
            log.error("bad_host_or_ip", parmString) );
        badValueEntered = true;
      }
      parmString = EspUtil.getParameter(req, "memory_parm");
      if (isValidPercent( parmString ))
      {
        parmString = parmString.trim();
        String oldValue = props.getProperty("memory.data");
        if (oldValue == null) oldValue = "";
        else oldValue = oldValue.trim();
        if ( !parmString.equals(oldValue) )
        {
          doUpdate = true;
          props.put("memory.data",parmString);
          log.audit("audit_alert_changed_memory_parm",oldValue,parmString);
        }
      }
      else
      {
        Message.addText( req, Message.ERROR,
            log.error("bad_percent_value", parmString) );
        badValueEntered = true;
      }
      
      // The file is written and the daemon reloaded only when something changed, even if some
      // fields were rejected.
      if (doUpdate)
      {
        putSettings(props);
      }
      // If all fields are valid the result is success, even with no change. If some fields were
      // rejected but others were saved, the result is other_success. If fields were rejected and
      // nothing was saved, only the error messages remain.
      if (!badValueEntered)
        Message.add(req, Message.SUCCESS, "success");
      else if (doUpdate)
        Message.add(req, Message.SUCCESS, "other_success");

      // Returns to the settings view so the stored values and the messages are shown together.
      return (redirCmd + "&action=" + action);
    } else {
      trace.write("Did not recognize action: " + action);
      return( redirCmd );
    }
  }


  /**
   * Writes the list back one address per line, replacing the whole file, in the format
   * getEmailList reads.
   */
  public void putEmailList(LinkedList theList, HttpServletRequest req, Log log)
  {
    StringBuffer sb = new StringBuffer();
    for (int i=0; i < theList.size(); i++) {
      sb.append( String.valueOf(theList.get(i)) + "\n" );
    }

    // On a failed write an error is queued for the next page and the daemon is not reloaded;
    // otherwise the reload runs.
    boolean putOutcome = EspUtil.putFile(emailFilename,sb.toString());

    // Tell the daemon to reload so it sees the new list,
      // or report that the list could not be saved
    if (!putOutcome) {
      Trace trace = new Trace ("config_alerts.putEmailList");
      trace.write("error putting file " + emailFilename);
      Message.addText(req,Message.ERROR,
                     log.error("could_not_save_email_list"));
    }
    else
      notifyDaemon();
  }

  public void putSettings(Properties prop)
  {
    // Rewrites the whole properties file, so keys this class never changes, such as remaining
    // .lasttime entries, are kept as getSettings read them.
    EspUtil.writeProperties(prop,dataFilename);

    // Tell the daemon to reload so it sees any parameter changes
    notifyDaemon();
  }

}
