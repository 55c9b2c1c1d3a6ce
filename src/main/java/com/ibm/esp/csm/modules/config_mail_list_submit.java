package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Trace;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Displays the list of Mail Lists. The list can be seen in one of two
 * modes, Display-only or Edit. Use the edit parameter of the request to
 * determine the mode.
 * <BR><BR>
 * Parameter:<BR>
 * <UL>
 * <LI>edit - yes = Edit, anything else = Display
 * </UL>
 *
 *  config_mail_list_submit module builds the page from a header, a list
 *  or edit section, and a footer.
 */
public class config_mail_list_submit implements EspModuleInterface
{
    public static final String IBMCopyright = "Licensed Materials - Property of Example Corp\n\n5724-A36\n\n(C) Copyright Example Corp 2000. All Rights Reserved.\n\nUS Government Users Restricted Rights- Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n";

    /**
     * 
     * <b>Purpose:</b>This method generates mail lists information for display
     *                or edit purpose.<br>
     * Request Attributes: None
     * <BR>
     * <B>Supported Request Parameters:</B><BR>
     * <UL>
     * <LI>edit</LI>
     * </UL>
     * <BR>
     * <B>Session Interfaces -</B>
     * <UL>
     * <LI>Success Messages: <I>(none)</I></LI>
     * <LI>Failure Messages: <I>(none)</I></LI>
     * <LI>Status Message: <I>(none)</I></LI>
     * </UL>
     *
     *@param request  HttpServletRequest
     *@param response HttpServletResponse
     *@return Html containing the mail list page in the requested mode.
     */
    public String generate(HttpServletRequest request, HttpServletResponse response)
    {
		Trace trace = new Trace("config_mail_list_submit.generate");
		trace.write("enter");

		String html = "",edit="";

		edit=request.getParameter("edit");
		trace.write("Edit Paramater: " + edit);

		html+=EspUtil.getHtml(request,"config_mail_list_submit","top");
		if(edit!=null && edit.equals("yes")){
			html+=EspUtil.getHtml(request,"config_mail_list_submit","edit");
			html=EspUtil.replace(html,"$edit","&edit=yes");
		}else{
			html+=EspUtil.getHtml(request,"config_mail_list_submit","list");
			html=EspUtil.replace(html,"$edit","&edit=no");
		}
		html+=EspUtil.getHtml(request,"config_mail_list_submit","bottom");

		trace.write("exit");
        return html;
    }

    /**
     * <b>Purpose:</b>No processing is done for this screen.
     *
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return An empty string.
     */
    public String process(HttpServletRequest request, HttpServletResponse response)
    {
        return "";
    }
}
