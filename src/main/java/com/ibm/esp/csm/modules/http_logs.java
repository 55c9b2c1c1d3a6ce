/*
 * Drives a set of pages for listing, viewing, deleting and configuring rotation of HTTP server log
 * files. The two entry points split the work. process reads the submitted form and stores the
 * choices in the session: Server, LogType, SelectedLog and the next DisplayPage. It then returns
 * the module name. generate later reads DisplayPage, clears it and builds the matching HTML from
 * templates. Listing and rotation run helper scripts and parse their standard output, while
 * viewing reads the file directly. A selection is stored only if it appears in the option list
 * that generateLogList builds.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class http_logs implements EspModuleInterface {

  public static final String IBMCopyright = 
    "Licensed Materials - Property of IBM\n\n" +
    "5724-A36\n\n" +
    "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with IBM Corp.\n";
  
  /**
   * Reads the file line by line, HTML-escaping each line and ending it with "<br>", so the lines
   * "a" and "b" give "a<br>b<br>". A file with no lines gives "EMPTY FILE<br>". On IOException,
   * any text already read is kept and the escaped exception text is appended after it. If the file
   * cannot be opened, only the exception text is returned.
   */
  public String ReadLogFile( String logFile ){
    StringBuffer result = new StringBuffer();
    int charsread = 0;
    
    String outRec = "";
    
    try{
      
      File file = new File( logFile );

      BufferedReader reader = new BufferedReader( new FileReader(file));    
      int eof = 0;
      
      while( eof == 0 ){
        String rfRec = null;
        rfRec = reader.readLine();
        if( rfRec != null ){
          outRec = outRec + Message.escapeHtml( rfRec ) + "<br>";
        }
  
        else{
          eof = 1;
        }
      }
      
      reader.close();
      if( outRec.equals("") ){
        outRec = "EMPTY FILE<br>";
      }
    }
    catch (IOException e){
      result.append( e.toString());
    }
    
    return outRec + Message.escapeHtml( result.toString() );
  }

  private int doRemoval(String logfile ){
      EspScript script = new EspScript();
      return script.execute( "webhostlogrotate.pl", logfile );
  }

  /**
   * Reads the page that the last process call chose, then clears it at once. A later request with
   * no new action therefore falls back to the main page. A value that matches none of the branches
   * leaves "not initialized" as the response.
   */
  public String generate(HttpServletRequest request, HttpServletResponse response)  {

    String result = "not initialized";
    EspScript script = new EspScript();

    String page = EspSession.getString( request, "DisplayPage" );
    EspSession.setString( request, "DisplayPage", "" );
    
    if( page == "" ){
      String contents = EspUtil.getHtml( request, "http_logs", "top" );
      contents = contents + EspUtil.getHtml( request, "http_logs", "main" );
      result = contents;
    }
      
    else if( page == "LogList" ){
      result = generateLogList( request );
    }

    else if( page == "ViewLog" ){
      result = generateViewLog( request );
    }
    
    else if( page == "DeleteLog" ){
      result = generateDeleteLog( request );
    }
    
    else if( page == "RotateLog" ){
      result = generateRotateLog( request );
    }
    
    return result;
  }

  /**
   * Shows a confirmation page that names the selected log. The Confirm and Cancel answers are
   * handled by processDeleteLog.
   */
  String generateDeleteLog( HttpServletRequest request ){
    EspScript script = new EspScript();

    String content = EspUtil.getHtml( request, "http_logs", "top" );
    content = content + EspUtil.getHtml( request, "http_logs", "deletelog" );
    String outLog = EspSession.getString( request, "SelectedLog" );
    content = EspUtil.replace( content, "%logfile", outLog );

    return content;
  }

  /**
   * Runs logaction.pl with "query <server> <logtype>" and turns each log section of its output
   * into an OPTION in the loglist template. processLogList also calls this method, to check a
   * submitted choice against a freshly built list.
   */
  String generateLogList( HttpServletRequest request ){
 
    String command;
    String result;
    
    String content = EspUtil.getHtml( request, "http_logs", "top" );
    content = content + EspUtil.getHtml( request, "http_logs", "loglist" );
    
    String server = EspSession.getString( request, "Server" );
    String logtype = EspSession.getString( request, "LogType" );     
    
    String rec = "";
    String htmlstart = "<OPTION VALUE=\"";
    String htmlmiddle = "\">";

    // Fills the log type into the template. The %LogEntry placeholder stays in place as the point
    // where entries are inserted.
    result = EspUtil.replace( content, "%LogType", logtype );

    EspScript espScript = new EspScript();
    command = "query " + server + " " + logtype;
    int retVal = espScript.execute( "logaction.pl", command );
    String newlist = espScript.getStdout();

    Vector vconf = new Vector();
    String buffer = newlist;
    
    // The script output is a list of sections, each introduced by "@@"
    int spotFound1 = buffer.indexOf("@@"); 
    
    // Each pass drops the text up to and including the next "@@" and keeps what lies before the
    // following marker, or the rest of the text. For example, "x@@A 1@@B 2" gives the sections "A
    // 1" and "B 2". Text before the first marker is dropped. With no marker at all, vconf stays
    // empty, elementAt(0) throws, and the catch below returns the exception text.
    while( spotFound1 >= 0 )
    {
      buffer = buffer.substring(spotFound1+2);
      spotFound1 = buffer.indexOf( "@@" );
      String section;
    
      if( spotFound1 >= 0 ){
        section = buffer.substring( 0, spotFound1 );
      }
      else{
        section = buffer.substring(0);
      }
    
      vconf.addElement( section );
    }
 
  
    try{    
    // The first section holds the log directory after the first blank
    String logpath = (String)vconf.elementAt(0);
    logpath = logpath.trim();
    
    // Takes everything after the first blank, so "path /var/logs" gives "/var/logs". If there is
    // no blank, indexOf returns -1 and the whole section is kept.
    int firstSpot = logpath.indexOf(" "); 
    logpath = logpath.substring( firstSpot+1);

      // Each later section describes one log. After trimming, the log type name is cut from the
      // front, so the section must start with it. A section shorter than the name throws
      // IndexOutOfBoundsException.
      for( int i=1; i<vconf.size(); i++ ){
        rec = (String)vconf.elementAt( i );
        rec = rec.replace( (char)0x22, ' ' );
        rec = rec.trim();
        rec = rec.substring( logtype.length() );
        rec = rec.trim();
        
        // A remainder starting with "|" names a program, so its first word is dropped. For
        // example, "|prog /logs/error 86400" becomes "/logs/error 86400".
        if( rec.startsWith( "|" ) ){
          rec = rec.substring( rec.indexOf(" ") + 1 );
        }
        
        // Keeps only the first word, so "/logs/error 86400" becomes "/logs/error". When idx is 0
        // or -1 the text is left unchanged.
        int idx = rec.indexOf( " " );
        if( idx > 0 ){rec = rec.substring( 0, idx );
        }
        
        // Relative names are joined to the log directory. With logpath "/var/logs", "error_log"
        // becomes "/var/logs/error_log".
        if( !rec.startsWith( "/" ) ){
          rec = logpath + "/" + rec;
        }
        
        // The same path serves as both the option value and its visible text. The new entry ends
        // with %LogEntry, so the placeholder moves past it and entries stay in script order.
        String entry = htmlstart + rec + htmlmiddle + rec + "%LogEntry";
        
        result = EspUtil.replace( result, "%LogEntry", entry );
      }
    }
    catch( IndexOutOfBoundsException e ){
      // The exception text replaces the whole page.
      return e.toString();
    }
    // Removes the placeholder left after the last entry.
    result = EspUtil.replace( result, "%LogEntry", "" );
    
    return result;
  }
  
  /**
   * Queries the current rotation settings of the selected log to pre-fill the form. Exit code 0
   * means settings were parsed. Code 4 keeps the defaults: frequency radio checked, blank
   * frequency selected, empty size and count. Any other code returns an error page.
   */
  String generateRotateLog( HttpServletRequest request ){

    String content = "";

    String curSize = "";
    String radFreq = "checked";
    String radSize = "";
    String selFreqBlank = "selected";
    String selFreqDay = "";
    String selFreqWeek = "";
    String selFreqMonth = "";
    String curRotate = "";
    
    EspScript espScript = new EspScript();
    String logfilename = EspSession.getString( request, "SelectedLog" );
    String command = "--logfile " + logfilename + " --query";
    int retVal = espScript.execute( "webhostlogrotate.pl", command );
    String newlist = espScript.getStdout();
    
    if( retVal == 0 ){
      
      // The output is split on blanks into keyword and value pairs. The keywords "rotate",
      // "frequency" and "size" each take the following token as their value.
      StringTokenizer  stkResult = new StringTokenizer( newlist, " " );
      String tokenString = "";
      
      while( stkResult.hasMoreTokens() )
      {
        tokenString = stkResult.nextToken();
        tokenString = tokenString.trim();
        
        if( tokenString.compareTo("rotate") == 0 ){
          tokenString = stkResult.nextToken();
          curRotate = tokenString.trim();
        }
        
        else if( tokenString.compareTo("frequency") == 0 ){
          tokenString = stkResult.nextToken();
          tokenString = tokenString.trim();
          
          // The frequency value is matched against the localized daily, weekly and monthly
          // strings; an unmatched value selects the blank entry. A frequency clears the size and
          // checks the frequency radio, and "size" does the reverse, so whichever of the two comes
          // later in the output wins.
          if( tokenString.compareTo(EspUtil.getString(request, "daily") ) == 0 )
          {
            selFreqDay = "selected";
            selFreqBlank = "";
          }
          else if( tokenString.compareTo(EspUtil.getString(request, "weekly")) == 0 )
          {
            selFreqWeek = "selected";
            selFreqDay = "";
            selFreqBlank = "";
            selFreqMonth = "";
          }
          else if( tokenString.compareTo(EspUtil.getString(request, "monthly")) == 0 )
          {
            selFreqMonth = "selected";
            selFreqDay = "";
            selFreqBlank = "";
            selFreqWeek = "";
          }
          else
            selFreqBlank = "selected";

          curSize = "";
          radFreq = "checked";
          radSize = "";
        }
        else if( tokenString.compareTo("size") == 0 )
        {
          tokenString = stkResult.nextToken();
          curSize = tokenString.trim();
          radFreq = "";
          radSize = "checked";
				
        }
      }
    }
    
    else if( retVal == 4 ){
    }
    else{    
      
      return "<HTML>An Error occured <BR>" +
        "returned:" + retVal +
        " with:" + espScript.getStderr() +
        " and " + espScript.getStdout() + "</HTML>";
      
    }
    // The template is loaded only after the query succeeds or returns 4, and each $ placeholder
    // gets the value worked out above.
    content = EspUtil.getHtml( request, "http_logs", "top" );
    content = content + EspUtil.getHtml( request, "http_logs", "rotatelog" );
    
    content = EspUtil.replace( content, "$logfilename", logfilename );
    content = EspUtil.replace( content, "$selblank", selFreqBlank );
    content = EspUtil.replace( content, "$selfreq", radFreq );
    content = EspUtil.replace( content, "$selday", selFreqDay );
    content = EspUtil.replace( content, "$selweek", selFreqWeek );
    content = EspUtil.replace( content, "$selmon", selFreqMonth );
    content = EspUtil.replace( content, "$selsize", radSize );
    content = EspUtil.replace( content, "$cursize", curSize );
    content = EspUtil.replace( content, "$currotate", curRotate );
    
    return content;
  }
  
  /**
   * "MYNULL" is the marker that processLogList stores when no valid log was chosen. Any other
   * value is read from disk and inserted as escaped HTML.
   */
  String generateViewLog( HttpServletRequest request ){
        
    EspScript espScript = new EspScript();
    String result;
    
    String content = EspUtil.getHtml( request, "http_logs", "top" );
    content = content + EspUtil.getHtml( request, "http_logs", "viewlog" );
    
    String outLog = EspSession.getString( request, "SelectedLog" );
    if( !outLog.equals("MYNULL") ){
      result = EspUtil.replace( content, "%logfile", ReadLogFile(outLog) );
    }
    else{
      result = EspUtil.replace( content, "%logfile", "No Log File Selected!" );
    }
    
    return result;
  }
  
  
  /**
   * True when Integer can parse the text. "10" and "-5" pass, while "10k" and "" fail.
   */
  private static boolean isValidInt(String Size){
    try {
      Integer test = new Integer(Size);
    } catch (NumberFormatException e) {
      return false;
    }
    return true;
  }

  /**
   * Dispatches on the PAGE parameter. Each handler stores the next DisplayPage and returns the
   * module name for generate. An unknown PAGE returns "not initialized".
   */
  public String process(HttpServletRequest request, HttpServletResponse response)  {
    String result = "not initialized";
    
    String action = EspUtil.getParameter( request, "PAGE" );
    EspScript espScript = new EspScript();
    
    if( action.equals( "MAIN" )){
      result = processMainPage( request );
    }
    
    else if( action.equals( "LOGLIST" )){
      result = processLogList( request );
    }
    
    else if( action.equals( "VIEWLOG" )){
      result = processViewLog( request );
    }
    
    else if( action.equals( "DELETELOG" )){
      result = processDeleteLog( request );
    }
    
    else if( action.equals( "ROTATELOG" )){
      result = processRotateLog( request );
    }
    return result;
  }
  
  /**
   * Confirm passes the selected log to logaction.pl as a separate "delete" argument, then clears
   * the selection and returns to the main page. Cancel goes back to the list. Any other value sets
   * nothing, so the cleared DisplayPage leads to the main page.
   */
  String processDeleteLog( HttpServletRequest request ){
    EspScript espScript = new EspScript();
    String subAction = EspUtil.getParameter( request, "SUBACTION" );

    if( subAction.compareTo( "Confirm" ) == 0 ){
      String outLog = EspSession.getString( request, "SelectedLog" );
      espScript.execute( new String[] { "logaction.pl", "delete", outLog } );
      
      outLog = "";
      EspSession.setString( request, "SelectedLog", outLog );
      EspSession.setString( request, "DisplayPage", "" );
    }
    
    else if( subAction.compareTo( "Cancel" ) == 0 ){
      EspUtil.getParameter( request, "LogList" );
      EspSession.setString( request, "DisplayPage", "LogList" );
    }
    
    return "http_logs";
  }
  
  String processLogList( HttpServletRequest request ){
    EspScript espScript = new EspScript();
    String outLog = "MYNULL";

    String subAction = EspUtil.getParameter( request, "SUBACTION" );
    String logList = EspUtil.getParameter( request, "LogList" );
    // The choice is kept only if it has no double quote and appears exactly as an OPTION value in
    // a list rebuilt for the session's server and log type; otherwise it becomes empty. The
    // rebuild runs the query script again on each submission.
    if( logList.indexOf( '"' ) >= 0 || generateLogList( request ).indexOf( "<OPTION VALUE=\"" + logList + "\">" ) < 0 ) logList = "";

    if( subAction.compareTo( EspUtil.getString ( request, "ViewLog" ) ) == 0 ){
      outLog = "MYNULL";
      outLog = logList;
      
      // An empty choice is stored as "MYNULL" so that generateViewLog shows its no-file message.
      // The delete and rotation branches store the empty string as it is.
      if( outLog == "" ) outLog = "MYNULL";
      EspSession.setString( request, "SelectedLog", outLog.toString() );
      EspSession.setString( request, "DisplayPage", "ViewLog" );
    }
    
    else if( subAction.compareTo( EspUtil.getString ( request, "DeleteLog" ) ) == 0 ){
      EspSession.setString( request, "SelectedLog", logList );
      EspSession.setString( request, "DisplayPage", "DeleteLog" );
    }
    
    if( subAction.compareTo(EspUtil.getString(request,"ConfigureRotation" )) == 0 ){
      EspSession.setString( request, "SelectedLog", logList );
      EspSession.setString( request, "DisplayPage", "RotateLog" );
    }
    
    return "http_logs";
  }
  
  /**
   * Only the ListLogs subaction does anything. The server is stored as submitted. The log type is
   * stored only when it is one of the four known names; any other type leaves the earlier LogType
   * in the session.
   */
  String processMainPage( HttpServletRequest request ){
    String subAction = EspUtil.getParameter( request, "SUBACTION" );

    EspScript espScript = new EspScript();
    
    if( subAction.compareTo(EspUtil.getString(request, "ListLogs" )) == 0 ){
      EspSession.setString( request, "Server", EspUtil.getParameter( request, "SERVER" ) );
      String logtype = EspUtil.getParameter( request, "LOGTYPE" );
      
      if( logtype.compareTo("ErrorLog") == 0 ){
        EspSession.setString( request, "LogType", "ErrorLog" );      
      }
      
      else if( logtype.compareTo(  "TransferLog") == 0 ){
        EspSession.setString( request, "LogType", "TransferLog" );
      }
      
      else if( logtype.compareTo(  "CookieLog") == 0 ){
        EspSession.setString( request, "LogType", "CookieLog" );
      }
      
      else if( logtype.compareTo(  "CustomLog") == 0 ){
        EspSession.setString( request, "LogType", "CustomLog" );
      }
      EspSession.setString( request, "DisplayPage", "LogList" );
    }

    return "http_logs";
  }
  
  /**
   * A missing or empty subaction, or one matching the "b5" label, returns to the list. Otherwise
   * the script arguments are built as "--logfile <log> --pidfile <pid>", then either "--size N" or
   * "--frequency F", then an optional "--generations N". Invalid input returns to the rotation
   * form without running any script.
   */
  String processRotateLog( HttpServletRequest request ){
    
    int retVal;
    String command;
    
    String subAction = EspUtil.getParameter( request, "SUBACTION" );

    if( subAction == null || subAction.compareTo(EspUtil.getString(request, "b5")) == 0 || subAction.compareTo("") == 0 ){
      EspSession.setString( request, "DisplayPage", "LogList" );
    }

    else{
      String radValue = EspUtil.getParameter( request, "freqsize" );
      String size = "";
      String pid = "";
      String logfile = "--logfile " + EspSession.getString( request, "SelectedLog" );
      String frequency = "";
      String sizeInput;
      String pidloc;
      
      // The server name "adminctl" picks the admin pid file; every other server uses the httpd pid
      // file.
      if ( EspSession.getString( request, "Server" ).compareTo("adminctl") == 0 ) 
        pidloc = "/opt/IBMHTTPServer/logs/admin.pid";
      else  
        pidloc = "/opt/IBMHTTPServer/logs/httpd.pid";

      pid = logfile + " --pidfile " + pidloc;
      
      if( radValue != null && radValue.compareTo("") != 0 ){
        if( radValue.compareTo("size") == 0 ){
          size = EspUtil.getParameter( request, "size" );
          if( size == null || size.compareTo("") == 0 ){
            EspSession.setString( request, "DisplayPage", "RotateLog" );
            return "http_logs";
          }
          
          if( isValidInt( size )){
            sizeInput = pid + " --size " + size;
          }
          else{
            EspSession.setString( request, "DisplayPage", "RotateLog" );
            return "http_logs";
          }
        }
        
        else if( radValue.compareTo("freq") == 0 ){
          frequency = EspUtil.getParameter( request, "freq" );
          // Choosing frequency with an empty value only removes the existing rotation settings. It
          // then returns to the main page without checking the exit code.
          if( frequency == null || frequency.compareTo("") == 0 ){
            
            command = "--logfile " + EspSession.getString( request, "SelectedLog" ) + " --remove";
            retVal = doRemoval( command );
            
            EspSession.setString( request, "DisplayPage", "" );
            return "http_logs";
          }
          else{
            sizeInput = pid + " --frequency " + frequency;
          }
        }
        
        else{
          EspSession.setString( request, "DisplayPage", "RotateLog" );
          return "http_logs";
        }  
      }
      else{
        EspSession.setString( request, "DisplayPage", "RotateLog" );
        return "http_logs";
      }
      
      String rotateNum = EspUtil.getParameter( request, "rotate" );
      if( rotateNum != null && rotateNum.compareTo("") != 0 ){
        if( isValidInt( rotateNum )){
          // For example, size "500" and rotate "7" give "--logfile <log> --pidfile <pid> --size
          // 500 --generations 7".
          sizeInput = sizeInput + " --generations " + rotateNum;
        }
        else {
          EspSession.setString( request, "DisplayPage", "RotateLog" );
          return "http_logs";
        }
      }

      // The existing settings are removed first, and a failed removal stops before the new ones
      // are applied. If applying fails, the removal has already run and the user returns to the
      // form.
      command = "--logfile " + EspSession.getString( request, "SelectedLog" ) + " --remove";
      retVal = doRemoval( command );
      if( retVal != 0 ){
        EspSession.setString( request, "DisplayPage", "RotateLog" );
        return "http_logs";
      }
      
      EspScript espScript = new EspScript();
      retVal = espScript.execute( "webhostlogrotate.pl", sizeInput );
      if( retVal != 0 ){
        EspSession.setString( request, "DisplayPage", "RotateLog" );
        return "http_logs";
      }
      
      EspSession.setString( request, "DisplayPage", "" );
      return "http_logs";
    }
    return "http_logs";
  }
  
  /**
   * Any submission from the view page returns to the log list.
   */
  String processViewLog( HttpServletRequest request ){
    
    EspScript espScript = new EspScript();    
    
    EspSession.setString( request, "DisplayPage", "LogList" );
    return "http_logs";
  }
}
