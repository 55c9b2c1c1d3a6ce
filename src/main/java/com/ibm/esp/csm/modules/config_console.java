package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//==========================================================================
//
//  Lists the console options and marks the current console as selected.
//

public class config_console implements EspModuleInterface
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
    //
    // Console option names and their display strings, in the
    //  same order as in the console option list.
    //
    String[] optionNames = new String[3];
    String[] optionValues = new String[3];

    optionNames[0] = "SERIAL1";
    optionValues[0] = EspUtil.getString( req,optionNames[0]);

    optionNames[1] = "SERIAL2";
    optionValues[1] = EspUtil.getString( req,optionNames[1]);

    optionNames[2] = "VIDEO";
    optionValues[2] = EspUtil.getString( req,optionNames[2]);


    String html = EspUtil.getHtml( req, "config_console");

    String consoleOpt = "";
    String options = "";
    EspScript cmd0;
    cmd0 = new EspScript();

    //
    // Call consolechng.pl to get current settings and build up
    //   a content string to be inserted into the option list.
    //
    if (cmd0.execute( "consolechng.pl --get") == 0) 
       consoleOpt = cmd0.getStdout().trim();

    for(int i=0; i<optionNames.length; i++){
      if(consoleOpt.equals(optionNames[i])) //mark a <option> as selected
         options = options + "<option selected value=\"" + optionNames[i]+ "\">"+
                   optionValues[i] + "</option>";
      else 
        options = options + "<option value=\"" + optionNames[i]+ "\">"+
                   optionValues[i] + "</option>";
    }
   
    html = EspUtil.replace(html, "$console", options);  
    html = EspUtil.replace(html, "$status_message", EspSession.getString(req,"status_msg"));
    EspSession.setString(req,"status_msg","");

    EspSession.setString(req,"console_status", consoleOpt);


    return(html);



  }

  public String process( HttpServletRequest req, HttpServletResponse resp)
  {
    //
    //Get the selected option from the console option list
    // 

    String statusMsg="";
    int rc = 0;
    String consoleOpt=EspUtil.getParameter(req,"console");
    String currentOpt=EspSession.getString(req,"console_status");
    String user = EspSession.getString(req,"UserID");
    if(user == null)
      user = "";
    else
      user = " --admin=" + user;

    //
    //Change the console only if the selection differs from the current one.
    //
    if (consoleOpt.compareTo(currentOpt)!=0){
       EspScript cmd;
       cmd = new EspScript();
       rc = cmd.execute("consolechng.pl",quoteArg("--SET" + consoleOpt) + user);
       statusMsg = EspUtil.getScriptMsg( req,"consolechng.pl",rc) + " in changing console setting.";
    }

    //
    //Stores the return information for the main display
    //
    EspSession.setString(req,"status_msg",statusMsg);
    return("redirect:/servlet/eSPConfig?Key=form&form=config_console");

  }

  /** Wraps the value in single quotes for the script command line */
  private static String quoteArg(String value)
  {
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
