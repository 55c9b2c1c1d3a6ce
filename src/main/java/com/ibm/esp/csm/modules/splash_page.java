/*
 * Builds a status page from the "splash_page" template. It fills in an optional title, the
 * machine's uptime from /proc/uptime as days, hours and minutes, the web server state from the
 * exit code of httpaction.pl, the version and build date, and an optional section description.
 * process does nothing and returns null.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class splash_page implements EspModuleInterface 
{
	public static final String IBMCopyright = "Licensed Materials - Property of IBM\n\n5724-A36\n\n(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\nUS Government Users Restricted Rights- Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n";

	public splash_page() 
	{
	}
	
	/**
	 * Writes days, hours and minutes into the caller's three-element array. The entries are zeroed
	 * first, so a missing file or an unparsable number shows as 0 0 0. For example, "90061.52"
	 * gives 90061 seconds, which is 1 day, 1 hour and 1 minute.
	 */
	private void computeUptime(int[] uptime)
	{
		uptime[0] = 0;
		uptime[1] = 0;
		uptime[2] = 0;
		
		try
		{
			String path = "/proc/uptime";
			File fil = new File(path);
			if (fil.exists() == true)
			{
				BufferedReader in = new BufferedReader(new FileReader(fil));
				String uptimestr = in.readLine();
				in.close();
				
				// this returns a string w/ format "xxxxx.xx" seconds
				// we only care about the whole seconds:
				int dot = uptimestr.indexOf(".");
				// The line holds two numbers, and cutting at the first dot also drops the second
				// one.
				if (dot != -1)
				{
					uptimestr = uptimestr.substring(0, dot);
				}

				// get total uptime in seconds
				int secs = Integer.parseInt(uptimestr);
				// compute days, hours, minutes:
				uptime[0] = secs / 86400;
				uptime[1] = (secs / 3600) % 24;
				uptime[2] = (secs / 60) % 60;
			} // fil.exists()
		}
		catch (IOException ioe)
		{
			// leave it blank if there's an exception
			ioe.printStackTrace();
		}
		catch (NumberFormatException nfe)
		{
			// leave it blank if there's an exception
			nfe.printStackTrace();
		}
	} // computeUptime()

	public String generate(HttpServletRequest request, HttpServletResponse response) 
	{
		String tablefmt = EspUtil.getHtml(request, "splash_page");

		// replace title with whatever is passed in. If not given, keep default.
		String titleKey = EspUtil.getParameter(request, "titlekey");
		String titleStr = EspUtil.getString(request, titleKey);
		// An unknown or absent title key gives null, and the template's own $title text is then
		// kept.
		if (titleStr != null)
		{
			tablefmt = EspUtil.replace(tablefmt, "$title", titleStr);
		}
		
		// compute the stats and replace the values here
		int[] uptime = new int[3];
		computeUptime(uptime);
		
		tablefmt = EspUtil.replace(tablefmt, "$uptimeDays", String.valueOf(uptime[0]));
		tablefmt = EspUtil.replace(tablefmt, "$uptimeHours", String.valueOf(uptime[1]));
		tablefmt = EspUtil.replace(tablefmt, "$uptimeMinutes", String.valueOf(uptime[2]));

		tablefmt = EspUtil.replace(tablefmt, "$serverStatus", serverStatus(request));
		
		tablefmt = EspUtil.replace(tablefmt, "$version", EspUtil.getVersion());
		tablefmt = EspUtil.replace(tablefmt, "$buildDate", EspUtil.getBuilddate(request));
		
		String tpart = request.getParameter("tpart");
		// tpart names a further template section to insert; without it $sectionDescription stays
		// as written in the template.
		if (tpart != null)
		{
			tablefmt = EspUtil.replace(tablefmt, "$sectionDescription", 
				EspUtil.getHtml(request, tpart));
		}

		return tablefmt;
	} // generate()

	public String process(HttpServletRequest request, HttpServletResponse response) 
	{
		return null;
	}

	/**
	 * Only exit code 1 is reported as stopped; every other code, including other failures, is
	 * shown as running.
	 */
	private String serverStatus(HttpServletRequest request)
	{
		String cmdname = "httpaction.pl";
		String args = "--action=get apachectl";

		EspScript script = new EspScript();
		int rc = script.execute(cmdname, args);

		if (rc == 1)
			return EspUtil.getString(request, "StoppedState");
		else 
			return EspUtil.getString(request, "RunningState");	
	}
}
