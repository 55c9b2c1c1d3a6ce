/*
 * Shows and sets up to three DNS name servers through the nameservers.pl script. generate puts the
 * current servers, one per output line, into the $dns1 to $dns3 markers of the template. process
 * sends the three form fields back to the script with --add. Script stderr becomes an error
 * message that the next generate call shows and clears.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class config_dns implements EspModuleInterface, MessageCodes
{
  public static final String IBMCopyright =
  "Licensed Materials - Property of Examplesoft\n" +
  "\n" +
  "5724-A36\n" +
  "\n" +
  "(C) Copyright Examplesoft Corporation 2000. All Rights Reserved.\n" +
  "\n" +
  "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
  "restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n";

  public String generate(HttpServletRequest req, HttpServletResponse resp)
  {
    /** This text represents the three DNS values we want to display */
    final String[] nameServerMarkers = new String[] { "$dns1", "$dns2", "$dns3" };

    Trace trace = new Trace ("config_dns.generate");
    trace.write("enter");

    String dnsHtml = EspUtil.getHtml(req,"config_dns");
    String nameServer = null;
    int nameServerIndex = 0;

    EspScript script = new EspScript();
    // On failure no marker is filled, so the page shows three empty fields plus the script's
    // error.
    if (script.execute("nameservers.pl --list --ns") == 0)
    {
      StringTokenizer st = new StringTokenizer(script.getStdout(), "\n");

      // Only as many name servers as there are markers can be shown
      while (st.hasMoreTokens() && nameServerIndex < nameServerMarkers.length)
      {
        // Servers fill the markers in output order; any lines past the third are ignored.
        nameServer = st.nextToken();
        dnsHtml = EspUtil.replace(dnsHtml, nameServerMarkers[nameServerIndex++],
                                  nameServer);
      }
    }
    else
    {
      Message.addAllText( req, Message.ERROR, script.getStderr());
    }

    // Empty out any blank values (may happen if we don't have all three)
    for (int i = 0; i < nameServerMarkers.length; i++)
      dnsHtml = EspUtil.replace(dnsHtml, nameServerMarkers[i], "");

    dnsHtml = EspUtil.replace(dnsHtml,"$status_message",
                  Message.toHtml(req));
    Message.clear(req);

    trace.write("exit");
    return( dnsHtml );
  }

  public String process( HttpServletRequest req, HttpServletResponse resp)
  {
    Trace trace = new Trace ("config_dns.process");
    trace.write("enter");

    String dns1 = EspUtil.getParameter( req, "dns1" );
    dns1 = dns1.trim();
    String dns2 = EspUtil.getParameter( req, "dns2" );
    dns2 = dns2.trim();
    String dns3 = EspUtil.getParameter( req, "dns3" );
    dns3 = dns3.trim();

    String args = " --ns " + quoteArg(dns1)
          + " --ns " + quoteArg(dns2)
          + " --ns " + quoteArg(dns3);

    String user = EspSession.getString(req,"UserID");
    if (user != null)
    {
      // The session user, when present, is appended as --admin=<user> after the three server
      // arguments.
      args += " --admin=" + user;
    }

    EspScript script = new EspScript();
    int rc = 0;
    // Success depends only on a zero return code; otherwise the script's stderr is shown on the
    // next page.
    if ( (rc = script.execute( "nameservers.pl --add", args )) == 0)
    {
      Message.add(req,Message.SUCCESS, "success");
    }
    else
    {
      Message.addAllText( req, Message.ERROR, script.getStderr());
    }

    trace.write("exit");
    return("redirect:/servlet/eSPConfig?Key=form&form=config_dns");
  }

  /** Wraps the value in single quotes for the script command line */
  private static String quoteArg(String value)
  {
    // Wraps the value so that it stays one quoted argument: an embedded single quote becomes '\'',
    // so a'b becomes 'a'\''b'.
    StringBuffer sb = new StringBuffer("'");
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      if (c == '\'')
        sb.append("'\\''");
      else
        sb.append(c);
    }
    sb.append('\'');
    return sb.toString();
  }
}
