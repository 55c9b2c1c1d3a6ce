/*
 * Holds the list of allowed hosts in the session under "sec_netaccess_hosts" so it can be edited
 * there and written out in one step. generate reloads the list from listAllowedHosts.pl output.
 * process handles add (handed to sec_netaccess_add), delete (removed from the session vector only)
 * and submit (the joined list is passed to addAllowedHosts.pl). renderHtml builds the page from
 * the session vector and is shared with sec_netaccess_modified, so edits are redisplayed without
 * rereading the script output.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class sec_netaccess implements EspModuleInterface, MessageCodes
{
  public static final String IBMCopyright =
  "Licensed Materials - Property of Contoso\n\n" +
  "5724-A36\n\n" +
  "(C) Copyright Contoso Ltd 2000. All Rights Reserved.\n\n" +
  "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
  "restricted by GSA ADP Schedule Contract with Contoso Ltd.\n";

  public String generate(HttpServletRequest request,
                         HttpServletResponse response)
  {
    Trace trace = new Trace("sec_netaccess.generate");
    trace.write("enter");

    // A fresh vector replaces the session list on every generate, so unsubmitted edits are lost.
    // If the script fails, the empty vector is stored anyway.
    Vector v = new Vector ();
    String command = "listAllowedHosts.pl";

    EspScript script = new EspScript ();
    if (script.execute (command) == 0)
    {
      String stdout = script.getStdout ();
      // Each whitespace-separated token of stdout becomes one host, with surrounding quotes
      // removed.
      StringTokenizer tokenizer = new StringTokenizer (stdout);

      while (tokenizer.hasMoreTokens())
        v.addElement (EspUtil.trimQuotes (tokenizer.nextToken()));
    }
    else
      Message.addAllText (request, Message.ERROR, script.getStderr ());

    EspSession.setObj (request, "sec_netaccess_hosts", v);

    String html = renderHtml(request);
    trace.write("exit");
    return html;
  }

  public String process (HttpServletRequest request,
                         HttpServletResponse response)
  {
    Trace trace = new Trace ("sec_netaccess.process");
    trace.write ("enter");

    String stype = EspUtil.getParameter (request, "stype");

    if (stype.equals ("add"))
    {
      trace.write ("exit");
      // The add button only hands off to the add form; the name is appended later by
      // sec_netaccess_add.process.
      return "sec_netaccess_add";
    }
    else if (stype.equals ("delete"))
    {
      String name = EspUtil.getParameter (request, "name");

      if (name.equals(""))
        Message.add (request, Message.ERROR, "selection_required");
      else
      {
        // Quotes are stripped so the name matches stored entries, which were stripped the same
        // way.
        name = EspUtil.trimQuotes (name);

        Vector v = (Vector) EspSession.getObj (request, "sec_netaccess_hosts");

        if (v != null)
        {
          // removeElement drops only the first equal entry and does nothing if the name is absent.
          // Nothing changes on the system until submit.
          v.removeElement (name);
          EspSession.setObj (request, "sec_netaccess_hosts", v);
        }
      }

      trace.write ("exit");
      return "sec_netaccess_modified";
    }
    else if (stype.equals ("submit"))
    {
      String adminOption = "";
      String adminId = EspUtil.getAdminId(request);
      // The leading space is needed because all options are joined into one string.
      if (adminId != null)
        adminOption = " --admin=" + adminId;

      String hosts = "";

      Vector v = (Vector) EspSession.getObj (request, "sec_netaccess_hosts");

      if (v != null)
      {
        // Hosts are joined with a trailing space, so ["a", "b"] becomes "a b ".
        for (int i = 0; i < v.size(); i++)
          hosts += v.elementAt (i) + " ";
      }

      // An empty or missing list is refused and the script is not run.
      if (hosts.equals(""))
        Message.add (request, Message.ERROR, "no_empty_access_list");
      else
      {
        // For hosts "a b " and admin x this builds ` --hostname="a b " --admin=x`, passing all
        // hosts as one quoted value.
        String options = " --hostname=\"" + hosts + "\"" + adminOption;

        EspScript script = new EspScript ();

        if (script.execute ("addAllowedHosts.pl", options) == 0)
          Message.add (request, Message.SUCCESS, "success");
        else
          Message.addAllText (request, Message.ERROR, script.getStderr ());
      }
    }

    trace.write ("exit");
    // Any unrecognised stype falls through to here with no message and just redisplays the list.
    return "sec_netaccess_modified";
  }

  public String renderHtml (HttpServletRequest request)
  {
    String html = EspUtil.getHtml (request, "sec_netaccess", "top");
    Vector v = (Vector) EspSession.getObj (request, "sec_netaccess_hosts");
    if (v == null)
      v = new Vector ();

    String row = EspUtil.getHtml (request, "sec_netaccess", "row");
    // One row is produced per host, in vector order, between the top and bottom template parts.
    for (int i = 0; i < v.size(); i++)
    {
      String currentRow = EspUtil.replace (row,
                                    "$name",
                                    (String) v.elementAt (i));

      currentRow = EspUtil.replace (currentRow,
                                    "$name",
                                    (String) v.elementAt (i));
      html += currentRow;
    }

    html += EspUtil.getHtml (request, "sec_netaccess", "bottom");

    html = EspUtil.replace (html,
                            "$status_message",
                            Message.toHtml (request));
    Message.clear (request);

    return html;
  }
}
