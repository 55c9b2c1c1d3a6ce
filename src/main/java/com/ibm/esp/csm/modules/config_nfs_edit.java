package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Modifies existing NFS mounts
 *
 * <BR><BR>
 * Parameter:<BR>
 * No parameters
 *
 */
public class config_nfs_edit implements EspModuleInterface, MessageCodes
{
    public static final String IBMCopyright = "Licensed Materials - Property of Example Corp\n\n5724-A36\n\n(C) Copyright Example Corp 2000. All Rights Reserved.\n\nUS Government Users Restricted Rights- Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n";

    /**
     * <b>Purpose:</b>To insert the fields of the selected NFS mount into
     * the template for display on user's web browser.
     *
     * <OL>
     * <LI>Reads in the html file.</LI>
     * <LI>Lists the mount point stored in the session with nfs.pl.</LI>
     * <LI>Replaces placeholders with actual values.
     *     <OL>
     *     <LI>$mountp replaced with the mount point.</LI>
     *     <LI>$host replaced with the NFS host.</LI>
     *     <LI>$export replaced with the export path.</LI>
     *     <LI>$options replaced with the mount options.</LI>
     *     <LI>$nfs_status replaced with the mount status.</LI>
     *     </OL>
     * </OL>
     *
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return Html
     */
    public String generate(HttpServletRequest request, HttpServletResponse response)
    {
        Trace trace = new Trace("config_nfs_edit.generate");
	trace.write("enter");
        String html = "", nfs_status, mountp;

	html = EspUtil.getHtml(request, "config_nfs_edit");
	mountp = EspSession.getString(request, "config_nfs_edit_mountp");
	EspScript script = new EspScript();
	int retval = script.execute(new String[] {"nfs.pl", "--list", mountp});

	if (retval == 0) {
	    StringTokenizer st = new StringTokenizer(script.getStdout(), " ");
	    String host, export, mountp2, options, nfs_status2;
	    String temp = st.nextToken();
	    host = temp.substring(0,temp.indexOf(":"));
	    export = temp.substring(temp.indexOf(":")+1);
	    mountp2 = st.nextToken();
	    options = st.nextToken();
	    nfs_status2 = st.nextToken().trim();
	    html = EspUtil.replace(html,"$mountp",Message.escapeHtml(mountp2));
	    html = EspUtil.replace(html,"$host",Message.escapeHtml(host));
	    html = EspUtil.replace(html,"$export",Message.escapeHtml(export));
	    html = EspUtil.replace(html,"$options",Message.escapeHtml(options));
	    if (nfs_status2.equals("active")) {
	        nfs_status = EspUtil.getString(request,"Active");
	    } else if (nfs_status2.equals("inactive")) {
	        nfs_status = EspUtil.getString(request,"Inactive");
	    } else {
	        nfs_status = "?";
	        trace.write("nfs unrecognized status: `"+nfs_status2+"'");
	    }
	    html = EspUtil.replace(html,"$nfs_status",nfs_status);
	} else {
	    Message.addAllText(request, Message.ERROR, script.getStderr());
	}

	html = EspUtil.replace(html,"$status_message",Message.toHtml(request));
	Message.clear(request);

        trace.write("exit");
        return html;
    } // generate

    /**
     * <b>Purpose:</b>To modify the indicated NFS mount.
     *
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return Redirects to the NFS list.
     */
    public String process(HttpServletRequest request,
                          HttpServletResponse response)
    {
        Trace trace = new Trace("config_nfs_edit.process");
	trace.write("enter");
        String redirect = "redirect:/servlet/eSPConfig?Key=form&form=config_nfs_list",
	       adminId = EspUtil.getAdminId(request), adminFlag, mountp, host, export, options;
        int returncode = 0;

	adminFlag = adminId.equals("") ? "" : " --admin=" + adminId;

	mountp  = EspUtil.getParameter(request,"mountp");
	host    = EspUtil.getParameter(request,"host").trim();
	export  = EspUtil.getParameter(request,"export").trim();
	options = EspUtil.getParameter(request,"options").trim();

	if (host.equals("")) {
	    Message.add(request, Message.ERROR, "Hostname_Required");
	    returncode = 4;
	} else if (export.equals("")) {
	    Message.add(request, Message.ERROR, "NFS_Export_Required");
	    returncode = 4;
	}
	if (options.equals("")) options = "defaults";

	if (returncode == 0) {
	    EspScript script = new EspScript();
	    int retval = script.execute(new String[] {"nfs.pl", "--list", mountp});

	    if (retval == 0) {
	        StringTokenizer st = new StringTokenizer(script.getStdout(), " ");
	        String host2, export2, mountp2, options2, nfs_status2, temp;
	        temp = st.nextToken();
	        host2 = temp.substring(0,temp.indexOf(":"));
	        export2 = temp.substring(temp.indexOf(":")+1);
	        mountp2 = st.nextToken();
	        options2 = st.nextToken();
	        nfs_status2 = st.nextToken().trim();

		Vector args = new Vector(Arrays.asList(new String[] {"nfs.pl", "--edit", mountp2, "--hostname", host, "--export", export, "--options", options}));
		if (nfs_status2.equals("active")) args.addAll(3, Arrays.asList(new String[] {"--unmount", "--mount"}));
		if (!adminFlag.equals("")) args.addElement(adminFlag.trim());
		returncode = script.execute(args);
	        if (returncode == 0) {
                    Message.add(request, Message.SUCCESS, "success");
	        } else {
                    Message.addAllText(request, Message.ERROR, script.getStderr());
	        }
	    } else {
                Message.addAllText(request, Message.ERROR, script.getStderr());
	    }
	}

        trace.write("exit");
        return redirect;
    } // process
} // config_nfs_edit
