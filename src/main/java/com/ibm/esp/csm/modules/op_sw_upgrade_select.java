/*
 * Lists the update packages that findImage.pl reports on the FTP, CD or local source chosen
 * earlier, and starts a background retrieval of the package the user picks. generate first reads
 * the appliance's own PTF level from its version string. It then asks getImage.pl --status whether
 * an image is already queued, and if so it sends the user back to op_sw_level. Otherwise it runs
 * findImage.pl and builds one row per reported package from the top, selectrow, displayrow and
 * bottom HTML fragments. A row is selectable only when its PTF level is above the appliance's.
 * process takes the chosen ptfname and ptfpath, adds arguments for the chosen source, and hands
 * the getImage.pl argument list to DoItLater.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* Presents a list of available update PTFs from the selected source
*
**/
public class op_sw_upgrade_select extends Html implements EspModuleInterface, MessageCodes

{


	public static final String IBMCopyright =
		"Licensed Materials - Property of Example Vendor\n\n5724-A36\n\n(C) Copyright Example Vendor 2000. All Rights Reserved.\n\nUS Government Users Restricted Rights- Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n";

	public String generate ( HttpServletRequest request, HttpServletResponse response )
	{

 		String ptftype = "";
		String ptfpath = "";
		String appliance_ptf_version = "";
		// Stays 0 when the version string has fewer than three parts or a non-numeric third part,
		// so every update whose level is above 0 is then offered as not installed.
		int appliance_ptf_level = 0;
		String imgpkgname = "";
		String imgstatus = "";

		Trace trace = new Trace("op_sw_upgrade_select.generate");
		trace.write("enter");

        String adminId = EspUtil.getAdminId(request);
        Log log = new Log(Log.FAC_UPGRADE, adminId);

        String page = EspUtil.getHtml(request, "op_sw_upgrade_select", "top");

		 String ptfname = "";

		//Parse the version
        String appliance_version = EspUtil.getVersion();
        // The version is split on both "." and "-", so "2.1.5" and "2-1-5" both give major 2,
        // minor 1 and PTF level 5; only the third token is used afterwards.
        StringTokenizer st = new StringTokenizer(appliance_version, ".-");
        if (st.hasMoreTokens())
        {
			String current_appliance_version_major = st.nextToken().trim();
            if (st.hasMoreTokens())
            {
				String current_appliance_version_minor = st.nextToken().trim();
                if (st.hasMoreTokens())
                {
					appliance_ptf_version = st.nextToken().trim();
					try
					{
						// A non-numeric third token, such as "5a", throws here; the error is only
						// queued as a message and page building goes on with level 0.
						appliance_ptf_level = new Integer(appliance_ptf_version);
					}
					catch ( Exception e )
					{
                        Message.addText(request, Message.ERROR, log.error("Invalid_Appliance_PTF_Level", appliance_version));
					}
				}
                else
                {
                    Message.addText(request, Message.ERROR, log.error("Invalid_Appliance_PTF_Level", appliance_version));
                }
			}
            else
            {
                Message.addText(request, Message.ERROR, log.error("Invalid_Appliance_Release", appliance_version));
            }
		}
		else
        {
            Message.addText(request, Message.ERROR, log.error("Invalid_Appliance_Version", appliance_version));
        }


		// First check to see if we have retrieved any images from this search.
		EspScript script = new EspScript();
		String getimg_script = "getImage.pl";
		String arg = "--status";
		// With --status, getImage.pl reports the state of any image already chosen, which decides
		// whether a new list may be offered at all.
		int rc = script.execute(getimg_script, arg);
		if (rc != 0)
		{
			// script execution failed!
			Message.addAllText(request, Message.ERROR, script.getStderr());
			return ("redirect:/servlet/eSPConfig?Key=form&form=op_sw_upgrade_detect");
		}

		// The status output is read as space-separated key=value words, for example "pkgname=foo
		// status=READY"; words that do not split into exactly two parts on "=" are ignored, and
		// any later duplicate key overwrites the earlier value.
		StringTokenizer stStatus = new StringTokenizer(script.getStdout(), " ");
		while (stStatus.hasMoreTokens())
		{
            String out = stStatus.nextToken().trim();
    		trace.write("Checking getImage.pl --status output line: " + out);
			if (!out.equals(""))
			{
				StringTokenizer st3 = new StringTokenizer(out, "=");
				if (st3.countTokens() == 2)
				{
					String keyword1 = st3.nextToken().trim();
					if (keyword1.equals("pkgname"))
					{
						imgpkgname = st3.nextToken().trim();
					}
					else
					if (keyword1.equals("status"))
					{
						imgstatus = st3.nextToken().trim();
					}
				}
			}
		}
		trace.write("getImage.pl pkgname=" + imgpkgname);
		trace.write("getImage.pl status=" + imgstatus);

		// Any of these four states, including a leftover ERROR, blocks the listing; an empty or
		// unrecognised status lets the search go ahead.
		if (	imgstatus.equals("READY") ||
				imgstatus.equals("DOWNLOADING") ||
				imgstatus.equals("INSTALL") ||
				imgstatus.equals("ERROR")
			)
		{
			// An image is already selected for download or install, so the list
			// of PTFs is not shown; go back to the screen where it can be
			// canceled or installed.
			trace.write("Update " + imgpkgname + " was already selected to be downloaded/installed.  Cancel it or install it first.");
            Message.addText(request, Message.ERROR, log.error("no_selection"));
			trace.write("exit");
            return "redirect:/servlet/eSPConfig?Key=form&form=op_sw_level";
		}

		String img_type = "";
		String ftpurl = "";
		String server = "";
		String username = "";
		String password = "";
		String img_dir = "";
        String img_subdir = "";
		String localpath = "";
		String mediatype = ".";
        Locale locale = EspUtil.getLocale ( request );

        String findimg_script = "findImage.pl";
		Vector args = new Vector();
		args.addElement(findimg_script);
		String mediamsg = "";

		// img_type comes from the redirect URL that op_sw_upgrade_detect.process builds, and it
		// picks both the findImage.pl arguments and the translated heading shown above the list.
		img_type = EspUtil.getParameter(request, "img_type").trim();
		if (img_type.equals("ftp"))
		{
			ftpurl = EspUtil.getParameter(request, "ftpurl").trim();
			args.addElement("--img_type=ftp");
			args.addElement("--ftpurl=" + ftpurl);

			mediamsg =  Log.getTranslatedMessage(locale, "Available_on_ftp", ftpurl);
		}
		else
		if (img_type.equals("cd"))
		{
			args.addElement("--img_type=cd");
			mediamsg =  Log.getTranslatedMessage(locale, "Available_on_cd");
		}
		else
		if (img_type.equals("local"))
		{
			args.addElement("--img_type=local");
			// The img_dir parameter holds the directory findImage.pl searches for images.
			localpath = EspUtil.getParameter(request, "img_dir").trim();
			args.addElement("--img_dir=" + localpath);
			mediamsg =  Log.getTranslatedMessage(locale, "Available_on_filesystem", localpath);
		}
		else
		{
			// Invalid image type.
            Message.addText(request, Message.ERROR, log.error("no_selection"));
			trace.write("exit");
            return ("redirect:/servlet/eSPConfig?Key=op_sw_upgrade_detect");
		}

		rc = 0;
		// The Vector form passes findImage.pl and each --option as separate elements, so values
		// such as the FTP URL or directory are not split on spaces here.
		rc = script.execute(args);
		if (rc != 0)
		{
			// script execution failed!
			Message.addAllText(request, Message.ERROR, script.getStderr());
			return ("redirect:/servlet/eSPConfig?Key=op_sw_upgrade_detect");
		}

		int x_ptf_found = 0;
		int appliance_ptf_not_installed = 0;

		// Each non-blank output line is expected to hold at least a package name and a path
		// separated by whitespace; extra tokens after the second are ignored.
		StringTokenizer st2 = new StringTokenizer(script.getStdout(), "\n");
		while (st2.hasMoreTokens())
		{
            String out = st2.nextToken().trim();
    		trace.write("Checking findImage.pl output line: " + out);
			if (!out.equals(""))
			{
					String display = "";
					ptfname = "";
					String release_version = "";
					ptfpath = "";
					String name = "";
					String uri="";
					String sep = "";

					StringTokenizer st3 = new StringTokenizer(out);
					if (st3.countTokens() > 1)
					{
						// Counted as soon as a line has two tokens, before its name is checked, so
						// a line whose name later fails to parse still counts as a found update.
						x_ptf_found++;
						ptfname = st3.nextToken().trim();
						ptfpath = st3.nextToken().trim();
						trace.write("Checking ptfname=" + ptfname);

						// Split the ptf name into parts on "." and "-"
						StringTokenizer st4 = new StringTokenizer(ptfname, ".-");
						if (st4.hasMoreTokens())
						{
							String current_appliance_version_major = st4.nextToken().trim();
							if (st4.hasMoreTokens())
							{
								String current_appliance_version_minor = st4.nextToken().trim();
								if (st4.hasMoreTokens())
								{
									String update_ptf_version = st4.nextToken().trim();
									if (st4.hasMoreTokens())
									{
										String str_update_ptf_level = st4.nextToken().trim();
										int update_ptf_level = 0;
										try

										{
											update_ptf_level = new Integer(str_update_ptf_level);
										}
										catch ( Exception e )
										{
                            				Message.addText(request, Message.ERROR, log.error("Invalid_Update_PTF_Level", ptfname));
											// A bad level adds a visible error and skips only this
											// line; the loop goes on with the next line of output.
											continue;
										}

										trace.write("Appliance PTF Level: " + appliance_ptf_version);
									 	trace.write("Update PTF Level: " + str_update_ptf_level);

										String row;
										// Only a strictly higher level is treated as missing: with
										// the appliance at level 5, an update at 7 gets a
										// selectable row, while one at 5 or 4 gets a display-only
										// row.
										if (update_ptf_level > appliance_ptf_level)
										{
											trace.write("Update " + ptfname + " DOES NOT appear to be installed.");
											// The fragment is appended to the whole page before
											// its placeholders are replaced, so each row's
											// $ptfpath and $ptfname are filled in before the next
											// row is added.
											row = EspUtil.replace(	page + EspUtil.getHtml(request, "op_sw_upgrade_select", "selectrow"), "$ptfpath", Message.escapeHtml(ptfpath));
                                            appliance_ptf_not_installed = 1;
										}
										else
										{
											trace.write("Update " + ptfname + " appears to already be installed.");
											row = page + EspUtil.getHtml(request, "op_sw_upgrade_select", "displayrow");
										}
										page = EspUtil.replace(row, "$ptfname", Message.escapeHtml(ptfname));
									}
									else
									{
                            			// These three malformed-name cases are only written to the
                            			// log, unlike a non-numeric level, so nothing about them
                            			// reaches the page.
                            			log.error("Invalid_Update_PTF_Level", ptfname);
										continue;
									}
								}
                            	else
                            	{
                            		log.error("Invalid_Update_Release", ptfname);
                            		continue;
                            	}
                            }
                            else
                            {
                            	log.error("Invalid_Update_Version", ptfname);
                            	continue;
                            }
                        }
                        else
                        {
                        	log.error("Invalid_Update_RPM_Name", ptfname);
                        	continue;
                        }
                    }
                    else
                    {
                        Message.addText(request, Message.ERROR, log.error("Invalid_Update_Line", out));
                    }
			}

		} // While st2 has tokens

		// Reached when no output line had two tokens, which includes empty script output.
		if (x_ptf_found == 0)
		{
            // We didn't find any PTFs
            Message.addText(request, Message.ERROR, log.error("Update_Not_Found"));
            return "redirect:/servlet/eSPConfig?Key=op_sw_upgrade_detect";
        }

		// Even if some rows were built, the page is dropped when every parsed update is at or
		// below the appliance level.
		if (appliance_ptf_not_installed == 0)
		{
			// All Update PTFs found are already installed
			Message.addText(request, Message.ERROR, log.error("All_Updates_Already_Installed"));
			return ("redirect:/servlet/eSPConfig?Key=op_sw_upgrade_detect");
		}

		// begin bottom
        page = page + EspUtil.getHtml(request, "op_sw_upgrade_select","bottom");

		// ftpurl and localpath come from the request and are escaped before being placed in the
		// page; img_type can only be one of the three checked values by this point.
		page = EspUtil.replace(page, "$mediamsg", Message.escapeHtml(mediamsg));
		page = EspUtil.replace(page, "$img_type", img_type);
		page = EspUtil.replace(page, "$ftpurl",   Message.escapeHtml(ftpurl));
		page = EspUtil.replace(page, "$server",   server);
		page = EspUtil.replace(page, "$img_dir",  img_dir);
        page = EspUtil.replace(page, "$img_subdir", img_subdir);
		page = EspUtil.replace( page, "$localpath", Message.escapeHtml(localpath) );

		page = EspUtil.replace(page, "$status_message", Message.toHtml(request));
		Message.clear(request);

		trace.write("exit");
		return (page) ;
	}

    public class imageData
    {
        public String path = "";
        public String pkgInfoTxt = "";
        public String imageName = "";
        public imageData()
        {}
    };

	/**
	 * Returns the third comma-separated item of network.pl --get --all, for example "a, b, host1,
	 * c" gives "host1". It returns "localhost" when the script fails or prints fewer than three
	 * items.
	 */
	public String getHostName()
	{
		String cmd  = "network.pl";
		String parm = "--get --all";
		EspScript script = new EspScript();
		int rc = script.execute(cmd + " " + parm + " --sep=', '" );
		if (rc == 0)
		{
			String out = script.getStdout();
			StringTokenizer st = new StringTokenizer(out, ",");
			int item_cnt = 0;
			while (st.hasMoreTokens())
			{
				String value = st.nextToken().trim();
				if (item_cnt == 2)
				{
					return (value);
				}
				item_cnt++;
			}
			return ("localhost");
		}
		else
		{
			return ("localhost");
		}
	}

	private String getIPAddressFromURL(String url)
	{
		url = EspUtil.replace(url,"ftp:","");
		url = EspUtil.replace(url,"//","");
		StringTokenizer st = new StringTokenizer(url,"/");
		url = st.nextToken().trim();
		return(url);
	}


	public String process ( HttpServletRequest request, HttpServletResponse response )
	{
		Trace trace = new Trace("op_sw_upgrade_select.process");
		trace.write("enter");

        String adminId = EspUtil.getAdminId(request);
        Log log = new Log(Log.FAC_UPGRADE, adminId);

		// Any stype other than "retrieve" or "cancel", including an empty one, falls through to
		// the op_sw_level redirect at the end.
		String stype = EspUtil.getParameter(request, "stype");
		String str = "";

		String scriptName = "";
		EspScript script = new EspScript();
		int rc = 0;

		if (stype.equals("retrieve"))
		{
			scriptName = "getImage.pl";
			String ptfname = EspUtil.getParameter(request, "ptfname");
			String ptfpath = EspUtil.getParameter(request, "ptfpath");

			Vector args = new Vector();
			args.addElement(scriptName);
			String img_type = EspUtil.getParameter(request, "img_type").trim();
			// The source is stored in the session so op_sw_upgrade_detect.generate can preselect
			// the same radio button when the user comes back.
			EspSession.setString(request, "source", img_type);
			if (img_type.equals("ftp"))
			{
				String ftpurl = EspUtil.getParameter(request, "ftpurl").trim();
				// A missing selection redirects back to this same list with the original source
				// parameters, so findImage.pl is run again for the same source.
				if (ptfname.equals(""))
				{
					Message.addText(request, Message.ERROR, log.error("no_selection"));
					trace.write("exit");
					return ("redirect:/servlet/eSPConfig?Key=form&form=op_sw_upgrade_select&img_type=ftp&ftpurl=" + ftpurl);
				}

				String userName = "anonymous";
				String passWord = "root";
				String hostName = getHostName();
				// The FTP login password is a fixed prefix, "@" and this appliance's host name, so
				// its value depends on getHostName.
				String password = passWord + "@" + hostName;
				String server = getIPAddressFromURL(ftpurl).trim();
				args.addElement("--img_type=ftp");
				args.addElement("--svr_name=" + server);
				args.addElement("--user_name=" + userName);
				args.addElement("--password=" + password);
			}
			else
			if (img_type.equals("cd"))
			{
				args.addElement("--img_type=cd");
				if (ptfname.equals(""))
				{
					Message.addText(request, Message.ERROR, log.error("no_selection"));
					trace.write("exit");
					return ("redirect:/servlet/eSPConfig?Key=form&form=op_sw_upgrade_select&img_type=cd");
				}
			}
			else
			if (img_type.equals("local"))
			{
				String localpath = EspUtil.getParameter(request, "localpath").trim();
				EspSession.setString(request, "localpath", localpath);

				args.addElement("--img_type=local");
				if (ptfname.equals(""))
				{
					Message.addText(request, Message.ERROR, log.error("no_selection"));
					trace.write("exit");
					return ("redirect:/servlet/eSPConfig?Key=form&form=op_sw_upgrade_select&img_type=local&img_dir=" + localpath);
				}
			}
			else
			{
				Message.addText(request, Message.ERROR, log.error("no_selection"));
				trace.write("exit");
				return ("redirect:/servlet/eSPConfig?Key=form&form=op_sw_upgrade_detect");
			}
			// These arguments are added for all three sources: the path and name come from the
			// chosen row, and --background is appended last.
			args.addElement("--img_dir=" + ptfpath);
			args.addElement("--pkgname=" + ptfname);
			args.addElement("--background");
			// After the argument list is handed over, the request goes straight on to the
			// op_sw_level redirect and does not wait for the retrieval.
			DoItLater doit = new DoItLater(args, 1, adminId);

            Message.addText(request, Message.ERROR, log.error("Transfer_Image_Began", img_type));
		}
		else
		if (stype.equals("cancel"))
		{
			trace.write("exit");
			return ("redirect:/servlet/eSPConfig?Key=form&form=op_sw_upgrade_detect");
		}

		trace.write("exit");
		return ("redirect:/servlet/eSPConfig?Key=form&form=op_sw_level");
	}
}
