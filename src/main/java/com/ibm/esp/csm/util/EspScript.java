package com.ibm.esp.csm.util;

import java.util.Vector;

/**
 * EspScript.java-  A utility class
 *
 */
public class EspScript
{
    /**
    * The list of scripts used.
    */
  public static final String getCard = "device.pl --get --all --sep=', '";
  public static final String getAlias = "device.pl --get --sep=', '";
  public static final String setCard = "device.pl --set";
  public static final String delCard = "device.pl --del";
  
  public static final String getGdev = "network.pl --get gatewaydev";
  public static final String getGate = "network.pl --get gateway";
  public static final String setHost = "network.pl --set"; 
  public static final String getHost = "network.pl --get --all --sep=', '"; 
  
  public static final String getHostsfile = "hosts.pl --list";
  public static final String setHostsfile = "hosts.pl --set";
  
  public static final String getNamesrv = "nameservers.pl --list --ns";
  public static final String setNamesrv = "nameservers.pl --add";

  public static final String shutbox = "shutdown.pl";
  public static final String createSelfSignedCert = "createSelfSignedCert.pl";
  public static final String getTZ = "timezone.pl --get";
  public static final String setTZ = "timezone.pl --set";
  public static final String arpfind = "arpfind.pl --disable";
  public static final String createCertificate = "createSelfSignedCert.pl";
  public static final String getSerial = "consolechng.pl --get";
  public static final String setSerial = "consolechng.pl";
  public static final String setPwd = "chngrootpass.pl";
  
  public static final String getFtp = "ftpd.pl --status";
  public static final String setFtp = "ftpd.pl";
  public static final String getTelnet = "telnetd.pl --status";
  public static final String setTelnet = "telnetd.pl";
  
  public static final String getStatic = "route.pl --get -s=', '";
  public static final String setStatic = "route.pl --add";
  public static final String delStatic = "route.pl --del";

  public static final String setQuota = "changeUserQuota.pl";
  
  public static final String backup_conf = "backup.pl";
  public static final String copy_conf = "copyBackupData.pl";
  public static final String restore_conf = "restore.pl";
  
  public static final String manageSSLCert = "manageSSLCert.sh";
  public static final String getDatabases = "getDatabases.pl";

  public static final String restartASMWebServer = "restartASMWebServer.pl";

  public static final String getBuilddate = "getBuilddate.pl";

    private Process p;
    private CatchOutput c_out, c_err;

    /**
    * The public constructor used
    */
    public EspScript() {
    }

    /**
    * Execute the system command requested
    * It appends one relative path to scripts dir
    *
    * @param rname The name part of the script to execute
    */
    public int execute(String rname) {
	return execute (rname, "", 0);
    }

    /**
    * Execute the system command requested
    * It appends one relative path to scripts dir
    *
    * @param rname The name part of the script to execute
    * @param args The arguments to be passed to the actual command
    */
    public int execute(String rname,String args) {
	return execute (rname, args, 0 );
    }

    /**
    * Execute the system command requested through /bin/sh
    * It appends one relative path to scripts dir
    *
    * @param rname The name part of the script to execute
    * @param args The arguments to be passed to the actual command
    * @param wctype If not zero use the rname as is to run without
    *  the script directory as a prefix.
    */
    public int execute(String rname,String args, int wctype)
    {
	if (wctype == 0)
		rname = EspUtil.getScriptPath() + rname + " ";
	String [] cmd={"/bin/sh","-c", rname + " " + args };

	try {
	    p = Runtime.getRuntime().exec(cmd);
	    c_out = new CatchOutput (p.getInputStream());
	    c_err = new CatchOutput (p.getErrorStream());
	    p.waitFor();
	    c_out.join();
	    c_err.join();
	}
	catch (Exception e) {
		e.printStackTrace (System.out);
		return (1001);	// Internal error status
	}
	return (getRC());
    }

    /**
    * The vector of command args is passed to the execute (String[])
    * method.
    */
    public int execute(Vector v)
    {
		String [] strarr = new String [v.size()];
		v.copyInto (strarr);	// Move to base String
		return (execute (strarr));
    }

    /**
    * The string array of command args is passed to the Java system
    * exec call to be executed. 
    */
    public int execute(String [] arrcmd)
    {
		try {

			//first cmd always the script name
			//use absolute path
			if(!arrcmd[0].startsWith("/"))
				arrcmd[0] = EspUtil.getScriptPath() + "/" + arrcmd[0];

			System.out.print("Run: ");
			for (int i=0; i < arrcmd.length; i++) {
				System.out.print (arrcmd[i] + " ");
			}
			System.out.println ("");
	    		p = Runtime.getRuntime().exec(arrcmd);
	    c_out = new CatchOutput (p.getInputStream());
	    c_err = new CatchOutput (p.getErrorStream());
	    p.waitFor();
	    c_out.join();
	    c_err.join();
		}
		catch (Exception e) {
			e.printStackTrace (System.out);
		return (1001);
	}
	return (getRC());
    }

    /**
    * Get the process return code, or 1002 if it is not available.
    * This should be called after the waitFor since that locks until
    * this process completes.
    */
    public int getRC ()
    {
	int rc;
	try {
		rc = p.exitValue();
	}
	catch (Exception e) {
		return (1002); 
	}
	return (rc);
    }

    /**
    * Get the error stream output of the command issued.
    */
    public String getStderr()
    {
	return (c_err.getOutput());
    }

    /**
    * Get the output stream of the command issued.
    */
    public String getStdout()
    {
	return (c_out.getOutput());
    }

    
}
