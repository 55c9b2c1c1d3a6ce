package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.MessageCodes;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//------------------------------------------------------------------
/**
 * <table border="1" width="100%">
 * 	<tr>
 * 	<td>Title</td>
 * 	<td>Generic Help Processor</td>
 * 	</tr>
 * 	<tr valign="top">
 * 	<td width="30%">Page</td>
 * 	<td>Generic Help processor.<br>
 * If the requested HTML eSPPage is not found, the eSPPage
 * 'helps/no_help_available' is returned.</td>
 *  </tr>
 *  <tr valign="top">
 *  <td>URL   </td>
 *  <td>eSPConfig?Key=help&help=<i>the_file_name</i></td>
 *  </tr>
 * </table>
 * <BR>
 *
 * <br><font size="+1">URL Parms</font>
 * <table border="1" width="100%">
 *  <tr>
 *   <td>Direction  </td>
 *   <td>parameter  </td>
 *   <td>meaning    </td>
 *  </tr>
 *  <tr valign="top">
 *   <td>IN<br>
 *   </td><td>help
 *   </td><td> Name of HTML eSPPage containing the Help Text.
 *        This value is appended to the
 *        HTTP path 'helps/'.
 *   </td></tr>
 *   <tr valign="top">
 *   <td>OUT<br>
 *   </td><td>Presented Help
 *   </td><td>The HTML of the help page.
 *   </td></tr>
 *  </table>
 * <br>
 */
public class help implements EspModuleInterface, MessageCodes {

	public static final String IBMCopyright = "Licensed Materials - Property of IBM\n\n5724-A36\n\n(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\nUS Government Users Restricted Rights- Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n";

	//------------------------------------------------------------------
	/**
	 * Provide the requested eSPPage's HTML to present to the user.
	 * @param request a HttpServletRequest
	 * @param response a HttpServletResponse
	 * @return the HTML for the help page
	 */
	public String generate(
		HttpServletRequest request,
		HttpServletResponse response) {
		
		String html;
		String path_and_helppage;
		String help_page ;

		if ( (help_page = request.getParameter("help") ) == null ) {
			help_page = "no_help_available";
		}

		path_and_helppage = "helps/" + help_page;

		if ( isWithinHelps(help_page) ) {
			html = EspUtil.getHtml(request, path_and_helppage
);
		} else {
			html = "";
		}
		
		
		if ( html.equals("") ) {
			html = 
				EspUtil.replace(
					EspUtil.getHtml(request,"helps/no_help_available"),"$helppage", escapeHtml(path_and_helppage));
		}
		
		if ( html.equals("") ) {
			String internal_html_error =  EspUtil.getString(request, "internal_html_error");
			if ( ! internal_html_error.equals("") ) {
				html = 	"<html><body bgcolor=\"#ffffff\">"+internal_html_error+" "+ escapeHtml(path_and_helppage) +"</body></html>";
			}
		}
		
		if ( html.equals("") ) {
			html = "<html><body bgcolor=\"#ffffff\">Internal error getting page "+escapeHtml(path_and_helppage) +"</body></html>";
		}
		
		return html;
	}

	private static boolean isWithinHelps(String page) {
		if (page.startsWith("/") || page.startsWith("\\")
			|| page.indexOf(':') >= 0 || page.indexOf('\0') >= 0) {
			return false;
		}
		String[] parts = page.split("[/\\\\]");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].equals("..")) {
				return false;
			}
		}
		return true;
	}

	private static String escapeHtml(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	//__________________________________________________________________
	/**
	 * This module does not process forms.
	 *
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return The empty string
	 */
	public String process(
		HttpServletRequest request,
		HttpServletResponse response) {
		return "";
	}

}
