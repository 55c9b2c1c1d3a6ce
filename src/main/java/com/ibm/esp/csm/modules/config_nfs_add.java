package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Adds an NFS mount to the list of current mounts.
 *
 * <BR><BR>
 * Parameter:<BR>
 * No parameters
 *
 */
public class config_nfs_add implements EspModuleInterface, MessageCodes
{
    public static final String IBMCopyright = "Licensed Materials - Property of Example Corp\n\n5724-A36\n\n(C) Copyright Example Corp 2000. All Rights Reserved.\n\nUS Government Users Restricted Rights- Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n";

    /**
     * <b>Purpose:</b>To display NFS mount addition template.<br>
     *
     * The template has placeholders where the user can specify
     * the hostname where the NFS export is located, the export
     * path, and any options (mount options) that the user wants
     * to specify.
     *
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return Html
     */
    public String generate(HttpServletRequest request, HttpServletResponse response)
    {
        Trace trace = new Trace("config_nfs_add.generate");
	trace.write("enter");
        String html = "";

	html = EspUtil.getHtml(request, "config_nfs_add");
	html = EspUtil.replace(html,"$host",Message.escapeHtml(EspSession.getString(request,"config_nfs_add_host")));
	html = EspUtil.replace(html,"$export",Message.escapeHtml(EspSession.getString(request,"config_nfs_add_export")));
	html = EspUtil.replace(html,"$options",Message.escapeHtml(EspSession.getString(request,"config_nfs_add_options")));

	EspSession.setString(request,"config_nfs_add_host","");
	EspSession.setString(request,"config_nfs_add_export","");
	EspSession.setString(request,"config_nfs_add_options","");
	html = EspUtil.replace(html,"$status_message",Message.toHtml(request));
	Message.clear(request);

        trace.write("exit");
        return html;
    } // generate

    /**
     * <b>Purpose:</b>To add an NFS mount to the current list
     * of NFS mounts.
     *
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return Redirects to the NFS list, or back to the add form on error.
     */
    public String process(HttpServletRequest request,
                          HttpServletResponse response)
    {
        Trace trace = new Trace("config_nfs_add.process");
	trace.write("enter");
        String redirect,
	       adminId = EspUtil.getAdminId(request), adminFlag, host, export, options;
        EspScript script;
        int returncode = 0;

	adminFlag = adminId.equals("") ? "" : " --admin=" + adminId;

	host    = EspUtil.getParameter(request, "host").trim();
	export  = EspUtil.getParameter(request, "export").trim();
	options = EspUtil.getParameter(request, "options").trim();

	if (host.equals("")) {
	    Message.add(request, Message.ERROR, "Hostname_Required");
	    returncode = 4;
	} else if (export.equals("")) {
	    Message.add(request, Message.ERROR, "NFS_Export_Required");
	    returncode = 4;
	}

	if (returncode == 0) {
	    script = new EspScript();
	    returncode = script.execute(new String[] {"nfs.pl", "--add", "--mount", "--hostname", host, "--export", export, "--options", options});
	    if (returncode == 0) {
                Message.add(request, Message.SUCCESS, "success");
	    } else {
                Message.addAllText(request, Message.ERROR, script.getStderr());
	    }
	}
	if (returncode == 0 || returncode == 2) {
	    redirect = "redirect:/servlet/eSPConfig?Key=form&form=config_nfs_list";
	} else {
	    redirect = "redirect:/servlet/eSPConfig?Key=form&form=config_nfs_add";
	    EspSession.setString(request,"config_nfs_add_host",host);
	    EspSession.setString(request,"config_nfs_add_export",export);
	    EspSession.setString(request,"config_nfs_add_options",options);
	}

        trace.write("exit");
        return redirect;
    } // process
} // config_nfs_add
