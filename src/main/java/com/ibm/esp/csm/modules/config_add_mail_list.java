package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Process the Mail List Add form.
 **/
public class config_add_mail_list
implements EspModuleInterface, MessageCodes
{
    public static final String IBMCopyright = "Licensed Materials - Property of Acme\n\n5724-A36\n\n(C) Copyright Acme Corporation 2000. All Rights Reserved.\n\nUS Government Users Restricted Rights- Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Corp.\n";

    private String listname = "";   // mail list name
    private String passwd   = "";
    private String vpasswd  = "";
    private String emailaddrs  = "";   // comma separated list member email addresses
    private boolean subscribe = false;
    private boolean anypost = false; 

    private String addrfile = "";

    /**************************************************************************
     * Generate the Mail List Add form from HTML template.
     *
     *  @param req HTTPServletRequest
     *  @param resp HTTPServletResponse
     *
     *  @return String generated html data
     *************************************************************************/
    public String generate (HttpServletRequest req, HttpServletResponse resp)
    {
        Trace t = new Trace("config_add_mail_list.generate");
        t.write("enter");

        String form  = "config_add_mail_list";  // default HTML form to use
        String html  = "";          // HTML with data substitutions

        html = EspUtil.getHtml (req, form);

        //Clear the "emaillist" field
        html = EspUtil.replace (html, "$emaillist","");

        // Convert the remaining fields.
        html = EspUtil.convert (req, html);

                // Replace any error/confirmation messages.
        html = EspUtil.replace (html, "$status_message",Message.toHtml(req));
        Message.clear (req);

        t.write("exit");
        return html;
    }

    private int getFormData (HttpServletRequest req)
    {
        Trace t = new Trace("config_add_mail_list.getFormData");
        t.write("enter");

        Log log = new Log (Log.FAC_SYSCFG, EspUtil.getAdminId(req));
        int return_code = 0;

        listname     = EspUtil.getParameter (req, "listname").trim();
        passwd       = EspUtil.getParameter (req, "password").trim();
        vpasswd      = EspUtil.getParameter (req, "vpassword").trim();
        emailaddrs    = EspUtil.getParameter (req, "emaillist").trim();
        String subscribePara  = EspUtil.getParameter (req, "subscribe");
        String anypostPara    = EspUtil.getParameter (req, "anypost");   

        if (listname.length() == 0)
        {
            Message.addText (req, Message.ERROR, log.error("MailList_Name_Required"));
            return_code = 1;
        }
        else if (!isListnameValid(listname))
        {
            Message.addText (req, Message.ERROR, log.error("MailList_Name_Invalid"));
            return_code = 1;
        }
        else if (passwd.length() == 0)
        {
            Message.addText (req, Message.ERROR, log.error("password_not_supplied"));
            return_code = 1;
        }
        else if (vpasswd.length() == 0)
        {
            Message.addText (req, Message.ERROR, log.error("verify_password_not_supplied"));
            return_code = 1;
        }
        else if (!passwd.equals(vpasswd))
        {
            Message.addText (req, Message.ERROR, log.error("passwords_do_not_match"));
            return_code = 1;
        }
        else if (emailaddrs.trim().equals("")) { 
             Message.addText (req, Message.ERROR, log.error("Email_Address_Required"));    
             return_code = 1;

        }

        //Preprocess the tokenized string to comma separated
        if (emailaddrs != null)		//has to check this before using stringtokenizer
        {
            emailaddrs = emailaddrs.replace('\n',' ');
            StringTokenizer strtok = new StringTokenizer(emailaddrs);
            emailaddrs = "";
            while (strtok.hasMoreTokens())
            {
                String em = strtok.nextToken().trim();
                if (EspUtil.isEmailValid(em))
                {
                    if (emailaddrs.equals(""))
                        emailaddrs = em;
                    else
                        emailaddrs += ","+em;
                }
                else {
                    Message.addText(req,Message.ERROR,
                                    log.error("bad_email_address",em));
                    return_code = 1;
                }
            }
        }

        //Check Options
        if (subscribePara != null && subscribePara.trim().equals("subscribe")) subscribe = true;
        else subscribe = false;
        if (anypostPara != null && anypostPara.trim().equals("anypost")) anypost = true;
        else anypost = false;

        t.write("exit");
        return return_code;
    }

    /**************************************************************************
     * static method - Determines if Mail List name is valid.
     * <p>
     * This method determines if a string is a valid
     * Mail List name. If the string contains any whitespace
     * characters, or any character other than letters, digits,
     * '-', '_' and '.', the name is invalid.
     * <p>
     *  @param listname the string to be tested
     *
     *  @return true if string is a valid and false if it is invalid
     **************************************************************************/
    public static boolean isListnameValid(String listname) {
        Trace t = new Trace("EspUtil.isListnameValid('"+listname+"')");

        //check for any whitespace in the string (invalid if present)
        if (EspUtil.stringContains(listname," \r\n\t\f")) {
            t.write("Mail List name contains whitespace");
            return false;
        }

        StringTokenizer st = new StringTokenizer(listname,".");
        while (st.hasMoreTokens())
        {
            String part = st.nextToken();
            for(int x=0; x < part.length(); x++)
            {
                char c = part.charAt(x);
                if ((Character.isDigit(c)) || 
                    ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') || (c == '-') || (c == '_'))
                {
                }
                else
                {
                    t.write("Mail List name contains invalid character: "+c);
                    return false;
                }
            
            }
        }
        return true;
    }

    /**************************************************************************
     * Process the form POST data.
     *
     *  @param req HTTPServletRequest
     *  @param resp HTTPServletResponse
     *
     *  @return String directive for eAppConfig
     *************************************************************************/
    public String process (HttpServletRequest req, HttpServletResponse resp)
    {
        Trace t = new Trace("config_add_mail_list.process");
        t.write("enter");

        String admin_uid = EspUtil.getAdminId(req); 
        new Log (Log.FAC_SYSCFG, admin_uid);

        int rc = 0;
        String script = "updateMaillist.pl";  //Modify or add Mail List
        Vector args;
        EspScript escript = new EspScript();

        // Retrieve and validate the form values.
        rc = getFormData (req);

        // Add the mail list (if no errors).
        if (rc == 0)
        {
            args = new Vector(Arrays.asList(new String[] {script, "--name="+listname, "--add", "--passwd="+passwd, "--addrs="+emailaddrs}));
            if(subscribe) args.addElement("--subscribe");
            if(anypost) args.addElement("--anypost"); 

            rc = escript.execute (args);
            if (rc != 0)
            {
                Message.addAllText (req, Message.ERROR, escript.getStderr ());
                t.write("exit");
                return "redirect:/servlet/eSPConfig?Key=form&form=config_add_mail_list";
            }
            else {
                Message.add(req,Message.SUCCESS,"MailList_Added");
                t.write("exit");
                return "redirect:/servlet/eSPConfig?Key=form&form=config_mail_list&edit=no";    
            }
        }        

        // Redisplay for the data entry form.
        EspSession.setString(req, "config_add_mail_list_listname", listname);

        t.write("exit");
        return "redirect:/servlet/eSPConfig?Key=form&form=config_add_mail_list";
    }
}
