/*
 * Lets the administrator pick the interface locale and applies the choice. generate runs a script
 * that lists the installed locales. It offers as options only those locales that have a Lang_
 * display string, marks the current language_country as selected, and falls back to a single en_US
 * option when none qualifies. process sets the chosen locale and reads back the language and
 * country actually in effect. It applies them to the request, passes them to setlocaleHTTP.pl, and
 * restarts two web server services. Finally it sets the boot value to 3 and redirects.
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

public class config_locale extends Html implements EspModuleInterface, MessageCodes {
  public static final String IBMCopyright ="Licensed Materials - Property of Sample Vendor\n" +
    "\n" +
    "5724-A36\n" +
    "\n" +
    "(C) Copyright Sample Vendor Inc. 2000. All Rights Reserved.\n" +
    "\n" +
    "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n";


  private static final String[] locale_list = {
    "zh_CN","zh_TW","en_US","fr_FR","de_DE","it_IT","ja_JP","ko_KR","pt_BR","es_ES",
  };



  public String generate(HttpServletRequest req, HttpServletResponse res) {
    String locale_str;
    String html = EspUtil.getHtml(req,"config_locale");
    String language = EspUtil.getLanguage();
    String country = EspUtil.getCountry();
    // The current locale is formed as language_country, so that it can be compared with each
    // listed line; for example, "fr" and "FR" give "fr_FR".
    String locale = language+"_"+country;
    String selected_locale = "";
    
    Log log = new Log(Log.FAC_SYSCFG,EspUtil.getAdminId(req));
    Trace trace = new Trace("config_locale.generate");

    trace.write("enter");

    EspScript script = new EspScript();
    int rc=0;
    if ((rc=script.execute("queryLocales.pl")) != 0) {
      Message.addAllText(req,Message.ERROR,script.getStderr());
    } else {
      int i=0;
      StringTokenizer token = new StringTokenizer(script.getStdout(), "\n");
      // Blank lines are skipped, and a locale with no Lang_ string is only traced, so i counts
      // just the options actually added.
      if (token.countTokens() > 0) {
        while (token.hasMoreTokens()) {
          locale_str = token.nextToken().trim();
          if (!locale_str.equals("")) {
            String lang_name = EspUtil.getString(req,"Lang_"+locale_str);
            if (lang_name!=null && !lang_name.equals("")) {
              i++;
              if (locale.equals(locale_str)) {
                selected_locale = selected_locale+"<option selected value=\""+locale_str+"\">"+lang_name+"</option>";
              } else {
                selected_locale = selected_locale+"<option value=\""+locale_str+"\">"+lang_name+"</option>";
              }
            } else {
              trace.write("Locale " + locale_str + " is missing from the Properties file.");
            }
          }
        }
      }
      // When no usable locale is found, the form still offers en_US, selected, so the option list
      // is not empty.
      if (i==0) {
        Message.addText(req,Message.ERROR,log.error("No_Locales_Installed"));
        trace.write("Couldn't find any of the installed locales in the ASM Properties file.");
        String default_locale = "en_US";
        String default_name = EspUtil.getString(req,"Lang_"+default_locale);
        selected_locale = selected_locale+"<option selected value=\""+default_locale+"\">"+default_name+"</option>";
      }
    }

    html = EspUtil.replace(html,"$locale_list",selected_locale);
    html = EspUtil.replace(html,"$status_message",Message.toHtml(req));
    Message.clear(req);

    trace.write("exit");
    return html;
  }



  /**
   * The locale is read back after setting rather than reused from the parameter, so later steps
   * use whatever setASMLocale applied, even if it differs from the request.
   */
  public String process(HttpServletRequest req, HttpServletResponse response) {
    Trace trace = new Trace("config_locale.process");
    trace.write("enter");
    String locale_str = EspUtil.getParameter(req,"LOCALE");
    String language,country;
    int rc=0;

    // set the new locale
    trace.write("Attempting to set locale to: "+locale_str);
    rc=EspUtil.setASMLocale(locale_str);
    trace.write("setASMLocale rc = "+rc);

    language = EspUtil.getLanguage();
    country = EspUtil.getCountry();
    locale_str = language+"_"+country;
    trace.write("Locale set to: "+locale_str);
    EspUtil.setLocale(req,language,country);

    // change IHS admin locale
    EspScript script = new EspScript();
    // A script failure only adds its stderr as an error. The following restarts still run, and rc
    // is overwritten each time.
    if ((rc=script.execute("setlocaleHTTP.pl --locale "+locale_str)) != 0) {
      Message.addAllText(req,Message.ERROR,script.getStderr());
    }
    // restart IHS
    trace.write("Restarting IHS");
    if ((rc=script.execute("/etc/rc.d/init.d/ibmhttpd","restart",1)) != 0) {
      Message.addAllText(req,Message.ERROR,script.getStderr());
    }
    trace.write("Restarting IHS Admin");
    if ((rc=script.execute("/etc/rc.d/init.d/ibmhttpdadmin","restart",1)) != 0) {
      Message.addAllText(req,Message.ERROR,script.getStderr());
    }

    // restart ASM
    trace.write("Restarting ASM");
    EspUtil.setBoot(req,3);
    trace.write("exit");
    return("redirect:/IBMEdge");
  }
}
