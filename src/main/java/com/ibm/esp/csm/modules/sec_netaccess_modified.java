/*
 * Redisplays the edited session host list through sec_netaccess.renderHtml without rerunning the
 * list script, so unsubmitted adds and deletes stay visible. process does nothing and returns an
 * empty string.
 */
package com.ibm.esp.csm.modules;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class sec_netaccess_modified implements EspModuleInterface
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
    return new sec_netaccess().renderHtml (request);
   }

   public String process (HttpServletRequest request,
                          HttpServletResponse response)
   {
     return "";
   }
}
