/*
 * Shows and handles the form for creating an administrator account. generate fills the user id
 * field from the "selected_user" session value and then clears that value. process calls
 * getFormData, which stores the submitted id and both passwords in instance fields and returns a
 * numeric error code. On a non-zero code, process stores the id back into "selected_user" and
 * redirects to this form. Otherwise it copies the fields into a ProvAdmin and calls
 * createPrvAdmin.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* Add an administrator user to the system
**/
public class sec_admin_add implements EspModuleInterface, MessageCodes
{
    public static final String IBMCopyright =
        "Licensed Materials - Property of Example Vendor\n\n5724-A36\n\n(C) Copyright Example Vendor 2000. All Rights Reserved.\n\nUS Government Users Restricted Rights- Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n";
    /**
     * These fields are set by generate or getFormData and read later in process, so their values
     * last only from one call to the next on this instance.
     */
    private String uid = "";
    private String pwd = "";
    private String vpwd = "";
    private ProvAdmin prvadm = null;

    public sec_admin_add () {}

    public String generate ( HttpServletRequest request, HttpServletResponse response )
    {
        Trace trace = new Trace("sec_admin_add.generate");
        trace.write("enter");

        String page = EspUtil.getHtml (request, "sec_admin_add");
        // Clearing the value after reading it means that only a redirect from a failed process
        // call brings the old id back into the form.
        uid = EspSession.getString(request, "selected_user");
        // Clear selected_user since it has been retrieved.
        EspSession.setString(request, "selected_user","");
        page =   EspUtil.replace( page, "$userid", Message.escapeHtml(uid) );
        page =  EspUtil.replace(page, "$status_message", Message.toHtml(request));
        Message.clear(request);

        trace.write("exit");
        return(page);
    }

    /**
     * Returns 0 when all checks pass, or else the code of the first failure: 47 for a
     * non-alphanumeric id, 21 for an empty id, 22 for an empty password, 40 for an empty verify
     * password, and 14 for passwords that differ.
     */
    public int getFormData ( HttpServletRequest request )
    {
        int rc = 0;  // Return code

        uid = EspUtil.getParameter ( request, "userid" );
        pwd = EspUtil.getParameter ( request, "password" );
        vpwd = EspUtil.getParameter ( request, "vpassword" );

        // The character check comes before the empty check, but an empty id still passes it
        // because its loop never runs, so "" reaches code 21 rather than 47.
        if ( isAlphaNumeric(uid) == 0 )
        {
            rc = 47;
        }
        else
            if ( uid == null || uid.equals("") )
            {
                // a User ID must be entered
                rc = 21;
            }
            else
            if ( pwd == null || pwd.equals("") )
            {
                // a Password must be entered
                rc = 22;
            }
            else
            if (vpwd == null || vpwd.equals("") )
            {
                // a Verify Password must be entered
                rc = 40;
            }
            else
                if ( pwd.equals(vpwd)==false )
                {
                    // Password must be same as Verify Password
                    rc = 14;
                }

        return(rc);
    }   // end getFormData

    public int isAlphaNumeric ( String token )
    {
        int retstat = 1;

        // The token must not be null, since length() is called on it without a check.
        int len = token.length();
        char ch;
        for ( int i=0; i<len; i++ )
        {
            ch = token.charAt(i);
            // Character.isLetter and isDigit accept any Unicode letter or digit, so ids with
            // accented or non-Latin letters pass; the loop does not stop early, and one bad
            // character makes the result 0.
            if ( Character.isDigit(ch) || Character.isLetter(ch) )
            {
                //ok
            }
            else
            {
                retstat = 0;  //contains invalid character
            }
        }
        return ( retstat );
    }


    public String process ( HttpServletRequest request, HttpServletResponse response )
    {
        Trace trace = new Trace("sec_admin_add.process");
        trace.write("enter");

        Log log = new Log(Log.FAC_SYSADMIN, EspUtil.getAdminId(request));
        String page = "";

        // Create a ProvAdmin Object instance
        prvadm = new ProvAdmin();

        // validate data entered
        int rcFormData = getFormData(request);
        if (rcFormData != 0)
        {
            trace.write ("rcFormData = "+rcFormData);
            // The code is turned into a message key, so code 21 becomes "e21".
            Message.addText(request, Message.ERROR, log.error("e"+rcFormData));

            //Save the uid so the same form can be recalled
            EspSession.setString(request, "selected_user", uid);
            trace.write("exit");
            return "redirect:/servlet/eSPConfig?Key=form&form=sec_admin_add";
        }

        // pass data to the database layer to create the admin
        prvadm.uid = uid;
        prvadm.pwd = pwd;
        prvadm.selected = true;
        String theAdminID = EspUtil.getAdminId(request);

        if (theAdminID != null )
        {
        	prvadm.admin = theAdminID;
        }


        // create the administrator
        int rc = prvadm.createPrvAdmin();
        if (rc == 0)
        {
            // the data has been successfully created
        }
        else
        if (rc != 0 && prvadm.selected == true)
        {
            Message.addText(request, Message.ERROR, log.error("admin_not_created"));
        }

        if ( rc == 0 && prvadm.selected == true )
        {
            Message.add(request, Message.SUCCESS, "admin_created");
        }



        trace.write("exit");
        // The admin list is shown whether or not creation worked; the queued success or error
        // message tells the two outcomes apart.
        return( "redirect:/servlet/eSPConfig?Key=form&form=sec_admin_list" );

    } // end process
} // end sec_admin_add
