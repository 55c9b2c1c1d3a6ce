package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Enables, disables and configures PHP for the HTTP server.
 */

public class config_php extends Html implements EspModuleInterface, MessageCodes {

    public static final String IBMCopyright = "Licensed Materials - Property of Example Corp\n\n5724-A36\n\n(C) Copyright Example Corp 2000. All Rights Reserved.\n\nUS Government Users Restricted Rights- Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n";
    public static final String phpConfigFile = "/opt/IBMHTTPServer/conf/php.ini" ;


    /**
     * <b>Purpose:</b> Does the actual screen generation
     *
     * Request Attributes: None
     * Request Parameters:
     * <UL>
     * <LI>action - enable shows the enable page, configure shows the
     *              php.ini editor</LI>
     * </UL>
     *
     * Session Variables: 
     * <OL>
     * <LI>Error   - If error occurs, display error</LI>
     * </OL>
     *
     *@param request  HttpServletRequest
     *@param response HttpServletResponse
     *
     *@return String
     */
    public String generate(HttpServletRequest request, 
			   HttpServletResponse response)
    {
        Trace trace = new Trace("config_php:generate");

        trace.write("enter");
        String section = "";

        Log log = new Log(Log.FAC_NETCFG, EspUtil.getAdminId(request));

	String action = EspUtil.getParameter(request,"action");
	if(action.equals("enable")){
		loadHTML(request,"config_php_enable.html");
		section = getSection(null);
	}else if(action.equals("configure")){
		loadHTML(request,"config_php_configure.html");
		section = getSection(null);
		
		String phpini = EspUtil.getFile(phpConfigFile);
		section = EspUtil.replace(section, "$php_ini", phpini);
		if(phpini.equals("")){
			Message.addText(request,Message.ERROR, log.error("Could_Not_Open_File",phpConfigFile));
		}
		
	}else{
		section = "";
	}

        section = EspUtil.convert(request, section);	
        section = EspUtil.replace(section,"$status_message",
				  Message.toHtml(request));
	Message.clear(request);
        trace.write("exit");
        return section;
    }

    /**
     * <b>Purpose:</b> Does any required processing.
     *
     * Request Attributes: None
     * Request Parameters:
     * <UL>
     * <LI>stype   - configure, enable or disable</LI>
     * <LI>php.ini - new content of the php.ini file for configure</LI>
     * </UL>
     *
     * Session Variables: 
     * <OL>
     * <LI>Error   - If error occurs, display error</LI>
     * <LI>Success - Print success message, when successful</LI>
     * </OL>
     *
     *@param request  HttpServletRequest
     *@param response HttpServletResponse
     *
     *@return String
     */
    public String process(HttpServletRequest request, HttpServletResponse response) {

        Trace trace = new Trace("config_php:process");
        trace.write("enter");

	Log log = new Log(Log.FAC_NETCFG,EspUtil.getAdminId(request));
	String stype = EspUtil.getParameter(request, "stype");
	if(stype.equals("configure")){
		String phpini = EspUtil.getParameter(request,"php.ini");
		if(phpini != null && !phpini.equals("") && !EspUtil.putFile(phpConfigFile,phpini)){
                        Message.addText(request, Message.ERROR, log.error("php_save_error"));
                }else{
			restartServer();
                        log.audit("audit_php_configured", phpConfigFile);
                        Message.add(request, Message.SUCCESS, "success");
                }
		trace.write("exit");
		return("redirect:/servlet/eSPConfig?Key=config_php&action=configure");
	}else if(stype.equals("enable") || stype.equals("disable")){
		EspScript script = new EspScript();
		int rc = 0;
		rc = script.execute(new String[] {"configurePHP.pl", "--"+stype });
		if (rc != 0){
                        Message.addText(request,Message.ERROR, log.error("php_enable_error"));
                        Message.addAllText(request, Message.ERROR, script.getStderr());
                } else {
			if(stype.equals("enable")){
                        	log.audit("audit_php_enabled");
			}else{
                        	log.audit("audit_php_disabled");
			}
                        Message.add(request, Message.SUCCESS, "success");
		}
		trace.write("exit");
		return("redirect:/servlet/eSPConfig?Key=config_php&action=enable");
	}else{
		trace.write("exit");
		return("redirect:/servlet/eSPConfig?Key=config_php&action=enable");
	}
    }
    private static void restartServer(){
        EspScript script = new EspScript();
        int rc = 0;
        rc = script.execute(new String[] {"/etc/rc.d/init.d/ibmhttpd", "graceful" });
    }
}
