/*
 * Builds a locale selection page from the locales that queryLocales.pl reports. On submit, it
 * applies the chosen locale and redirects to the password setup step. A locale is listed only when
 * "Lang_<name>" has a non-empty display string, and the current language_country is preselected.
 */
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

public class init_locale extends Html implements EspModuleInterface, MessageCodes {

  public static final String IBMCopyright = 
    "Licensed Materials - Property of IBM\n\n" +
    "5724-A36\n\n" +
    "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

  public String generate(HttpServletRequest request, HttpServletResponse response)  {
    String page = EspUtil.getHtml(request, "init_locale");

    String LOCALE =
      EspUtil.getLanguage() + "_" + EspUtil.getCountry();

    String html_locale_list = "";

    Log log = new Log(Log.FAC_SYSCFG, EspUtil.getAdminId(request));

    Trace t = new Trace("init_locale.generate");

    t.write("exit");
    page = EspUtil.replace(page, "$serial", EspUtil.getSerial(request));

    int exitval = 0;
    EspScript ql = new EspScript();
    // If the script fails, its stderr becomes an error message and the option list stays empty.
    if ( (exitval = ql.execute("queryLocales.pl") ) != 0) {

      Message.addAllText(request, Message.ERROR, ql.getStderr());
    } else {

      int recs = 0;
      StringTokenizer stk = new StringTokenizer(ql.getStdout(), "\n");
      if (stk.countTokens() > 0) {
        while (stk.hasMoreTokens()) {
          // Each non-blank output line is a locale name. For example, "fr_FR" is listed with the
          // text of Lang_fr_FR, and it is selected when the current locale is fr_FR.
          String locale_name = stk.nextToken().trim();
          if (locale_name.equals("")) {
            continue;
          }

          String full_locale_name = 
            EspUtil.getString(request, "Lang_"+locale_name);
            if ((full_locale_name != null) && (!full_locale_name.equals(""))) {
              recs++;
              if (LOCALE.equals(locale_name)) {
                html_locale_list += "<option selected value=\"" +
                  locale_name + "\">" + full_locale_name + "</option>";
              } else {
                html_locale_list += "<option value=\"" +
                  locale_name + "\">" + full_locale_name + "</option>";
              }
            } else {
              t.write("Locale " + locale_name + 
                " is missing from the Properties file.");
            }
          }
        }
        // When the script ran but no reported locale had a display string, an error is shown and a
        // selected en_US option is added as a fallback.
        if (recs == 0) {
          Message.addText(request, Message.ERROR,
            log.error("No_Locales_Installed"));

          t.write("Couldn't find any of the installed locales in the ASM Properties file.");

          String locale_name = "en_US";
          String full_locale_name = 
            EspUtil.getString(request, "Lang_"+locale_name);
          html_locale_list = html_locale_list +
            "<option selected value=\"" +
            locale_name + "\">" + full_locale_name + "</option>";
        }
      }

      String html = EspUtil.replace(page, "$locale_list", html_locale_list);
      // Messages are rendered into the page and then cleared, so each appears only once.
      html = EspUtil.replace(html, "$status_message", Message.toHtml(request));
      Message.clear(request);
      t.write("exit");
      return(html);
    }

    public String process(HttpServletRequest request, HttpServletResponse response)  {

      String locale_name = EspUtil.getParameter(request, "LOCALE");

      int exitval = 0;

      // The locale is set before the request locale is rebuilt from the new language and country.
      EspUtil.setASMLocale(locale_name);
      EspUtil.setLocale(request, EspUtil.getLanguage(), EspUtil.getCountry());

      String[] command = { "setlocaleHTTP.pl", "--locale", locale_name };
      EspScript sl = new EspScript();
      // A failure of setlocaleHTTP.pl only adds an error message. The redirect is returned
      // whatever the result.
      if ( (exitval = sl.execute(command) ) != 0) {

        Message.addAllText(request, Message.ERROR, sl.getStderr());
      }

      return("redirect:/servlet/eSPConfig?Key=init_passwd");
    }

  }
