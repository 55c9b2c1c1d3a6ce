package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//------------------------------------------------------------------
/**
 * This module is the generic form handler.
 * The 'form' parameter names the eSPPage containing the form. Pass the name
 * of any other eSPPage you want called as 'buttons' parameter. You may pass
 * any number of other parameters; they are appended with '&' to the
 * url of the form.<p>
 *
 * $form and $buttons in the template are replaced by the complete
 * url's to reach the forms/buttons you defined.
 *
 * <table border="1" width="100%">
 * 	<tr valign="top">
 * 	<td width="30%">Page  </td>
 * 	<td> eSPPage Generic Script Form Processor </td>
 * 	</tr><tr valign="top">
 * 	<td>URL   </td>
 * 	<td>eSPConfig?Key=form
 * </table>
 * <BR>
 *
 * <br><font size="+1">URL Parms</font>
 * 	<table border="1" width="100%">
 * 	<tr valign="top">
 * 	<td>Direction
 * 	</td><td>parameter
 * 	</td><td>value
 * 	</td></tr><tr valign="top">
 * 	<td>IN
 * 	</td><td>form
 * 	</td><td> name of generic eSPPage containing the form
 * 	</td></tr>
 * 	<tr valign="top">
 * 	<td>IN
 * 	</td><td>buttons
 * 	</td><td> name of generic eSPPage for the buttons
 * 	</td></tr>
 * 	<tr valign="top">
 * 	<td>IN
 * 	</td><td> other user defined
 * 	</td><td> name/value pairs of parameters appended to the form url
 * 	</td></tr>
 * </table>
 *
 */


public class form
	implements EspModuleInterface {
	
	public static final String IBMCopyright = "Licensed Materials - Property of IBM\n\n5724-A36\n\n(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\nUS Government Users Restricted Rights- Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n";

	public String generate(
		HttpServletRequest request,
		HttpServletResponse response) {
		String html;
		String formName = "eSPConfig?Key=blank";
		String buttonsName = "eSPConfig?Key=blank";
		String option;
		String option_value;
		String parms = "";
		Enumeration names = request.getParameterNames();

		html = EspUtil.getHtml(request, "form");

		while (names.hasMoreElements()) {
			option = (String) names.nextElement();
			option_value = request.getParameter(option);
			if (option.equals("buttons")) {
				buttonsName = "eSPConfig?Key=" + Message.escapeHtml(option_value);
			} else if (option.equals("form")) {
				formName = "eSPConfig?Key=" + Message.escapeHtml(option_value);
			} else if (!option.equals("Key")) {
				parms += "&" + Message.escapeHtml(option) + "=" + Message.escapeHtml(option_value);
			}
		}

		html = EspUtil.replace(html, "$form", formName + parms);
		html = EspUtil.replace(html, "$buttons", buttonsName);
		return html;
	}

	public String process(
		HttpServletRequest request,
		HttpServletResponse response) {
		return "";
	}

}
