package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds a csm administrator's id and password and manages
 * csm administrators through the csm admin scripts.
 */
public class CsmAdmin 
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

  public String csmAdmin = "" ;
  public String uid = "";
  public String pwd = "";
  public String admin = "";
  public Vector csmAdmList;
  public Hashtable hashlist;
  public boolean selected = false;
  /**
   * Appended after each id in the option text shown for csm administrators.
   */
  public final String csmGrpId = " (CC)" ;
  public final String op_start = "<OPTION value=\"" ;
  public final String op_start2 = "<OPTION SELECTED value=\"" ;
  public final String op_mid = "\">" ;
  public final String op_end = "</OPTION>";

  private int error = 0;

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
      // Each quote becomes '\'' (close, escaped quote, reopen), so O'Neil becomes 'O'\''Neil'.
      if ( c == '\'' ) { sb.append("'\\''"); }
      else { sb.append(c); }
    }
    sb.append('\'');
    return sb.toString();
  }

  // default constructor
  public CsmAdmin()
  {
    csmAdmList = new Vector();
    hashlist = new Hashtable();
  }

  /**
   * constructor
   * @param u, a String containing the user id
   * @param p, a String containing the password
   */
  public CsmAdmin(String u, String p)
  {
    uid = u;
    pwd = p;
    csmAdmList = new Vector();
    hashlist = new Hashtable();
  }

  /**
   * build an in memory table of csm administrators
   * @return rc, an int containing return code
   */
  public int getCsmAdminList()
  {
    int rc = 0;
    String command = "listCSMAdmin.pl";

    EspScript espScript = new EspScript();
    rc = espScript.execute(command);
    csmAdmList.removeAllElements();
    csmAdmin = "";

    if ( rc == 0 )
    {
      String userid = "";

      // One id per output line; each is added to csmAdmList and to the csmAdmin option markup.
      // Both are emptied first, so each call lists the admins once.
      StringTokenizer st = new StringTokenizer(espScript.getStdout(),"\n");

      while ( st.hasMoreTokens() )
      {
        userid = st.nextToken();
        csmAdmList.addElement(userid);
        csmAdmin += op_start + userid + op_mid + userid + csmGrpId + op_end + "\n";
      }
    }

    return(rc);
  }

  /**
   * build an in memory hashlist containing an admin id and
   * csmGrpId
   * @return rc, an int containing return value
   */
  public int getCsmHashList()
  {
    int rc = 0;

    // The map is filled from whatever the list holds, even when the script failed.
    rc = getCsmAdminList();

    for ( int x = 0 ; x < csmAdmList.size() ; x++ ) 
    {
      String user = (String)(csmAdmList.elementAt(x));
      hashlist.put( user, csmGrpId );
    }

    return(rc);
  }

  /**
   * creates a csm administration user from uid and pwd
   * @return rc, an int containing return value
   */
  public int createCsmAdmin()
  {
    int rc = 0;

    // Nothing runs unless selected is true, and then 0 is returned.
    if ( selected )
    {
      EspScript espScript = new EspScript();
      String command = "createCSMAdmin.pl";
      // The --admin option is passed only when admin is non-empty.
      if ( admin.equals("") ){}
      else { command += (" --admin=" + quote(admin)); }
      command += (" " + quote(uid) + " " + quote(pwd));

      rc = espScript.execute(command);
    }
 
    return(rc);
  }

  /**
   * deletes an csm administrator
   * @param uid, a String containing the administrator's id
   * @return rc, an int containing the returned value
   */
  public int deleteCsmAdmin(String uid)
  {
    int rc = -1;

    EspScript espScript = new EspScript();
    String command = "deleteCSMAdmin.pl";

    if ( admin.equals("") ){}
    else { command += (" --admin=" + quote(admin)); }
    // The id is not checked against the admin list before the script runs.
    command += (" " + quote(uid));

    rc = espScript.execute(command);
    return(rc);
  }

  public boolean isCsmAdmin(String u)
  {
    boolean ret = false;

    // Reruns the listing script on every call and ignores its return code, so a failed listing
    // reads as not an admin.
    getCsmAdminList();

    if ( csmAdmList.contains(u) )
    {
      ret = true;
    }

    return(ret);
  }

  /**
   * change someone's password
   */
  public int changeCsmPassword()
  {
    int rc = 0;

    EspScript espScript = new EspScript();
    String command  = "changeCSMAdminPass.pl";

    if ( admin.equals("") ){}
    else { command += (" --admin=" + quote(admin)); }

    // The user id and new password come from the uid and pwd fields, not from parameters.
    command += (" " + quote(uid) + " " + quote(pwd));

    rc = espScript.execute(command);

    return(rc);
  }

} // end of class
