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
* This class handles a radio button selection of ftp, CD or
* file system for presenting available updates to the user.
* When "OK" is pressed control is passed to op_sw_upgrade_select.
* When "Cancel" is pressed the application returns to op_sw_level
**/
public class op_sw_upgrade_detect extends Html implements EspModuleInterface, MessageCodes
{
	//Application Constants
	public static final String IBMCopyright =
	"Licensed Materials - Property of Example Vendor\n\n5724-A36\n\n(C) Copyright Example Vendor 2000. All Rights Reserved.\n\nUS Government Users Restricted Rights- Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n";

	/**
	* Construct the user interface for this module.
	*
	* @param - request is a servlet request.
	* @param - response is a servlet response.
	* @return String - A string having the completing Html.
	* @exception - none
	**/
	public String generate ( HttpServletRequest request, HttpServletResponse response )
	{
		String adminId = EspUtil.getAdminId(request);
		Log log = new Log(Log.FAC_UPGRADE, adminId);

		Trace trace = new Trace("op_sw_upgrade_detect.generate");
		trace.write("enter");

		String page = EspUtil.getHtml(request, "op_sw_upgrade_detect");

		// Read the user ftp source from the persistent configuration
		String ftp_source = EspUtil.getPersistantData("UserUpgradeSite");
		if ( ftp_source == null ) ftp_source = "";
		ftp_source = ftp_source.trim();
		if ( ! isValidURL(ftp_source) )
		{
			// Log the invalid URL
			log.error("Invalid_URL", ftp_source);
		}

		String server = "";
		String path = "";
		String localpath = EspSession.getString(request, "localpath");

        page =  EspUtil.replace(page, "$ftppath",    ftp_source);
        page =  EspUtil.replace(page, "$server",     server);
        page =  EspUtil.replace(page, "$path",       path);
        page =  EspUtil.replace(page, "$localpath",  localpath);

		String source = EspSession.getString(request, "source");
        page =  EspUtil.replace(page, "$userftpsource",   (source.equals("userftp")  ? "checked" : "") ); //The user account ftp URL
        page =  EspUtil.replace(page, "$ibmftpsource",    (source.equals("ibmftp")   ? "checked" : "") ); //The default upgrade site
		page =  EspUtil.replace(page, "$cdsource",        (source.equals("cd")       ? "checked" : "") );
		page =  EspUtil.replace(page, "$localsource",     (source.equals("local")    ? "checked" : "") );

		page =  EspUtil.replace(page, "$status_message", Message.toHtml(request));
		Message.clear(request);

		return(page);

	}
	
   private boolean isValidURL(String url)
   {
		Trace trace = new Trace("op_sw_upgrade_detect.isValidURL");
		trace.write("enter");

        url = EspUtil.replace(url,"ftp:","");
        url = EspUtil.replace(url,"//","");
        url = url.trim();
        java.util.StringTokenizer st = new java.util.StringTokenizer(url,"/");
        if (st.hasMoreTokens())
        {
            url = st.nextToken().trim();
            if ( EspUtil.isIPAddressValid(url) || EspUtil.isHostnameValid(url) )
            {
                trace.write("exit");
                return(true);
            }
            else
            {
				trace.write("url " + url + " appears to have an invalid hostname or ipaddress.");
		        trace.write("exit");
                return(false);
            }
        }
        else
        {
            trace.write("exit");
            return(false);
        }
    }

	/**
	* The Submit - Reset Process for this module.
	*
	* @param - request is a servlet request.
	* @param - response is a servlet response.
	* @return - String is the redirect to the next module.
	* @exception - none
	**/
	public String process ( HttpServletRequest request,
	HttpServletResponse response )
	{
        String adminId = EspUtil.getAdminId(request);
        Log log = new Log(Log.FAC_UPGRADE, adminId);

		Trace trace = new Trace("op_sw_upgrade_detect.process");
		trace.write("enter");

		String stype = EspUtil.getParameter(request, "stype").trim();
		if (stype.equals("select"))
		{
			String source = EspUtil.getParameter(request, "source").trim();
			EspSession.setString(request, "source", source);

			if (source.equals("userftp") || source.equals("ibmftp"))
			{
			    String ftp_source = "";
			    if (source.equals("ibmftp"))
			    {
					ftp_source = EspUtil.getPersistantData("UpgradeSite");
				}
				else
				{
					ftp_source = EspUtil.getParameter(request, "ftppath").trim();
				}
				if (!isValidURL(ftp_source))
                {
                    Message.addText(request, Message.ERROR, log.error("Invalid_URL", ftp_source));
					trace.write("exit");
                    return("redirect:/servlet/eSPConfig?Key=form&form=op_sw_upgrade_detect");
                }
				if (source.equals("userftp"))
				{
					EspUtil.setPersistantData("UserUpgradeSite", ftp_source);
				}
				trace.write("exit");
				return("redirect:/servlet/eSPConfig?Key=form&form=op_sw_upgrade_select&img_type=ftp&ftpurl=" + ftp_source);

			}
			else
			if (source.equals("cd"))
			{
                trace.write("exit");
                return("redirect:/servlet/eSPConfig?Key=form&form=op_sw_upgrade_select&img_type=cd");
			}
			else
			if (source.equals("local"))
			{
				String localpath = EspUtil.getParameter(request, "localpath").trim();
				EspSession.setString(request, "localpath", localpath);
				if (localpath.length() == 0)
				{
					// Invalid local path
					Message.addText(request, Message.ERROR, EspUtil.getString(request, "ePathName"));
					return("redirect:/servlet/eSPConfig?Key=form&form=op_sw_upgrade_detect");
				}
				else
				{
					trace.write("exit");
					return("redirect:/servlet/eSPConfig?Key=form&form=op_sw_upgrade_select&img_type=local&img_dir=" + localpath);
				}
			}
			else
			{
                Message.addText(request, Message.ERROR, log.error("no_selection"));
				trace.write("exit");
				return ("redirect:/servlet/eSPConfig?Key=form&form=op_sw_upgrade_detect");
			}

		}
		else
		if (stype.equals("cancel"))
		{
			trace.write("exit");
			return ("redirect:/servlet/eSPConfig?Key=form&form=op_sw_level");
		}

		Message.addText(request, Message.ERROR, log.error("no_selection"));
		trace.write("exit");
		return ("redirect:/servlet/eSPConfig?Key=form&form=op_sw_upgrade_detect");
	}
}
