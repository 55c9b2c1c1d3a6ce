/*
 * Lists the static routes and deletes one chosen by the admin. generate runs route.pl --get and
 * splits its output into lines and comma fields. It builds one table row per route, numbered from
 * 0, and saves the parsed entries in the session under "staticEntries". process reads the pressed
 * button: "add" redirects to the add-route form, and otherwise the submitted row number is passed
 * to doDelete. doDelete uses that number as an index into the saved entries and builds the
 * route.pl --del arguments from it. A delete therefore depends on generate having run first in the
 * same session.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class config_sroute implements EspModuleInterface, MessageCodes {
  public static final String IBMCopyright = "Licensed Materials - Property of IBM"
    + "\n" + "\n" + "5724-A36" + "\n" + "\n"
    + "(C) Copyright IBM Corporation 2000. All Rights Reserved." + "\n" + "\n"
    + "US Government Users Restricted Rights- Use, duplication or disclosure"
    + "\n" + "restricted by GSA ADP Schedule Contract with IBM Corp." + "\n";

  /**
   * Deletes the route at the given position in the session list saved by generate; index is the
   * zero-based row number shown on the page.
   */
  private void doDelete( HttpServletRequest req, int index ) 
  {
	Vector entries = (Vector) EspSession.getObj(req,"staticEntries"); 
	int rc = 0;
	// Entry 0 ... n-1  
	// delete route

	// Format of an entry:
	// index 0  adapter
	//       1  type
	//       2  target
	//       3  mask
	//       4  gateway
	String[] entry = (String[]) entries.elementAt( index );

	String cargs = entry[0] + " " + entry[2];   // adapter, target

	if ( !entry[1].equals("") ) {   // type 
	  cargs += " --type " + entry[1];
	}

	if ( !entry[3].equals("") ) {   // mask
	  cargs += " --netmask " + entry[3];
	}

	if ( !entry[4].equals("") ) {   // gateway
	  cargs += " --gw " + entry[4];
	}

	EspScript sh = new EspScript();
	rc = sh.execute("route.pl --del", cargs );
	// Only failure is reported here; no success message is added for a delete.
	if (rc != 0) {  // Add the stderr from the script to the messages.
	  Message.addAllText(req, Message.ERROR, sh.getStderr());
	}
	return;
  }


  public String generate (HttpServletRequest req, HttpServletResponse resp) {
    Trace trace = new Trace("config_sroute.generate");
    trace.write("enter");
    String result;

    // --------------------------------------------------------------------
    // set up the list of static routes.
    // --------------------------------------------------------------------
	String top = EspUtil.getHtml(req, "config_sroute", "top");
	String row = EspUtil.getHtml(req, "config_sroute", "row");
	String rows = "";

    int found = 0;
    EspScript es = new EspScript();
    // Fields are split on commas below and each is trimmed, so the space after each comma is
    // dropped.
    if ( (es.execute("route.pl --get -s=', '")) == 0)
    {
	  // Output is trimmed before splitting, so empty output yields no tokens, found stays 0 and
	  // the "none" text is shown.
	  StringTokenizer allst = new StringTokenizer(es.getStdout().trim(),"\n");
	  Vector entries = new Vector(allst.countTokens());
	  int entryct = 0;
	  while ( allst.hasMoreTokens() ) 
	  {
		String line = allst.nextToken();
		StringTokenizer st = new StringTokenizer(line,",");
		String adap = "";
		String type = "";
		String target = "";
		String netmask = "";
		String gateway = "";

		// Missing trailing fields stay empty strings, so a short line still yields a five-field
		// entry that doDelete can read.
		if ( st.hasMoreTokens() ) {
	  	  adap = st.nextToken().trim();
		}

		if ( st.hasMoreTokens() ) {
	  	  type = st.nextToken().trim();
		}

		if ( st.hasMoreTokens() ) {
	  	  target = st.nextToken().trim();
		}

		if ( st.hasMoreTokens() ) {
	  	  netmask = st.nextToken().trim();
		}

		if ( st.hasMoreTokens() ) {
	  	  gateway = st.nextToken().trim();
		}

		String[] entry = new String[5];  // So we'll have access later

		entry[0] = adap;
		entry[1] = type;
		entry[2] = target;
		entry[3] = netmask;
		entry[4] = gateway;

		// insert one entry 
		entries.addElement( entry );
		String newRow = row;
		// Entries and rows are appended in the same order, so this zero-based number is the index
		// that process later hands to doDelete.
		newRow = EspUtil.replace(newRow,"$route",Integer.toString(entryct));
		newRow = EspUtil.replace(newRow,"$adap", adap);
		newRow = EspUtil.replace(newRow,"$type", type);
		newRow = EspUtil.replace(newRow,"$target", target);
		// An empty netmask or gateway is shown as a non-breaking space rather than an empty cell.
		newRow = EspUtil.replace(newRow,"$netmask", (netmask.equals("")) ? "&nbsp;" : netmask);
		newRow = EspUtil.replace(newRow,"$gateway", (gateway.equals("")) ? "&nbsp;" : gateway );
		rows += newRow;
		entryct++;
		found = 1;
	  }
      // The list is saved only when the script succeeds; on failure the session keeps whatever
      // list was saved before.
      EspSession.setObj(req,"staticEntries",entries);
    }
    else
    {
      // Something failed when trying to get static routes.
      Message.addAllText(req, Message.ERROR, es.getStderr());
    }

    result = top +  rows + EspUtil.getHtml(req, "config_sroute", "bottom");
	// $none gets the s3 text only when no route line was parsed; otherwise it is removed.
	if ( found != 0 ) 
	{
	  result = EspUtil.replace(result, "$none", "");
	}
	else 
	{
	  result = EspUtil.replace(result, "$none", EspUtil.getString(req, "s3"));
	}
    result = EspUtil.replace(result, "$status_message", Message.toHtml(req));

    Message.clear(req);

    trace.write("exit");
    return result;
  }


  public String process(HttpServletRequest req, HttpServletResponse resp) {
    Trace trace = new Trace("config_sroute.process");
    trace.write("enter");
	String str = "";

    // get the necessary data which identifies this admin for the log
    Log log = new Log(Log.FAC_NETCFG, EspUtil.getAdminId(req));

    // Either the Add button, or a pre-existing route to delete
	String stype = EspUtil.getParameter(req, "stype");
    // An empty stype means no recognised button came with the submission.
    if (stype.equals("")) {
      Message.addText(req, Message.ERROR, log.error("submit_error"));
	} else {
      if (stype.equals("add")) {
        // Go to the form for adding a route ...
		trace.write("exit");
	    return "redirect:/servlet/eSPConfig?Key=form&form=config_sroute_add";
      } else {
        // Check that one was selected, then delete it
      	str = EspUtil.getParameter(req, "route");
        if (!str.equals("")) {
          // The row number is parsed as an int and used directly as the index into the session
          // list.
          doDelete(req,Integer.parseInt(str));
        } else {
  	      Message.addText(req, Message.ERROR, log.error("selection_required"));
        }
      }
    }

	// Fall through to display this form again
	trace.write("exit");
	// Every path except "add" returns to the list, where generate shows the messages and rebuilds
	// the list from the script.
	return "redirect:/servlet/eSPConfig?Key=form&form=config_sroute";
  }
}
