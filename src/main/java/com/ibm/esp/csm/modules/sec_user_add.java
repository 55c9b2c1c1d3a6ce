/*
 * Adds a system user account from a web form over two requests. process validates the posted
 * fields into instance fields with getFormData. Then, only while each step succeeds, it runs the
 * create-user script, the password script and sec_user_edit.setDiskQuota, and redirects back to
 * the form. On failure it stores the entered values in session keys. generate, run for the
 * redirected form, reads each key, blanks it and puts it into the page template, fills the
 * filesystem choices from a script listing, and shows then clears the pending messages.
 */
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

/**
 * Module: sec_user_add
 */

public class sec_user_add implements EspModuleInterface, MessageCodes {

    public sec_user_add() {
    }

    /**
     * Needs getFormData to have filled user, uid, filesystem and passwd first. Returns 0 when both
     * scripts exit with 0, otherwise 1 after adding the script's stderr as error messages. If the
     * first script fails, the password script is not run.
     */
    int createUser (HttpServletRequest request) {
	String SCRIPT  = "createLinuxUser.pl";
	String PWSCRIPT  = "changeUserPass.pl";

	Trace t = new Trace("sec_user_add.createUser");
	t.write("enter");

	EspScript script = new EspScript();
	// Create the base arguments for each script.
	Vector baseArgs = new Vector();
	baseArgs.addElement(SCRIPT);
	baseArgs.addElement("--userid="+user);
	// An empty uid adds no --uid argument at all.
	if (!uid.equals("")) baseArgs.addElement("--uid="+uid);
	baseArgs.addElement("--home_parent=" + filesystem);

	// Add the admin ID only if it is specified
	String adminId       = EspUtil.getAdminId (request);
	if ( adminId != null )
	    baseArgs.addElement("--admin=" + adminId);

	// Create the user.
	if ( script.execute(baseArgs) != 0 ) {
	     Message.addAllText(request, Message.ERROR, script.getStderr());
	     t.write("exit");
	     return 1;
	}


	// Set the user's password.
	baseArgs.setElementAt(PWSCRIPT, 0);
	// The password is appended only after the create call, so only the password script receives
	// it. Slot 0 was just switched to that script, and the other arguments are reused as they
	// stand.
	baseArgs.addElement("--password="+passwd);
	if ( script.execute(baseArgs)
	     != 0 ) {

	    Message.addAllText(request, Message.ERROR, script.getStderr());
	    t.write("exit");
	    return 1;
	}
	Message.add(request, Message.SUCCESS, "User_Created", user);
	return 0;
    }  

    public String generate(HttpServletRequest request, HttpServletResponse response) {
	Trace t = new Trace("sec_user_add.generate");
	t.write("enter");

	String html = EspUtil.getHtml(request, "sec_user_add");
	//
	// get saved data
	//
	String saved = EspSession.getString(request, "sec_user_add_user");
	// Each saved value is blanked right after reading, so it fills the form once, on the redisplay
	// after a failed submit.
	EspSession.setString(request,"sec_user_add_user","");
	html = EspUtil.replace(html, "$userid", saved);

	saved = EspSession.getString(request, "sec_user_add_uid");
	EspSession.setString(request,"sec_user_add_uid","");
	html = EspUtil.replace(html, "$uid", saved);

	//
	// Quota of saved data
	//
	saved = EspSession.getString(request, "sec_user_add_quota");
	EspSession.setString(request,"sec_user_add_quota","");
	html = EspUtil.replace(html, "$quota", saved);
	//
	// Pick up mount points
	//
	String mntpnt = EspSession.getString( request, "sec_user_add_mp" );
	// The saved mount point is used only to preselect an option below.
	EspSession.setString(request, "sec_user_add_mp", "" );

	//
	// List the filesystems that can store user data.
	//
	EspScript script = new EspScript();
	// On a zero exit each stdout line becomes one option; otherwise the stderr text is added as
	// error messages and shown through the status message below.
	if (script.execute("filesystem.pl", "--list") == 0) {
	    StringBuffer  filesystems		= new StringBuffer();
	    StringTokenizer fsLines  = new StringTokenizer( script.getStdout(), "\n" );
	    while ( fsLines.hasMoreTokens() ) {
				// Each record is split on whitespace: the first token is the mount point and the
				// second is shown in parentheses, so a line "/home 2048" yields "<option>/home
				// (2048)</option>". Each line needs at least two tokens.
				StringTokenizer currentRecord = new StringTokenizer( fsLines.nextToken() );
				String          mntptStr      = currentRecord.nextToken();
				if ( mntptStr.equals( mntpnt ) ) {
			    	filesystems.append( "<option selected>" );
				}
			else {
			    filesystems.append( "<option>" );
			}
			filesystems.append( new
			    StringBuffer(mntptStr).append(" (").
			    append(currentRecord.nextToken()).
			    append(")").
			    append("</option>").
			    toString());
	    }
	    html = EspUtil.replace(html, "$filesystem", filesystems.toString());
	}
	else {
	    Message.addAllText(request, Message.ERROR, script.getStderr());
	}

	// Messages are rendered, then cleared, so each appears on one page only.
	html = EspUtil.replace(html, "$status_message", Message.toHtml(request));
	Message.clear(request);
	t.write("exit");
	return html;
    }

    /**
     * Reads all six parameters into fields, then runs one else-if chain of checks, so at most one
     * error is added per call. Returns 1 on an error, else 0. Each error text passes through
     * log.error before being shown.
     */
    private int getFormData(HttpServletRequest request) {

	Trace t = new Trace("sec_user_add.getFormData");
	t.write("enter");

	Log log = new Log(Log.FAC_SYSUSER, EspUtil.getAdminId(request));

	int Err = 0;

	user = EspUtil.getParameter(request, "userid");
	passwd = EspUtil.getParameter(request, "password");
	vpasswd = EspUtil.getParameter(request, "vpassword");
	uid = EspUtil.getParameter(request, "uid");
	quota = EspUtil.getParameter(request, "quota");
	filesystem = EspUtil.getParameter(request, "filesystem");

	//
	// User name
	//
	if (user.length() == 0) {
	       Message.addText(request, Message.ERROR,log.error("userid_not_supplied"));
	    Err = 1;
	}else  if (user.indexOf(" ") > 0) {
	        Message.addText(request, Message.ERROR, log.error("userid_not_valid"));
	        Err = 1;
		}
	//
	// NEW PASSWORD
	//
	else if (passwd.length() == 0) {
	        Message.addText(request, Message.ERROR, log.error("password_not_supplied"));
	    Err = 1;
	}

	//
	// VERIFY PASSWORD
	//
	else if (vpasswd.length() == 0) {
	        Message.addText(request, Message.ERROR,
		    log.error("verify_password_not_supplied"));
	    Err = 1;
	}

	//
	// Password length must be greater than or equal to six(6).
	//
	else if (passwd.length() < 6) {
	    Message.addText(request, Message.ERROR,
		    log.error("password_length_not_valid"));
	    Err = 1;
	}

	//
	// Password must be the same as the verify password.
	//
	else if (!passwd.equals(vpasswd)) {
	        Message.addText(request, Message.ERROR, log.error("passwords_do_not_match"));
	    Err = 1;
	}

	//
	// Quota must be a number if entered.
	//
	else if (!quota.equals("")) {
	    try {
		 // Zero is accepted; non-numeric text such as "5MB" falls to the catch.
		 if (Integer.parseInt(quota) < 0) {
		            Message.addText(request, Message.ERROR,
			      log.error("quota_must_be_positive"));
		     Err = 1;
		 }
	    }
	    catch (NumberFormatException ex) {
	            Message.addText(request, Message.ERROR,
		        log.error("quota_format_not_valid"));
		Err = 1;
	    }
	}
	//
	//  Uid must be integer if entered.
	//
	else if (!uid.equals("")) {
	   try {
	       // A negative uid is thrown into the same catch, so "-1" and "abc" both report
	       // Uid_Format_Not_Valid.
	       if (Integer.parseInt(uid) < 0)
		       throw new NumberFormatException("Value must be greater than 0");
	   }
	   catch (NumberFormatException ex) {
		       Message.addText(request, Message.ERROR,
			   log.error("Uid_Format_Not_Valid",uid));
		   Err = 1;
	   }

	}	
	//
	// Tokenize the filesystem so we only pick up the mount point.
	//							      
	if ( !filesystem.equals( "" ) ) {		      
	    // The option has no value attribute, so the submitted text is "mount (value)". Keeping the
	    // first token turns "/home (2048)" into "/home", the form passed as --home_parent and
	    // saved for preselection.
	    filesystem = new StringTokenizer(filesystem).nextToken();
	}

	t.write("exit");

	return Err;
    }

    public String process(HttpServletRequest request, HttpServletResponse response) {
	Trace t = new Trace("sec_user_add.process");
	t.write("enter");

	int rc = 0;

	rc = getFormData(request);  // validate form data.

	// Each step runs only if all earlier ones returned 0. setDiskQuota turns an empty quota into 0
	// and multiplies by 1024, so quota "5" is set as 5120 blocks.
	if (rc == 0)
	    rc = createUser(request);
	//
	// Apply the quota.
	//
	if (rc == 0)
	    rc = sec_user_edit.setDiskQuota(request,user,quota);

	//
	// On success clear the saved form data,
	// otherwise keep the entered parms for redisplay.
	//
	if (rc == 0) {
	    t.write("success, clearing out session");
	    EspSession.removeString(request, "sec_user_add_user");
	    EspSession.removeString(request, "sec_user_add_quota");
	    EspSession.removeString(request, "sec_user_add_uid");
	}
	else {
	    t.write("failed, saving parms");
	    // generate reads and blanks these keys on the redirected form; the mount point key only
	    // preselects a filesystem.
	    EspSession.setString(request, "sec_user_add_user", user);
	    EspSession.setString(request, "sec_user_add_quota", quota);
	    EspSession.setString(request, "sec_user_add_uid", uid);
	    EspSession.setString(request, "sec_user_add_mp", filesystem);
	}
	t.write("exit");

	// Both outcomes redirect back to the add form, whose generate shows the messages added here.
	return "redirect:/servlet/eSPConfig?Key=form&form=sec_user_add";
    }

    /**
     * Per-instance form state: getFormData writes these, and createUser and process read them, so
     * they hold only the latest submission.
     */
    private String user = "";
    private String uid = "";
    private String passwd = "";
    private String vpasswd = "";
    private String quota = "";
    private String filesystem = "";

    public static final String IBMCopyright =
	"Licensed Materials - Property of IBM\n" +
	"\n" +
	"5724-A36\n" +
	"\n" +
	"(C) Copyright IBM Corporation 2000. All Rights Reserved.\n" +
	"\n" +
	"US Government Users Restricted Rights- Use, duplication or disclosure\n" +
	"restricted by GSA ADP Schedule Contract with IBM Corp.\n";

}
