package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspHtml;
import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//------------------------------------------------------------------
/**
 *
 * This module allows the user to configure various
 * appliance date/time parameters.<p>
 *
 * <table border="1" width="100%">
 * 	<tr valign="top">
 * 	<td width="30%">Page  </td>
 * 	<td>Server Configuration | General Date/Time Settings</td>
 * 	</tr><tr valign="top">
 * 	<td>URL   </td>
 * 	<td>eSPConfig?Key=form&form=config_time</td>
 * 	</tr>
 *</table>
 * <BR>
 * These parameters are:
 * 	<UL><LI>Server Date/Time settings</LI>
 * 	<LI>Time Zone settings</LI>
 * 	</UL>
 * <br><font size="+1">URL Parms</font>
 * 	<table border="1" width="100%">
 * 	<tr valign="top">
 * 	<td>Direction
 * 	</td><td>parameter
 * 	</td><td>value
 * 	</td></tr><tr valign="top">
 * 	<td>IN<br>
 * 	</td><td>none
 * 	</td><td>n/a
 * 	</td><tr valign="top">
 * 	<td>OUT<br>
 * 	</td><td>Presented Time Data
 * 	</td><td>A list of time values for presentation
 * 	</td></tr></table>
 *
 */
public class config_time
	implements EspModuleInterface, MessageCodes {

	public static final String IBMCopyright = "Licensed Materials - Property of IBM\n\n5724-A36\n\n(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\nUS Government Users Restricted Rights- Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n";

	private static final String this_url =
		"/servlet/eSPConfig?Key=form&form=config_time";

	private static final String config_time =
		""
			+ "redirect:/servlet/eSPConfig?Key=form&form=config_time";

	//------------------------------------------------------------------
	/**
	 * Provide the requested eSPPage's HTML to present to the user.
	 *
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return String
	 */
	public String generate(
		HttpServletRequest request,
		HttpServletResponse response) {
		final String [] codes= {
			"$year", "$month", "$day", "$date", "$hour",
			"$minute", "$second"};

		String html;
		EspScript esp;
		String start = "<OPTION value=\"";
		String startSelect = "<OPTION SELECTED value=\"";
		String middle = "\">";
		String end = "</OPTION>";
		String zoneList;
		int x;
		int i;
		String sysZone;

		//Get the template for this page
		html = EspUtil.getHtml(request, "config_time");

		//Get the time zone currently in use.
		esp = new EspScript();
		i = esp.execute("timezone.pl --get");
		if (i != 0) {
			return EspUtil.getScriptMsg(
				request,
				"timezone.pl --get",
				i);
		}
		sysZone = esp.getStdout().trim();
		zoneList = startSelect
			+ sysZone
			+ middle
			+ translateZone(request, sysZone)
			+ end
			+ "\n";

		//Get the list of picklist values
		esp = new EspScript();
		i = esp.execute("timezone.pl --get", "-l");
		if (i != 0) {
			return EspUtil.getScriptMsg(
				request,
				"timezone.pl --get",
				i);
		}
		StringTokenizer sTok = new StringTokenizer(esp.getStdout(), "\n");
		String tok = null;
		String zone;
		while (sTok.hasMoreTokens()) {
			zone = sTok.nextToken().trim();
			if (zone.compareTo(sysZone) != 0) {
				zoneList +=
					start
						+ zone
						+ middle
						+ translateZone(request, zone)
						+ end
						+ "\n";
			}
		}
		html = EspUtil.replace(html, "$tz", zoneList);
		//Go get the option lists and other values.
		esp = new EspScript();
		if (esp.execute("date +%Y,%m,%w,%d,%H,%M,%S", "", 1) != 0) {
			return EspUtil.getString(request, "e4");
		}
		sTok = new StringTokenizer(esp.getStdout(), ",");

		i = x = 0;

		while (sTok.hasMoreTokens()) {
			tok = sTok.nextToken().trim();

			if (codes[i].compareTo("$month") == 0) {
				x = new Integer(tok).intValue();
				String options = "";
				for (int j = 0; j != 12; j++) {
					tok =
						EspUtil.getString(request, "m" + x);
					options += start + x + middle + tok + end + "\n";
					x = (x == 12) ? 1 : x + 1;
				}
				html = EspUtil.replace(html, codes[i], options);

			} else if (codes[i].compareTo("$hour") == 0) {
				x = new Integer(tok).intValue();
				String options = "";
				for (int j = 0; j != 24; j++) {
					options += start + x + middle + x + end + "\n";

					x = (x == 23) ? 0 : x + 1;
				}
				html = EspUtil.replace(html, codes[i], options);

			} else {
				html = EspUtil.replace(html, codes[i], tok);
			}
			i++;
		}
		//Stuff the message
		html = EspUtil.replace(html, "$status_message", EspHtml.getMessage(request));

		EspHtml.resetMessage(request);

		return html;
	}

	//__________________________________________________________________
	/**
	 * This module processes all form data entered by
	 * user from the associated eSPPage.<p>
	 * The required parameters are:
	 * 	<UL>
	 * 	<LI>Month
	 * 	<LI>Date
	 * 	<LI>Year
	 * 	<LI>Hour
	 * 	<LI>Minute
	 * 	<LI>Second
	 * 	<LI>Time Zone
	 * 	</UL>
	 * In every case a redirect to this eSPPage is returned. If a value
	 * is invalid, an error message is set for the page to show.
	 *
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return String of an eSPPage redirect URL
	 */
	public String process(
		HttpServletRequest request,
		HttpServletResponse response) {

		Integer aMonth = -1,
			aDay = -1,
			aHour,
			aMinute,
			aYear,
			aSecond;

		Trace trace = new Trace("config_time.process");
		String[] params = {
				"date",
				"hour",
				"minute",
				"second" };
		String expression = "--date='";
		String sd;

		int x;

		// month
		x = -1;
		sd = EspUtil.getParameter(request, "month");
		try {
			aMonth = new Integer(x = Integer.parseInt(sd));
		} catch (NumberFormatException nfe) {
			trace.write(
				"bad month value = "
					+ sd
					+ "\n"
					+ EspUtil.getStackTrace(nfe));
			EspHtml.setMessage(request, "e009");
			return config_time;
		}
		sd = Integer.toString(x);
		sd = x < 10 ? "0" + x : sd;
		expression += sd;

		// Date = day of month
		x = -1;
		try {
			aDay = x =
				new Integer((EspUtil.getParameter(request, "date")).trim()).intValue();
			sd = "";
			if (x < 10 && x > 0) {
				sd = "0" + x;
			} else {
				if (x > 31 || x < 10) {
					throw new Exception();
				}
				sd += x;
			}
		} catch (Exception e) {
			EspHtml.setMessage(request, "e009");
			return config_time;
		}
		expression += sd;
		
		// Hours
		try {
			aHour =
				new Integer(
					(EspUtil.getParameter(request, "hour")).trim());
			sd = "";
			if (aHour.intValue() < 10 && aHour.intValue() >= 0) {
				sd = "0" + aHour.intValue();
			} else if (aHour.intValue() >= 24 || aHour.intValue() < 10) {
				throw new Exception();
			} else {
				sd += aHour.intValue();
			}
		} catch (Exception e) {
			EspHtml.setMessage(request, "e010");
			return config_time;
		}
		expression += sd;

		// Minute
		try {
			aMinute =
				new Integer(
					(EspUtil.getParameter(request, "minute")).trim());
			sd = "";
			if (aMinute.intValue() < 10 && aMinute.intValue() >= 0) {
				sd = "0" + aMinute.intValue();
			} else if (aMinute.intValue() >= 60 || aMinute.intValue() < 10) {
				throw new Exception();
			} else {
				sd += aMinute.intValue();
			}
		} catch (Exception e) {
			EspHtml.setMessage(request, "e011");
			return config_time;
		}
		expression += sd;

		// Year
		try {
			aYear =
				new Integer((EspUtil.getParameter(request, "year")).trim());

			if (aYear < 1999) {
				throw new Exception();
			}

		} catch (Exception e) {
			EspHtml.setMessage(request, "e008");
			return config_time;
		}
		expression += aYear;

		// Second
		try {
			aSecond =
				new Integer(
					(EspUtil.getParameter(request, "second")).trim());
			sd = "";
			if (aSecond.intValue() < 10 && aSecond.intValue() >= 0) {
				sd = "0" + aSecond.intValue();
			} else if (aSecond.intValue() >= 60 || aSecond.intValue() < 10) {
				throw new Exception();
			} else {
				sd += aSecond.intValue();
			}
		} catch (Exception e) {
			EspHtml.setMessage(request, "e012");
			return config_time;
		}
		expression += "." + sd;

		// Validate the dates
		//

		if (aMonth == 4
			|| aMonth == 6
			|| aMonth == 9
			|| aMonth == 11) {
			if (aDay > 30) {
				EspHtml.setMessage(
					request,
					EspHtml.ICON_ERROR,
					EspUtil.replace(
						EspUtil.replace(
							EspUtil.getString(request, "e013"),
							"$month",
							EspUtil.getString(request, "m" + aMonth)),
						"$date",
						String.valueOf(aDay)));
				return config_time;
			}

		} else if (aMonth == 2) {
			// February
			boolean isLeapYear = false;
			if ((x = aYear % 4) == 0) {
				isLeapYear = true;
				if (aYear % 100 == 0) {
					isLeapYear = false;
				}
				if (aYear % 400 == 0) {
					isLeapYear = true;
				}
			}

			if (isLeapYear == true && aDay > 29) {
				EspHtml.setMessage(
					request,
					EspHtml.ICON_ERROR,
					EspUtil.replace(EspUtil.getString(request, "e014"), "$year", String.valueOf(aYear)));
				return config_time;
			} else if (isLeapYear == false && aDay > 28) {
				EspHtml.setMessage(
					request,
					EspHtml.ICON_ERROR,
					EspUtil.replace(EspUtil.getString(request, "e015"), "$year", String.valueOf(aYear)));
				return config_time;
			}
		}

		// Time zone; single quotes are escaped so the value stays inside the shell quoting
		expression += "' --zone='";
		sd = (EspUtil.getParameter(request, "zone")).trim().replace("'", "'\\''");
		expression += sd + "'";


		// Admin Parm
		String admin = "";
		String userId = EspSession.getString(request, "UserID");
		if (userId != null) {
			admin =
				" --admin="
					+ userId;
		}

		x = 0;
		
		new DoItLater(
			this,
			"timezone.pl --set "
				+ expression
				+ admin,
			3,
			userId);
		response.setHeader(
			"refresh",
			"10; URL="
				+ this_url);
		EspHtml.setMessage(request, "Please_Wait_For_Refresh");
		return config_time;
	}

	private static String translateZone(HttpServletRequest request, String zone) {
		String ret;
		ret = EspUtil.getString(request, "TZ_" + zone);
		if (ret == null || ret.equals("")) {
			ret = zone;
		}
		return ret;
	}
	//==================================================================
	/**
	 * DoItLater is the inner class used to execute scripts
	 * supplying arguments to the DoItLater constructor.
	 * When called on construction, the thread immediately starts. This
	 * class has one method, run(). This method first sleeps the number
	 * of seconds commanded at construction time.
	 *
	 */
	static class DoItLater extends Thread {

		private String command;
		private int delaySecs;
		private Log log;
		private String admin;
		private final config_time owner;
		
		//---------------------------------
		/**
		* Constructor DoItLater
		*
		* @param command String to execute.
		* @param sec Number of seconds to delay the execution.
		*
		*/
		DoItLater(
			config_time owner,
			String command,
			int sec,
			String admin) {
			this.owner=owner;
			this.admin=admin;
			this.command = command;
			this.delaySecs = sec;
			start();
	}

		//---------------------------------
		/**
		 * run() delays and executes the command supplied.
		 *
		*/
		public void run() {
			log = new Log(Log.FAC_SYSCFG, admin);
			log.trace(
				"starting DoItLater("
					+ command
					+ ", "
					+ delaySecs
					+ ", "
					+ admin
					+ ")");
			
			try {
				sleep(delaySecs * 1000);
			} catch (InterruptedException ex) {
			}
			EspScript esp = new EspScript();
			int rc = esp.execute(command);
			if (rc != 0) {
				log.error(esp.getStderr());
			}
			log.trace(
				"DoItLater is done, rc = "
					+ rc);
			
		}
	}
}
