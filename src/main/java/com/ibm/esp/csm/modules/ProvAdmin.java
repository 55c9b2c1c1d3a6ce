package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspUtil;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds a prv administrator's id and password and manages
 * prv administrators through the vendor admin scripts.
 */
public class ProvAdmin 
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

  public String prvAdmin = "" ;
  public String uid = "";
  public String pwd = "";
  public String admin = "";
  /**
   * Static, so the prov.conf text is shared by all instances, and each constructor rereads it.
   */
  public static String file;
  public Vector prvAdmList;
  public Hashtable hashlist;
  public boolean selected = false;
  /**
   * Replaced by " (value)" when prov.conf sets prvGrpId. This default has no leading space or
   * parentheses.
   */
  public String prvGrpId = "prv";
  public String prvGrpIdLong = "prv administrator";
  public final String op_start = "<OPTION value=\"" ;
  public final String op_start2 = "<OPTION SELECTED value=\"" ;
  public final String op_mid = "\">" ;
  public final String op_end = "</OPTION>";
  private int error = 0;
  private static final String passwordfile = "/opt/IBMHTTPServer/conf/admin.passwd";

  /**
   * wraps a value in single quotes for the script command line
   * @param s, a String containing the value
   * @return the quoted value
   */
  private static String quote(String s)
  {
    StringBuffer sb = new StringBuffer("'");
    for ( int i = 0 ; i < s.length() ; i++ )
    {
      char c = s.charAt(i);
      if ( c == '\'' ) { sb.append("'\\''"); }
      else { sb.append(c); }
    }
    sb.append('\'');
    return sb.toString();
  }

  // default constructor
  public ProvAdmin()
  {
    prvAdmList = new Vector();
    hashlist = new Hashtable();
    // The config must be read before group ids are parsed, since getPrvGroupIds reads file.
    doesExist();
    getPrvGroupIds();
  }

  /**
   * constructor
   * @param u, a String containing the user id
   * @param p, a String containing the password
   */
  public ProvAdmin(String u, String p)
  {
    uid = u;
    pwd = p;
    prvAdmList = new Vector();
    hashlist = new Hashtable();
    doesExist();
    getPrvGroupIds();
  }

  /**
   * build an in memory table of prv administrators
   * @return rc, an int containing return code
   */
  public int getPrvAdminList()
  {
    int rc = 0;

    String command = "";
    command = "listVendorAdmins.pl --filename=/opt/IBMHTTPServer/conf/admin.passwd";

    EspScript espScript = new EspScript();
    rc = espScript.execute(command);
    // Return codes map as follows: 0 stays 0, script codes 1 or 2 become 1, and anything else
    // becomes 3.
    if (rc == 0) {
      rc = 0;
    } else if (rc == 1 || rc == 2) {
      rc = 1;
    } else {
      rc = 3;
    }

    // Output is split on any whitespace, one id per token, and is read even when the script
    // failed. Entries replace what earlier calls left.
    prvAdmList.removeAllElements();
    prvAdmin = "";
    StringTokenizer st = new StringTokenizer(espScript.getStdout());
    String userid = "";

    while ( st.hasMoreTokens() ) 
    {
      userid = st.nextToken();
      prvAdmList.addElement(userid);
      // With prvGrpId=x in prov.conf, each option reads "id (x)".
      prvAdmin += op_start + userid + op_mid + userid + prvGrpId + op_end + "\n";
    }

    return(rc);
  }

  /**
   * build an in memory hashlist containing an admin id and
   * prvGrpId
   * @return rc, an int containing return value
   */
  public int getPrvHashList()
  {
    int rc = 0;

    rc = getPrvAdminList();

    for ( int i = 0 ; i < prvAdmList.size() ; i++ ) 
    {
      String userid = (String)(prvAdmList.elementAt(i));
      hashlist.put( userid, prvGrpId );
    }

    return(rc);
  }

  /**
   * creates a prv administration user
   * @return rc, an int containing return value
   */
  public int createPrvAdmin()
  {
    int rc = 0;

    if ( selected )
    {
      String command = "";

      command = "defineVendorAdmin.pl --filename=/opt/IBMHTTPServer/conf/admin.passwd";

      if ( admin.equals("") ){}
      else { command += (" --admin=" + quote(admin)); }
      // Both values are quoted the same way as admin, so a quote inside the password is kept.
      command += (" --userid=" + quote(uid)) + (" --password=" + quote(pwd));

      EspScript espScript = new EspScript();

      rc = espScript.execute(command);
    }
    return(rc);
  }

  /**
   * deletes an prv administrator
   * @param u, a String name of a user
   * @return rc, an int containing the returned value
   * note, we don't delete someone if they are not a prv admin
   */
  public int deletePrvAdmin(String u)
  {
    int rc = -1;
    EspScript espScript = new EspScript();

    String command = "";
    command = "deleteVendorAdmin.pl --filename=/opt/IBMHTTPServer/conf/admin.passwd";

    if ( admin.equals("") ){}
    else { command += (" --admin=" + quote(admin)); }
    // The id is appended only after the membership check. A user not in the list gets -1 and no
    // script runs.
    command += (" --userid=");

    //make sure userid exists!
    if (isPrvAdmin(u))
    {
      command += ( quote(u) );
      rc = espScript.execute(command);
    }

    return(rc);
  }

  public static boolean doesExist()
  {
    file = EspUtil.getFile("/opt/CSM/conf/prov.conf");

    if (!file.equals("")) {
      return(true);
    } else {
      return(false);
    }
  }

  // read the group id settings from the key=value lines of prov.conf
  public void getPrvGroupIds()
  {
    StringTokenizer st = new StringTokenizer(file,"\n");
    while (st.hasMoreTokens()) {
      String line = st.nextToken().trim();
      StringTokenizer pair = new StringTokenizer(line,"=");
      // Each line is read as key=value, with spaces around both trimmed; a line without both is skipped.
      if (pair.countTokens() < 2) continue;
      String key = pair.nextToken().trim();
      String value = pair.nextToken().trim();
      // A later line with the same key overrides an earlier one.
      if ( key.compareTo("prvGrpId") == 0 ) {
        prvGrpId = " (" + value + ")";
      }
      if ( key.compareTo("prvGrpIdLong") == 0 ) {
        prvGrpIdLong = value;
      }
    }
  }

  public boolean isPrvAdmin(String u)
  {
    boolean ret = false;

    // Reruns the listing script against the password file on every call.
    getPrvAdminList();

    if ( prvAdmList.contains(u) )
    {
      ret = true;
    }

    return(ret);
  }

  /**
   * change someone's password
   * @return rc, an int containing return code
   */
  public int changePrvPassword()
  {
    int rc = 0;

    String command = "";
   
    command = "updateVendorAdminPassword.pl --filename=/opt/IBMHTTPServer/conf/admin.passwd";
    
    // --admin is passed only when admin is non-empty.
    if ( admin.compareTo("") == 0 ) 
    {
      
    } 
    else 
    { 
      command += (" --admin=" + quote(admin)); 
    }
    
    command += ((" --userid=" + quote(uid)) + (" --password=" + quote(pwd)));
 
    EspScript espScript = new EspScript();
    rc = espScript.execute(command);
 
    return(rc);
  }
}
