package com.ibm.esp.csm.util;

import com.ibm.esp.csm.appliance.Appliance;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/************************************************************************
 *                                                                      *
 *              Module Name: EspUtil.java                               *
 *                                                                      *
 *              Description: Utility class.                             *
 *                                                                      *
 ************************************************************************/

public class EspUtil {
  public static final String IBMCopyright = 
	  "Licensed Materials - Property of Examplesoft\n" +
	  "\n" +
	  "5724-A36\n" +
      "\n" +
	  "(C) Copyright Examplesoft 2000. All Rights Reserved.\n" +
	  "\n" +
	  "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
	  "restricted by GSA ADP Schedule Contract with Examplesoft.\n";

  private static String scriptPath = "";	/* where to find our scripts */
  private static String baseHtmlPath = "";	/* where to find our html */
  private static String baseImagePath = "";	/* where to find our images */
  private static String LOCALE_ID = "Language";
  private static String asmlocale = "en_US";
  private static String dataFile = "/opt/CSM/data/csm.data";
  private static String backup_path = "/backup/config/";

  private static Properties persistCache = null;
  private static long persistLastModification = 0;

  private static int savedPort = 0;  

  static {
    firstInit();
  }

//
// Ensure that the persistant data is up to date.  Reload if need.
//
private static void checkCacheUpToDate() {
    if (persistCache == null) {
        readCache();
    }
    else {
        File f = new File(dataFile);
        if (persistLastModification != f.lastModified()) {
            readCache();
        }
    } 
}

//
// Return html with variables replaced
//
public static String convert(HttpServletRequest request, String html) {
	  String convert_var, convert_text, convert_key;
	  String convert_hostname = null;
	  String convert_image_path;

	int markid;
	  convert_image_path = EspSession.getString(request, "imagePath");

	  for (markid = html.indexOf("$"); markid != -1;
    markid = html.indexOf("$", markid + 1)) {  /* last locate starts here... */

      //  $( means this is a variable, get the data from the resource file
      if (html.charAt(markid + 1) == '(') {   //------------------------------- VARIABLE
        convert_var = html.substring(markid + 2,
		html.indexOf(")", markid));
        convert_key = EspUtil.getString(request, convert_var);
        convert_text = "$(" + convert_var + ")";
        html = EspUtil.replace(html, convert_text, convert_key, markid);
      }  

      else if (html.startsWith("$image", markid)) {     //--------------------- IMAGE PATH
        html = EspUtil.replace(html, "$image/", convert_image_path, markid);
      }
          
      else if (html.startsWith("$lang", markid)) {       //--------------------- LANG
        html = EspUtil.replace(html, "$lang",
          EspSession.getString(request, "language") +
          "_" +
          EspSession.getString(request, "country"),
          markid);
      }

      else if (html.startsWith("$SecurePort", markid)) {       //--------------------- SECURE PORT  (always 1999)

        html = EspUtil.replace(html, "$SecurePort", "1999", markid);
      }

      else if (html.startsWith("$port", markid)) {       //--------------------- PORT
        // save off the port number in the current session, instead of calculating it 
        // everytime on every page
        String stmp = "" + savedPort;
        if (savedPort == 0) {
          EspScript scr = new EspScript();
		  int rc = scr.execute(
                  "grep \"^ *Port *[0-9]*\" /opt/CSM/WebServer/conf/httpd.conf | tr -d \"Port *\"",
                  "", 1);
          if (rc == 0) {
            stmp = scr.getStdout();
            stmp = stmp.trim();
          } else {
            stmp = "1959"; // Should not get here unless web server has configuration problem
          }
          savedPort = Integer.parseInt(stmp);
          EspSession.setInt(request, "port", savedPort);
        }
        html = EspUtil.replace(html, "$port", stmp, markid);
      }

      else if (html.startsWith("$hostname", markid)) {       //--------------------- HOSTNAME
        if (convert_hostname == null) {
          convert_hostname = EspUtil.gethostname();
        }
        html = EspUtil.replace(html, "$hostname", convert_hostname, markid);
      }
	  }

	  return html;
  }

public static void createPersistantData(String key, String value) {
  setPersistentData(key, value);
}

public static void firstInit() {
	String buffer;
	String astring;
	String part1, part2;
	StringTokenizer strtok, strtok2;

	buffer = EspUtil.getFile("/opt/CSM/conf/csm.conf");

	strtok = new StringTokenizer(buffer,"\n");
 	while (strtok.hasMoreTokens()) {
		astring = strtok.nextToken().trim();
		strtok2 = new StringTokenizer(astring, "=");
		part1 = strtok2.nextToken().trim();
		part2 = strtok2.nextToken().trim();

	// make sure the path ends in a slash
	if (part2.charAt(part2.length() - 1) != '/') {
	  part2 = part2 + "/";
	}

		if (part1.equals("imagePath"))
			baseImagePath = part2;
		else if (part1.equals("htmlPath"))
			baseHtmlPath = part2;
		else if (part1.equals("scriptPath"))
			scriptPath = part2;
		else if (part1.equals(LOCALE_ID))
			asmlocale = part2;
	}
}

//
//Get currently logged on userID
//
  public static String getAdminId(HttpServletRequest request) {

	  return EspSession.getString(request, "UserID");
  }

  /**
   * Loads every class file found in the com.ibm.esp.csm.appliance
   * directory, constructs an Appliance instance of each, and returns
   * an array of the instances.
   *
   * @return The array of appliances.
   */
  public static Appliance[] getAppliances() {
    Vector vAppliances = new Vector();
    
    File dir = new File("/opt/IBMWebAS/csm/com/ibm/esp/csm/appliance");
    if (dir.isDirectory()) {
      String[] applianceClasses = dir.list(new FilenameFilter() {
        public boolean accept(File dir, String name) {
          return name.endsWith(".class");
        }
      });
      
      // load each class, constructor it, and put in array
      if (applianceClasses != null) {
        for (int i = 0; i < applianceClasses.length; i++) {
          
          // strip .class from name
          int dot = applianceClasses[i].lastIndexOf(".");
          String className = applianceClasses[i].substring(0,dot);
          
          try {
            Class c = Class.forName("com.ibm.esp.csm.appliance." + className);
            Constructor ctor = c.getConstructor(null);
            Appliance a = (Appliance)ctor.newInstance(null);
            vAppliances.addElement(a);
          } catch (InvocationTargetException e) {
            e.printStackTrace();
          } catch (ClassNotFoundException e) {
            e.printStackTrace();
          } catch (IllegalAccessException e) {
            e.printStackTrace();
          } catch (InstantiationException e) {
            e.printStackTrace();
          } catch (NoSuchMethodException e) {
            e.printStackTrace();
          } catch (SecurityException e) {
            e.printStackTrace();
          }           
        }
      }
    }
    
    // construct the array from the vector
    Appliance[] array = new Appliance[vAppliances.size()];
    vAppliances.copyInto(array);
    return array;
  }

//
// Get the value of the global variable bootme.
//
public static int getBoot(HttpServletRequest request) {
  return EspSession.getInt(request, "bootme");
}

//
// Returns builddate of ESP as a long date and time in the session locale
//
  public static String getBuilddate(HttpServletRequest request) {
    EspScript scr = new EspScript();
    if (scr.execute("getBuilddate.pl") == 0) {
      try {
        Locale l = (Locale)EspSession.getObj(request, "currentLocale");
        long stimeSinceEpoch = Long.parseLong(scr.getStdout());
        Date d = new Date(stimeSinceEpoch * 1000);
        return DateFormat.getDateTimeInstance(
          DateFormat.LONG,
          DateFormat.LONG,
          l).format(d);
      } catch (NumberFormatException nfe) {
        nfe.printStackTrace();
        return "";
      }
    } else {
      System.out.println("getBuilddate.pl failed: " + scr.getStdout() + scr.getStderr());
      return "";
    }
  }

  /**
   * Gets the 'charSet' session attribute.
   */
  public static String getCharset(HttpServletRequest request) {
    return EspSession.getString(request, "charSet");
  }

//
// Returns the current country code of locale of current ASM Image.
//
  public static String getCountry() {
	String locale, country;
	int loc, lang;

	country = "US";

	locale = EspUtil.getPersistantData(LOCALE_ID);
	lang = locale.indexOf("_",0);
	loc = lang + 1;
	if (loc > 0) {
	  country = locale.substring(loc);
	}

	return country;
  }

  /**
   * Loads a file up into a string.
   *
   * @param filename Name of file to load.
   * @return String containing entire file.
   */
  public static String getFile(String filename) {

    StringBuffer file = new StringBuffer();
	int MAXLEN = 4096;
    
    char buf[] = new char[MAXLEN];
    int len;

	try {
      File f = new File(filename);
      BufferedReader dr = new BufferedReader(new FileReader(f));
	  while ((len = dr.read(buf,0,MAXLEN))!=-1) {
        file.append(buf,0,len);
      }
	  dr.close();
	}
	catch (IOException e) {
      System.out.println("[UNABLE TO LOAD FILE: " + filename + "]");
	  return "";
    }

    return file.toString();
  }

//
// Return contents of a file as a string
// Parameters -
//	filename - name of file to load
//  charset - charset to use to convert the file into unicode
//
public static String getFile(String filename, String charset) {
  int len;
  StringBuffer file = new StringBuffer();

  int MAXLEN = 4096;
  char buf[] = new char[MAXLEN];

  try {
    File f = new File(filename);
    BufferedReader dr = new BufferedReader(
                            new InputStreamReader(
                              new FileInputStream(f), charset));
	while ((len = dr.read(buf,0,MAXLEN))!=-1) { //read data into buffer
      // append data from buffer into output
      file.append(buf,0,len);
    }
	// close reader
	dr.close();
  } catch (IOException e) {
    System.out.println("[UNABLE TO LOAD FILE: " + filename + "]");
    return "";
  }
  return file.toString();
}

//
// Get the html code from the specified file and convert any special variables
// into their respective strings.
//
  public static String getHtml(HttpServletRequest request, String filename) {
    return getHtml(request, filename, filename);
  }

//
// Get the html code from the specified file and convert any special variables
// into their respective strings, looking for specified marker
//
public static String getHtml(HttpServletRequest request,
                             String filename, String marker) {
  
    int i, j;
    String out, markname, marker_start, marker_end;
    
    // check for an empty filename
    if (filename == "" || filename == null) {
      System.out.println("EspUtil.getHtml: empty or null filename.");
      return "";
    }
    
    // attempt to get out html page from the cache
    out = EspSession.getString(request, "util_html_name");
    
    // set out to the results from service pages -or- get the file
    if (out.equals(filename)) {
      out = EspSession.getString(request, "util_html");
    } else {
      String html_path = EspSession.getString(request, "htmlPath");
      
      out = EspUtil.getFile(
        html_path + filename + ".html", // file to load
        EspLocaleToCharset.getCharset(getLocale(request))); // charset to use to decode file
      
      // save off the html page in the cache
      EspSession.setString(request, "util_html_name", filename);
      EspSession.setString(request, "util_html", out);
    }
    
    String inputHTML = out;
    
    // no longer needed
    out = null;
    
    marker_start = "<!-- %%%";
    marker_end = "-->";
    i = inputHTML.indexOf(marker_start);
    
    // fall back to plain "%%%" markers that end at the end of the line
    if (i == -1) {
      marker_start = "%%%";
      marker_end = "\n";
      i = inputHTML.indexOf(marker_start);
    }
    
    // no markers at all, so the whole file is converted
    if (i == -1) {
      return convert(request, inputHTML);
    }
    
    // walk through the markers
    for (; i != -1; i = inputHTML.indexOf(marker_start)) {
      
      try {
        // remove up to the begining of the marker name
        inputHTML = inputHTML.substring(i + marker_start.length());
        
        // should index passed the first new line (we look for the name on the same line)
        // i is therefore the start of the marker's content
        i = inputHTML.indexOf("\n");
        
        // j is the instance of the next marker start
        j = inputHTML.indexOf(marker_start);
        
        // get the marker name, up to the end of the marker
        markname = inputHTML.substring(0, inputHTML.indexOf(marker_end)).trim();
        
        // check to see if the name of we are interested in
        if (markname.equals(marker)) {
          // will be set inside one of the compare cases
          out = null;
          
          // check for more markers
          if (j != -1) {
            out = convert(request, inputHTML.substring(i,j));
          } else {
            out = convert(request, inputHTML.substring(i));
          }
          
          // we break here as there is no need to look for other markers
          break;
        }
      } catch (Exception e) {
        return e.toString();
      }
      
      // if no marker was found to match the desired marker passed in lets return the marker name
      out = marker;
    }
    
    return out;
  }

//
// Return language part of locale of current ASM Image.
//
  public static String getLanguage() {
	String locale, language;
	int lang;

	language = "en";

	locale = EspUtil.getPersistantData(LOCALE_ID);
	lang = locale.indexOf("_",0);
	if (lang > 0) {
	  language = locale.substring(0, lang);
	}

	return language;
  }

//
// Returns the current locale of the current ASM Image.
//
  public static Locale getLocale() {
    return new Locale(getLanguage(), getCountry());
  }

//
// Returns the 'currentLocale' session attribute.
//
public static Locale getLocale(HttpServletRequest request) {
  return (Locale)EspSession.getObj(request, "currentLocale");
}

//
// Returns a safe representation of the requests value for a given parameter.
//
public static String getParameter(HttpServletRequest request, String param) {
  String value = request.getParameter(param);
  if (value == null) {
    return "";
  } else {
    return value.trim();
  }
}

  public static String getPersistantData(String key) {
    return getPersistentData(key);
  }

  public static String getPersistentData(String key) {
    checkCacheUpToDate();
    String res = persistCache.getProperty(key);
    if (res == null) {
        res = "";
    }
    return res;
  }

  /**
   * Fetches previously submitted input as a properties object.  The session
   * is searched for any elements that start with <moduleName>: (the prefix,
   * as well as the colon) and that are strings. These become properties.
   * @param request The HttpServletRequest.
   * @param moduleName  The name of the module.
   * @param defaults  The default properties, or null for none.
   */
  public static Properties getSavedParameters(HttpServletRequest request,
    String moduleName, Properties defaults) {
    Trace trace = new Trace("EspUtil.getSavedParameters");
    trace.write("moduleName=" + moduleName);

    Properties results;

    // construct the properties object with the defaults in
    if (defaults != null) {
      results = new Properties(defaults);
    } else {
      results = new Properties();
    }

    // get the session
    HttpSession session = request.getSession(true);

    // get all the fields for the session
    String[] names = session.getValueNames();

    // prefixed names get stored as "<moduleName>:<name>", so lets get the
    // prefix
    String prefix = moduleName + ":";

    // search for things which begin with the prefix
    String name;
    Object value;
    for (int i=0; i < names.length; i++) {
      name = names[i];
      value = session.getValue(name);
      if (value instanceof String &&
          name.startsWith(prefix)) {

        // found a name/value pair, so add it to the properties object
        String propertyName = name.substring(prefix.length());
        results.put(propertyName, value);
        trace.write(propertyName + "=" + value);
      }
    }

    return results;
  }

//
// This function formats the message that should be displayed
//
// Parameters -
//	request - Servlet or other request which grants access to the session
//	errmsg - coded error message which is to be altered.
//	code - code for message.  error or successful case.
//	0 - success
//	other - failure
//	1001, 1002 - fixed message followed by the script name
//
public static String getScriptMsg(HttpServletRequest request,
    String errmsg /*in*/, int code /* in */) {

  String retval;

  if (errmsg == null)
    return EspUtil.getString(request, "e38");

	StringTokenizer strtok = new StringTokenizer(errmsg, " ");
    if (strtok.hasMoreTokens())
	     errmsg = strtok.nextToken();

	strtok = new StringTokenizer(errmsg, ".");
    if (strtok.hasMoreTokens())
	     errmsg = strtok.nextToken();

  if (code == 1001) {
    retval = EspUtil.getString(request, "e1") + " " + errmsg;
  } else if (code == 1002) {
    retval = EspUtil.getString(request, "e37") + " " + errmsg;
  } else {
    retval = EspUtil.getString(request, errmsg + code);
    if (retval.compareTo("") == 0) {
      if (code == 0)	/* success */
        retval = EspUtil.getString(request, "s1");
      else	/* fail */
        retval = EspUtil.getString(request, "e3");
	}
  }

  return retval;
}

public static String getScriptPath() {
	return scriptPath;
}

//
// Return the serial number of the system
//
public static String getSerial(HttpServletRequest request) {
  EspScript scr = new EspScript();
  if (scr.execute("getvpd.pl --serial") == 0) {
    return scr.getStdout();
  } else {
    System.out.println("getvpd.pl failed\n" + scr.getStdout() + scr.getStderr());
    return EspUtil.getString(request, "unknown");
  }
}

public static String getStackTrace(Exception e) {
  try {
    CharArrayWriter caw = new CharArrayWriter();
    PrintWriter pw = new PrintWriter(caw);
    e.printStackTrace(pw);
    pw.flush();
    return caw.toString();
  } catch(Exception inner_e) {
    return "failed to get stack trace: " + e.toString() + inner_e.toString();
  }
}

//
// This function is used for extracting information for various strings
// based on the resource file of the current locale
//
public static String getString(HttpServletRequest request, String key) {
    ResourceBundle rb = (ResourceBundle)EspSession.getObj(request, "ResourceBundle");
    try {
      return rb.getString(key);
    } catch (Exception e) {
      Trace trace = new Trace("EspUtil.getString");
      trace.write("Error getting message: " + key + "\n" + getStackTrace(e));
      return "";
    }
}

//
// Determine current version of CSM by looking at
// the contents of the '/opt/CSM/release'
//
  public static String getVersion() {
    return EspUtil.getFile("/opt/CSM/release");
  }


// returns the second entry of component.lst if num_index is 0, the first entry otherwise
public static String getcomponent(int num_index) {
	String buf;
	StringTokenizer tok;
	String component;

	buf = EspUtil.getFile(backup_path + "component.lst");
	buf = buf.replace(':', '\n');

	tok = new StringTokenizer(buf,"\n");
	component = tok.nextToken();
	if (num_index == 0)
		component = tok.nextToken();
	
	return component;
}

// generate list of components
public static String getcomponentlist() {
	String buf;
	StringTokenizer tok;
	String component;

	buf = EspUtil.getFile(backup_path + "component.lst");
	buf = buf.replace(':', '\n');
	tok = new StringTokenizer(buf,"\n");
	component = "";
	while (tok.hasMoreTokens()) {
		component += tok.nextToken();
		tok.nextToken();

		if (!tok.hasMoreTokens()) {
			return component;
		}
		component += "<option> </option>";
	}

	return component;
}

public static String getcurrentipaddress() {
	String buf;
	StringTokenizer tok, tok2;
	String word;
	String ip_address = null;
	EspScript scr = new EspScript();

	scr.execute("device.pl --get --all --sep=', ' --current");
	buf = scr.getStdout();
	tok = new StringTokenizer(buf,"\n");
	while (tok.hasMoreTokens()) {
		word = tok.nextToken();
		tok2 = new StringTokenizer(word, ",");
		if (tok2.hasMoreTokens()) {
			word = tok2.nextToken();
			if (word.compareTo("lo") != 0) {
				if (tok2.hasMoreTokens())
					ip_address = tok2.nextToken();
			}
		}
		if (ip_address != null)
			break;
	}

	return ip_address;
}

// generate list of files
public static String getfilelist(String type) {
	String buf;
	StringTokenizer tok;
	String component;

	component = "";
	buf = EspUtil.getFile(backup_path + type + ".tmp");
	tok = new StringTokenizer(buf,"\n");
	while (tok.hasMoreTokens()) {
		component += ("<option>" + tok.nextToken() + "</option>");
	}

	return component;
}

public static String gethostname() {

	return getipaddress();
}

public static String getipaddress() {
	String buf;
	StringTokenizer tok, tok2;
	String word;
	String ip_address = null;
	EspScript scr = new EspScript();

	scr.execute("device.pl --get --all --sep=', '");
	buf = scr.getStdout();
	tok = new StringTokenizer(buf,"\n");
	while (tok.hasMoreTokens()) {
		word = tok.nextToken();
		tok2 = new StringTokenizer(word, ",");
		if (tok2.hasMoreTokens()) {
			word = tok2.nextToken();
			if (word.compareTo("lo") != 0) {
				if (tok2.hasMoreTokens())
					ip_address = tok2.nextToken();
			}
		}
		if (ip_address != null)
			break;
	}

	return ip_address;
}

/**
 * Initializes the html and image path session variables for the
 * session's locale.
 *
 * Parameters: request
 */
public static void init(HttpServletRequest request) {
  String path;

  //
  // Choose the correct version of the html and images for the current locale
  //
  path = baseHtmlPath;
  if (path.indexOf("$lang") != -1) {
    path = replace(path, "$lang",
      EspSession.getString(request, "language") + "_" + EspSession.getString(request, "country"));
  }
  EspSession.setString(request, "htmlPath", path);

  path = baseImagePath;
  if (path.indexOf("$lang") != -1) {
    path = replace(path, "$lang",
      EspSession.getString(request, "language") + "_" + EspSession.getString(request, "country"));
  }
  EspSession.setString(request, "imagePath", path);
}

/**
 * Inserts saved properties into html form.  The top-level properties file
 * and tags are all supplied by the caller.
 * @param request the servlet request
 * @param moduleName  the module name, which acts as a prefix for the list of
 *  properties to search for
 * @param html  the html containing placeholders for the properties
 * @param tags  the list of tags to search for in the html and the session
 * @param defaults  the defaults properties object
 * @param defaultValue  the default value, for keys not specified
 */
public static String insertSavedParameters(HttpServletRequest request,
  String moduleName, String html, String tags[], Properties defaults,
  String defaultValue) {
  Trace trace = new Trace("EspUtil.insertSavedParameters");
  trace.write("moduleName=" + moduleName);

  Properties properties = getSavedParameters(request, moduleName, defaults);
  String value;

  // look at each tag
  for (int i=0; i < tags.length; i++) {

    // get the value in the properties file.  If the key is not recorded in
    // the defaults file, then the default value is used.
    value = properties.getProperty(tags[i], defaultValue);

    // next, look for the tag in the html and replace it with the value form the
    // properties file
    trace.write("replacing " + tags[i] + " with " + value);
    html = replace(html, "$" + tags[i], Message.escapeHtml(value));
  }
  trace.write("done replacing");

  return html;
}

public static boolean isEmailValid(String emailAddress) {
  Trace trace = new Trace("EspUtil.isEmailValid('" + emailAddress + "')");
  // black rules for email address validataion:
  // 1) it cannot contain embedded whitespace
  // 2) there must be exactly one @ character
  // 3) the rest must be a valid hostname

  if (stringContains(emailAddress, " \r\n\t\f")) {
    trace.write("email address contains whitespace");
    return false;  
  }

  StringTokenizer strtok = new StringTokenizer(emailAddress, "@");
  if (strtok.countTokens() != 2) {
    trace.write("too few or too many @ characters");
    return false;
  }

  strtok.nextToken(); // throw away
  if (!isHostnameValid(strtok.nextToken())) {
    trace.write("hostname not valid");
    return false;
  }

  // looks like a valid email address
  return true;
}

public static boolean isHostnameValid(String hostname) {
  Trace trace = new Trace("EspUtil.isHostnameValid('" + hostname + "')");

  // hostnames must consist of only A-Z, a-z, 0-9, and - characters
  // hostnames usually include separators (.) between portions of the hostname

  if (stringContains(hostname, " \r\n\t\f")) {
    trace.write("hostname contains whitespace");
    return false;
  }
  if (hostname.endsWith(".") || hostname.startsWith(".")) {
    trace.write("hostname starts/ends with a \".\"");
    return false;
  }

  // tokenize around the . character.  We are finished with hostname at this
  // point, so just use it for storage for our tokens.
  StringTokenizer strtok = new StringTokenizer(hostname, ".");
  while (strtok.hasMoreTokens()) {
    hostname = strtok.nextToken();

    // check each character of the hostname to see if it is valid
    for (int i=0; i < hostname.length(); i++) {
      char c = hostname.charAt(i);
      if (!Character.isDigit(c) &&
          (c < 'a' || c > 'z') &&
          (c < 'A' || c > 'Z') &&
           c != '-') {
        trace.write("hostname contains invalid character: " + c);
        return false;
      }
    }
  }

  // looks valid
  return true;
}

public static boolean isIPAddressValid(String ipAddress) {
  Trace trace = new Trace("EspUtil.isIPAddressValid('" + ipAddress + "')");

  // must consist of 4 octets between 0-255, separated by periods
  StringTokenizer strtok = new StringTokenizer(ipAddress, ".");
  if (strtok.countTokens() != 4) {
    trace.write("ip address " + ipAddress + " does not have 4 parts.");
    return false;
  }
  String component;
  while (strtok.hasMoreTokens()) {
    component = strtok.nextToken();
    try {
      int i = Integer.parseInt(component);
      if (i < 0 || i > 255) {
        trace.write("Component " + component + " of " + ipAddress + " is out of range.");
        return false;
      }
    } catch (NumberFormatException nfe) {
      trace.write("Component " + component + " of " + ipAddress + " is not a number");
      return false;
    }
  }

  // looks good
  return true;
}

public static boolean putFile(String filename, String data) {
  File f = new File(filename);
  try {
    FileOutputStream out = new FileOutputStream(f);
    OutputStreamWriter writer = new OutputStreamWriter(out);
    writer.write(data);
    writer.close();
    return true;
  } catch (IOException e) {
      e.printStackTrace(System.err);
  }	
  return false;
}

private static void readCache() {
  persistCache = readProperties(dataFile);
  persistLastModification = new File(dataFile).lastModified();
}


public static Properties readProperties(String filename) {
  Properties p = new Properties();

  try {
    InputStream in = new FileInputStream(filename);
    p.load(in);
    in.close();
  } catch (IOException e) {
      e.printStackTrace(System.err);
  }
  return p;
}

public static String replace(String inputString, String match, String replacement) {
	return replace(inputString, match, replacement, 0);

}

public static String replace(String inputString, String match, String replacement, int startIndex) {
	StringBuffer temp = new StringBuffer();
	String inserted;
	int index;

	// dont bother with the NULL case..
	if (inputString == null)
		return null;

	if (match == null)
		return inputString;

	//do not include null strings in the replacement string		
	if (replacement != null)
		inserted = replacement.trim();
	else
		inserted = "\"\"";

	index = inputString.indexOf(match, startIndex);

	for (;index != -1; index = inputString.indexOf(match, index+inserted.length())) {
		//dont include strings that have been replaced in new search
		temp.append(inputString.substring(0, index));

		temp.append(inserted);

		temp.append(inputString.substring(index + match.length()));
		inputString = temp.toString();
		temp.setLength(0);
	}

	return inputString;

}

/**
 * Saves off all parameters into a 'session' object.  This is used in lieu of
 * the request object, because the request object goes away when the request
 * completes, but the session object lasts until the session times out.
 * @param request  the HttpServletRequest
 * @param moduleName The name of the module that submitted the request.  This is
 *  pre-pended to the parameter names exactly as represented in the html; 
 *  eg. 'contact:name'.
 */
public static void saveParameters(HttpServletRequest request,
    String moduleName) {
  Trace trace = new Trace("EspUtil.saveParameters");
  trace.write("moduleName=" + moduleName);

  // get the session, if none exists then make one
  HttpSession session = request.getSession(true);
  Enumeration parms = request.getParameterNames();

  String name;
  String[] values;
  while (parms.hasMoreElements()) {
    name = (String)parms.nextElement();

    // fill the session with the values
    values = request.getParameterValues(name);
    if (values != null && values.length > 0) {
      session.putValue(moduleName + ":" + name, values[0]);
      trace.write("saved " + name + " with value " + values[0]);
    }
  }
}

//
// Set the ASM locale.
// Parameters:
// locale - Requested locale
//
// Output:
// rc - 0 - Success and locale was set to requested value.
//                 1 - Failure and locale was set to default value.
//
public static int setASMLocale(String locale) {
	Trace trace = new Trace("EspUtil.setASMLocale");
	trace.write("enter");
	int rc = 0;
	EspScript scr = new EspScript();

	locale = locale.trim();
	String command = "rpm";
	rc = scr.execute(command, " -q --queryformat \"%{BASENAMES}\" " + shellQuote("ibmasm-" + locale), 1);
	trace.write("Querying installed ASM MRI rpms");
	trace.write("Executed command: " + command + ".  rc = " + rc);

	if (rc == 0) {
		// A list of mri packages are output to stdout. Verify that the
		// package requested is on it.
		rc = 1;  // set failure for now
		for (StringTokenizer tokenizer = new StringTokenizer(scr.getStdout(), "\n"); tokenizer.hasMoreTokens();) {
			if (tokenizer.nextToken().trim().equals(locale)) {
				rc = 0; // success
			}
		}
	}
	
	if (rc != 0)
		locale = "en_US";
	setPersistantData(LOCALE_ID, locale);
	trace.write("ASM locale set to " + locale);
	return rc;
}

//
// Quote a single shell argument so it is passed to the command literally.
//
private static String shellQuote(String arg) {
	return "'" + replace(arg, "'", "'\\''").replace('\u0000', ' ') + "'";
}

public static void setBoot(HttpServletRequest request, int value) {
  EspSession.setInt(request, "bootme", value);
}

// 
// Set the locale session variables
//
public static void setLocale(HttpServletRequest request,
                             String language, String country) {
  Locale l = new Locale(language, country);
  
  // store the locale in the session
  EspSession.setObj(request, "currentLocale", l);

  // Find the resource bundle for l
  EspSession.setObj(request, "ResourceBundle", ResourceBundle.getBundle("EspResource", l));
  EspSession.setString(request, "charSet", EspLocaleToCharset.getCharset(l));
  EspSession.setString(request, "country", l.getCountry());
  EspSession.setString(request, "language", l.getLanguage());
  
  init(request);
}

public static void setPersistantData(String key, String value) {
  setPersistentData(key, value);
}

public static void setPersistentData(String key, String value) {
  checkCacheUpToDate();
  persistCache.put(key, value);
  writeCache();
}

/**
 * Looks for 'chars' in 'string'.  Returns true unless 'string' splits into
 * exactly one token around 'chars', so embedded 'chars' or an empty
 * 'string' give true.
 */
public static boolean stringContains(String string, String chars) {
  StringTokenizer strtok = new StringTokenizer(string, chars);
  return strtok.countTokens() != 1;
}

public static String trimQuotes(String str) {
  for (; str.startsWith("\""); str = str.substring(1)) {}
  for (; str.endsWith("\""); str = str.substring(0, str.length() - 1)) {}
  return str;
}

private static void writeCache() {
  if (persistCache != null) {
      writeProperties(persistCache, dataFile);
      persistLastModification = new File(dataFile).lastModified();
  }
}

/**
 * @param p  the properties object to write
 * @param filename  the properties file to use
 */
public static void writeProperties(Properties p, String filename) {
  try {
    OutputStream out = new FileOutputStream(filename);
    p.store(out, "");
    out.close();
  } catch (IOException e) {
      e.printStackTrace(System.err);
  }
}

}
