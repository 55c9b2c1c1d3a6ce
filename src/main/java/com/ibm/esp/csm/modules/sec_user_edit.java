package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*****************************************************************************
 * Module: sec_user_edit
 ****************************************************************************/
public class sec_user_edit implements EspModuleInterface, MessageCodes
{

	/**
	 * Constructor for the sec_user_edit object
	 */
	public sec_user_edit()
	{
	}
	/**
	 * Changes the password of a user.
	 *
	 * @param  request   the current request
	 * @param  userValue String
	 * @param  pwValue	 String
	 * @return 0 = success, 1 = failure
	 */
	private int changePW( HttpServletRequest request, String userValue, String pwValue )
	{
		String SCRIPT = "changeUserPass.pl";
		
		Trace t = new Trace("sec_user_edit.changePW");
		t.write("enter");
		
		EspScript script = new EspScript();
		
		// Create the base arguments for each script.
		Vector baseArgs = new Vector();
		baseArgs.addElement(SCRIPT);
		baseArgs.addElement("--userid="+ userValue);
		baseArgs.addElement("--password="+pwValue);

		// Add the admin ID only if it is specified
		String adminId       = EspUtil.getAdminId (request);
		if ( adminId != null )
			baseArgs.addElement("--admin=" + adminId);
		
		// Change the password.
		if ( script.execute(baseArgs) != 0 ) {
			 Message.addAllText(request, Message.ERROR, script.getStderr());
			 t.write("exit");
			 return 1;
		}
		
		t.write("exit");
		return 0;
	}
	
	/**
	 * Builds the edit form for a user.
	 *
	 * @param request  the current request
	 * @param response the current response
	 * @return		   the page html or a redirect
	 */
	public String generate(HttpServletRequest request, HttpServletResponse response)
	{
		Trace t = new Trace("sec_user_edit.generate");
		t.write("enter");
		
		// Initialize the fields
		String html = EspUtil.getHtml(request, "sec_user_edit");
		EspScript script = null;
		StringTokenizer theFields = null;
		// Get the user name out of the session.
		user = EspSession.getString(request, "sec_user_edit_userid");
		EspSession.setString(request, "sec_user_edit_userid", "");
		html = EspUtil.replace(html, "$userid", user);

		int i;
	    //
		// Without a saved error show the current values,
	    // otherwise redisplay the values entered before.
	    //
		if (EspSession.getString( request, "sec_user_edit_error" ).equals("")) {
	    	//----------------------------------------------------------------------------
		    // Obtain current disk quota of user
	    	//----------------------------------------------------------------------------
			queryDiskQuota( request );
			// Place the new quota in the html
			html = EspUtil.replace(html, "$quota", quota);
			//
			// Get uid from the user listing
			//
			script = new EspScript();
			if (script.execute(new String[] {"listLinuxUsers.pl",
							   "--user=" + user}) == 0) {
				
				theFields = new StringTokenizer(script.getStdout(), ":");
				
				for (i=0; i<1; i++)
					theFields.nextToken();
				String uid = "";
				if (theFields.hasMoreElements())
					uid = theFields.nextToken();
				
				html = EspUtil.replace(html, "$uid", uid);
			}
			else
			{
				Message.addAllText(request, Message.ERROR, script.getStderr());
				return "redirect:/servlet/eSPConfig?Key=form&form=sec_user_list";
			}
		}   
		else {
			// Get saved fields 
			// Ensure flag reset
			EspSession.setString( request, "sec_user_edit_error", "" );
			// Get quota field
			String saved = EspSession.getString(request, "sec_user_edit_quota");
			EspSession.setString(request,"sec_user_edit_quota","");
			html = EspUtil.replace(html, "$quota", saved);
			// Get uid
			saved = EspSession.getString(request, "sec_user_edit_uid");
			EspSession.setString(request,"sec_user_edit_uid","");
			html = EspUtil.replace(html, "$uid", saved);
		}
		html = EspUtil.replace(html, "$status_message", Message.toHtml(request));
		Message.clear(request);
		t.write("exit");
		return html;
	}
	/**
	 * Reads and validates the submitted form.
	 *
	 * @param request the current request
	 * @return		  0 = valid, 1 = invalid
	 */
	private int getFormData(HttpServletRequest request)
	{
		
		Trace t = new Trace("sec_user_edit.getFormData");
		t.write("enter");
		
		
		// Create a new log
		Log log = new Log ( Log.FAC_SYSUSER, EspUtil.getAdminId (request) );
		
		user = EspUtil.getParameter(request, "userid");
		uid = EspUtil.getParameter(request,"uid");
		if (user.length() == 0)
		{
			Message.addText(request, Message.ERROR, log.error("no_user_supplied"));
			t.write("exit");
			return 1;
		}
		//
		// Quota must be a non-negative number if entered.
		//
		quota = EspUtil.getParameter(request, "quota");
		if (!quota.equals(""))
		{
			try
			{
				if (Integer.parseInt(quota) < 0)
				{
					Message.addText(request, Message.ERROR, log.error("quota_must_be_positive"));
					t.write("exit");
					return 1;
				}
			}
			catch (NumberFormatException ex)
			{
				Message.addText(request, Message.ERROR, log.error("quota_format_not_valid"));
				t.write("exit");
				return 1;
			}
		}
		
		passwd = EspUtil.getParameter(request, "password");
		vpasswd = EspUtil.getParameter(request, "vpassword");
		if (passwd.length() == 0 && vpasswd.length() == 0)
		{
			if (quota.length() == 0) {	
				Message.addText(request, Message.ERROR, log.error("eWhat"));
				Message.addText(request, Message.ERROR, log.error("no_changes_specified"));
				t.write("exit");
				return 1;
			}
		}
		else
		{
			if ((passwd.length() == 0 && vpasswd.length() != 0) ||
					(passwd.length() != 0 && vpasswd.length() == 0))
			{
				Message.addText(request, Message.ERROR, log.error("password_not_supplied"));
				t.write("exit");
				return 1;
			}
			if (!passwd.equals(vpasswd))
			{
				Message.addText(request, Message.ERROR, log.error("passwords_do_not_match"));
				t.write("exit");
				return 1;
			}
			if (passwd.length() < 6) 
			{
				Message.addText(request, Message.ERROR, log.error("password_length_not_valid"));
				t.write("exit");
				return 1;
			}
		}
		try
		{
			if (Integer.parseInt(uid) < 0)
			{
				Message.addText(request, Message.ERROR, log.error("Uid_Format_Not_Valid",uid));
				t.write("exit");
				return 1;
			}
		}
		catch (NumberFormatException ex)
		{
			Message.addText(request, Message.ERROR, log.error("Uid_Format_Not_Valid",uid));
			t.write("exit");
			return 1;
		}
		
		t.write("exit");
		return 0;
	}
	
	
	
	/**
	 * Applies the submitted changes to the user.
	 *
	 * @param request  the current request
	 * @param response the current response
	 * @return		   the redirect target
	 */
	public String process(HttpServletRequest request, HttpServletResponse response)
	{
		
		Trace t = new Trace("sec_user_edit.process");
		t.write("enter");
		
		int Err = 0;
		
		Err = getFormData(request);
		
		if (Err == 0)
		{

			//Add the username to the command line
			EspScript script = new EspScript();
			
			Vector args = new Vector();
			args.addElement("modifyLinuxUser.pl");
			args.addElement("--user="+user);
			if ( uid.length() > 0 ) args.addElement("--uid="+uid);
			args.addElement("--admin="+EspUtil.getAdminId(request));
			if ((Err = script.execute(args)) != 0 )
					Message.addAllText(request, Message.ERROR, script.getStderr());
		}
		
		if ( Err == 0 && passwd.length() > 0 )
			Err = changePW(request, user, passwd);
		
//
//		 Apply the quota if one was entered.
//
		if ( Err == 0 && quota.length() > 0)
		    Err = setDiskQuota(request,user,quota);

	
//
// On success return to the user list,
// otherwise back to the edit form using the entered parms.
//
		if ( Err == 0 ) { 	
		 	Message.add(request, Message.SUCCESS, "user_account_changed");
			t.write("exit");
			return "redirect:/servlet/eSPConfig?Key=form&form=sec_user_list";
		}
		else {
			EspSession.setString(request, "sec_user_edit_error", "true"); 
			EspSession.setString(request, "sec_user_edit_userid", user ); 
			EspSession.setString(request, "sec_user_edit_quota", quota ); 
			EspSession.setString(request, "sec_user_edit_uid", uid ); 
			t.write("exit");
			return "redirect:/servlet/eSPConfig?Key=form&form=sec_user_edit";
		}
	}

	private int queryDiskQuota(HttpServletRequest request)
	{

		Trace t = new Trace( "sec_user_edit" );
		t.write("enter");

		String SCRIPT = "changeUserQuota.pl";
    //-----------------------------------------------------------------------------------
    // Obtain Current Quota of user
    //-----------------------------------------------------------------------------------

		String[] arguments = {SCRIPT, "--userid", user, "--query"};

		EspScript script = new EspScript();
		int rc = script.execute(arguments);

		if (rc == 0) {
			try {
				quota =
				String.valueOf(   Integer.parseInt( script.getStdout().trim( ) ) / sec_user_edit.BLOCKS_PER_MB );
			}
			catch (NumberFormatException e) {

				t.write( "error parsing quota: \"" + script.getStdout().trim() + "\""  +
				" -- " + e.toString() );

				quota = "0";
			}
		}
		else {
			Message.addAllText(request, Message.ERROR, script.getStderr());
		}

		t.write("exit");
		return rc;
	}

	/**
	 * Sets the disk quota of a user.
	 *
	 * @param request the current request
	 * @param userValue String
	 * @param quotaValue String, in megabytes
	 * @return 0 = success, 1 = failure
	 */
	public static int setDiskQuota( HttpServletRequest request, String userValue, String quotaValue )
	{

		Trace t = new Trace( "sec_user_edit.setDiskQuota" );
		t.write("enter");
		Log log = new Log( Log.FAC_SYSUSER, EspUtil.getAdminId( request ) );

		String SCRIPT = "changeUserQuota.pl";
		Vector arguments = new Vector();
		int blocks = 0;

    //-----------------------------------------------------------------------------------
    // set quota of user to new value
    //-----------------------------------------------------------------------------------

		if (quotaValue.length() == 0) {
			quotaValue = "0";
		}  // end of ( if quota is empty )

		// convert megabytes to blocks (1 megabyte = 1024 blocks )
		try {

			blocks = Integer.parseInt(quotaValue) * sec_user_edit.BLOCKS_PER_MB;
		}
		catch( NumberFormatException ex ) {
			Message.addText(request, Message.ERROR, log.error("quota_format_not_valid"));
			t.write("exit");
			return 1;
		}

		arguments.addElement(SCRIPT);
		arguments.addElement("--userid");
		arguments.addElement(userValue);
		arguments.addElement("--disklimit");
		arguments.addElement("" + blocks);

		// Add the admin only if it exists
		String adminId       = EspUtil.getAdminId( request );
		if ( adminId != null )
			arguments.addElement("--admin=" + adminId);

		EspScript script = new EspScript();
		if ( script.execute(arguments) != 0 ) {
			Message.addAllText(request, Message.ERROR, script.getStderr());
			t.write("exit");
			return 1;
		}
		t.write("exit");

		return 0;
	}

	//
	// Fields obtained from screen.
	//
	private String user = "";  // CHAR
	private String passwd = "";  // CHAR
	private String vpasswd = "";       // CHAR
	private String quota = "";         // CHAR
	private String uid	= "";

	public static final int BLOCKS_PER_MB = 1024;

	public static final String IBMCopyright =
		"Licensed Materials - Property of IBM\n" +
		"\n" +
		"5724-A36\n" +
		"\n" +
		"(C) Copyright IBM Corporation 2000. All Rights Reserved.\n" +
		"\n" +
		"US Government Users Restricted Rights- Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with IBM Corp.\n";
	
}   //  End of class sec_user_edit
