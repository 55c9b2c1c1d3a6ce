package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspUtil;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class generates the Appliance page.  It shows either the normal
 * section or the upgrade failure section and fills in the host name.
 */
public class Appliance implements EspModuleInterface 
{
  // IBM copyright statement
  public static final String IBMCopyright =
    "Licensed Materials - Property of IBM\n" +
    "\n" +
    "5724-A36\n" +
    "\n" +
    "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n" +
    "\n" +
    "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

  /**
   * Generates the Appliance.html file
   *
   * @param request  The servlet request we are processing
   * @param response The servlet response we are producing
   * @return the generated html
   */

  public String generate(HttpServletRequest request, HttpServletResponse response) 
  {
    // Sections are appended in order: top, then one of normal or upgrade_failure, then bottom.
    String body = "";
    int upgradeFailed = 0;

    try
    {
      // Any non-zero integer selects the failure section. A stored value that is not an integer,
      // including null, throws NumberFormatException and falls back to the normal section.
      upgradeFailed = (Integer.parseInt(EspUtil.getPersistantData("upgradeFailed")) != 0 ? 1 : 0);
    }
    catch (NumberFormatException e)
    {
      upgradeFailed = 0;
    }

    body += EspUtil.getHtml(request, "Appliance", "top");

    if ( upgradeFailed == 0 ) 
    {
      body += EspUtil.getHtml(request, "Appliance", "normal");
    } 
    else 
    {
      body += EspUtil.getHtml(request, "Appliance", "upgrade_failure");
    }

    body += EspUtil.getHtml(request, "Appliance", "bottom");

    String ret = "";
    EspScript espScript = new EspScript();

    // Output is comma separated, so "a, b, myhost, d" yields "myhost" as the third value.
    int rc = espScript.execute("network.pl --get --all --sep=', '");
    
    if ( rc == 0 ) 
    {
      // the host name is the third value of the network settings
      StringTokenizer st = new StringTokenizer(espScript.getStdout(), ",");
      int position = 0;

      while ( st.hasMoreTokens() ) 
      {
        String nextid = (st.nextToken()).trim();

        if ( position == 2 ) 
        {
          ret = nextid;
          break;
        }
        position++;
      }
    }

    // $host becomes "myhost:" with a trailing colon, or nothing when the script failed or printed
    // fewer than three values.
    body = EspUtil.replace(body, "$host", ret.equals("") ? "" : ret+":");
    return body;
  }

  /**
   * Processes a request to this page
   *
   * @param request  The servlet request we are processing
   * @param response The servlet response we are producing
   * @return an empty string
   */

  public String process(HttpServletRequest request, HttpServletResponse response) 
  {
    return("");
  }

}
