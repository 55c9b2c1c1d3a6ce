/*
 * Builds the login page from the Login html and fills in the host name. generate runs the network
 * script, takes the third comma-separated value as the host, and replaces $host with it. process
 * returns an empty string.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspUtil;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Login implements EspModuleInterface
{
  /**
   * IBM copyright statement.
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

  public String generate(HttpServletRequest request, HttpServletResponse response) 
  {
    String html = EspUtil.getHtml(request, "Login");

    String ret = "";
    EspScript espScript = new EspScript();

    int rc = espScript.execute("network.pl --get --all --sep=', '");
    
    if (rc == 0) 
    {
      // the host name is the third value of the network settings
      StringTokenizer st = new StringTokenizer(espScript.getStdout(), ",");
      int position = 0;

      while ( st.hasMoreTokens() ) 
      {
        String nextid = (st.nextToken()).trim();

        // Positions count from zero, so 2 is the third value: output "a, b, myhost, d" gives
        // "myhost".
        if ( position == 2 ) 
        {
          ret = nextid;
          break;
        }
        position++;
      }
    }

    // If the script fails or prints fewer than three values, ret stays empty and $host becomes
    // nothing rather than a lone colon.
    html = EspUtil.replace(html, "$host", ret.equals("") ? "" : ret+":");
    return html;
  }

  public String process(HttpServletRequest request, HttpServletResponse response)
  {
    return("");
  }
}
