/*
 * Renders the NFS mount table from nfs.pl output and handles the actions chosen on it. generate
 * runs "nfs.pl --list", splits its stdout into lines and each line into four fields, and fills one
 * copy of the row template per mount between the top and bottom sections. process reads stype and
 * mountp. For add and edit it only redirects, and edit first stores the mount point in the session
 * for config_nfs_edit. For activate, deactivate and delete it runs nfs.pl. Messages queued by
 * process are shown and then cleared by the next generate after the redirect.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Lists the current NFS mounts on the system.
 *
 * <BR><BR>
 * Parameter:<BR>
 * No parameters
 *
 */
public class config_nfs_list implements EspModuleInterface, MessageCodes
{
    public static final String IBMCopyright = "Licensed Materials - Property of Example Corp\n\n5724-A36\n\n(C) Copyright Example Corp 2000. All Rights Reserved.\n\nUS Government Users Restricted Rights- Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n";

    /**
     * <b>Purpose:</b>To view the NFS mounts on this system.
     *
     * It generates one row per NFS mount.
     * <OL>
     * <LI>Reads in the top and row sections of the html file.</LI>
     * <LI>Lists the mounts with nfs.pl.</LI>
     * <LI>Replaces $export, $mountp, $options and $nfs_status of each row
     *     with actual values.</LI>
     * </OL>
     *
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return Html
     */
    public String generate(HttpServletRequest request, HttpServletResponse response)
    {
        Trace trace = new Trace("config_nfs_list.generate");
	trace.write("enter");
        String html = "", row, nfs_status;

	html = EspUtil.getHtml(request, "config_nfs_list", "top");
	row  = EspUtil.getHtml(request, "config_nfs_list", "row");
	EspScript script = new EspScript();
	// With no mount point given, nfs.pl lists every mount. A nonzero return yields a page with
	// only the top and bottom sections, with stderr as the error message.
	int retval = script.execute("nfs.pl --list");

	if (retval == 0) {
	    // Each stdout line is one mount. StringTokenizer skips empty tokens, so a trailing newline
	    // adds no row.
	    StringTokenizer st = new StringTokenizer(script.getStdout(), "\n");
	    while(st.hasMoreElements()) {
	        // Runs of spaces count as one separator. Each line must carry at least four fields,
	        // because nextToken is called four times. For example, "srv:/exp /mnt/a rw active"
	        // gives export "srv:/exp", mountp "/mnt/a", options "rw" and status "active". The host
	        // is kept inside export here, not split off.
	        StringTokenizer st2 = new StringTokenizer(st.nextToken(), " ");
	        String export, mountp, options, nfs_status2;
	        export = st2.nextToken();
	        mountp = st2.nextToken();
	        options = st2.nextToken();
	        nfs_status2 = st2.nextToken().trim();
	        // Each iteration starts from the unfilled row template, so the values of one mount
	        // never carry into the next row.
	        String tempRow = new String(row);
	        tempRow = EspUtil.replace(tempRow,"$export",export);
	        tempRow = EspUtil.replace(tempRow,"$mountp",mountp);
	        tempRow = EspUtil.replace(tempRow,"$options",options);
	        // Only "active" and "inactive" map to localized labels. Any other status is shown as
	        // "?" and written to the trace.
	        if (nfs_status2.equals("active")) {
	            nfs_status = EspUtil.getString(request,"Active");
	        } else if (nfs_status2.equals("inactive")) {
	            nfs_status = EspUtil.getString(request,"Inactive");
	        } else {
                    nfs_status = "?";
	            trace.write("nfs unrecognized status: `"+nfs_status2+"'");
	        }
		tempRow = EspUtil.replace(tempRow,"$nfs_status",nfs_status);
	        html += tempRow;
	    }
	} else {
	    Message.addAllText(request, Message.ERROR, script.getStderr());
	}

	html += EspUtil.getHtml(request, "config_nfs_list", "bottom");
	// This runs after the bottom section is appended, so a $status_message placeholder is filled
	// in whichever section holds it. Clearing afterwards means each message is shown once.
	html = EspUtil.replace(html, "$status_message", Message.toHtml(request));
	Message.clear(request);

        trace.write("exit");
        return html;
    } // generate

    /**
     * <b>Purpose:</b>To determine user action request, and perform the desired
     * operation.
     *
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return Redirects to the NFS list, add or edit form.
     */
    public String process(HttpServletRequest request,
                          HttpServletResponse response)
    {
        Trace trace = new Trace("config_nfs_list.process");
	trace.write("enter");
        String redirect = "",
	       adminId = EspUtil.getAdminId(request), adminFlag;
        EspScript script;
	Log log = new Log(Log.FAC_SYSCFG, adminId);
        int returncode = 0;

	// The flag starts with a space so it can be appended straight after the mount point. It is
	// empty when there is no admin id.
	adminFlag = adminId.equals("") ? "" : " --admin=" + adminId;

	String stype = EspUtil.getParameter(request,"stype");
	String mountp = EspUtil.getParameter(request,"mountp");

	// Add ignores mountp and just opens the add form.
	if (stype.equals("add")) {
	    redirect = "redirect:/servlet/eSPConfig?Key=form&form=config_nfs_add";
	    trace.write("exit");
	    return redirect;
	} else if (stype.equals("activate")) {
	    if (!mountp.equals("")) {
		script = new EspScript();
		// For mountp "/mnt/a" and admin "root", the option string is "--mount /mnt/a
		// --admin=root".
		returncode = script.execute("nfs.pl", "--mount " + mountp + adminFlag);
		if (returncode == 0) {
		    Message.add(request, Message.SUCCESS, "success");
		} else {
		    Message.addAllText(request, Message.ERROR, script.getStderr());
		}
	    } else {
		Message.addText(request, Message.ERROR, log.error("no_selection"));
	    }
	    redirect = "redirect:/servlet/eSPConfig?Key=form&form=config_nfs_list";
	    trace.write("exit");
            return redirect;
	} else if (stype.equals("deactivate")) {
	    if (!mountp.equals("")) {
		script = new EspScript();
		returncode = script.execute("nfs.pl", "--unmount " + mountp + adminFlag);
		if (returncode == 0) {
		    Message.add(request, Message.SUCCESS, "success");
		} else {
		    Message.addAllText(request, Message.ERROR, script.getStderr());
		}
	    } else {
		Message.addText(request, Message.ERROR, log.error("no_selection"));
	    }
	    redirect = "redirect:/servlet/eSPConfig?Key=form&form=config_nfs_list";
	    trace.write("exit");
            return redirect;
	} else if (stype.equals("edit")) {
	    if (!mountp.equals("")) {
		 // config_nfs_edit.generate reads this session key to know which mount to load.
		 EspSession.setString(request,"config_nfs_edit_mountp",mountp);
		 redirect = "redirect:/servlet/eSPConfig?Key=form&form=config_nfs_edit";
		 trace.write("exit");
	         return redirect;
	    } else {
		Message.addText(request, Message.ERROR, log.error("no_selection"));
	    }
	} else if (stype.equals("delete")) {
	    if (!mountp.equals("")) {
		script = new EspScript();
		returncode = script.execute("nfs.pl", "--delete " + mountp + adminFlag);
		if (returncode == 0) {
		    Message.add(request, Message.SUCCESS, "success");
		} else {
		    Message.addAllText(request, Message.ERROR, script.getStderr());
		}
	    } else {
		Message.addText(request, Message.ERROR, log.error("no_selection"));
	    }
	}

	// Reached by delete, by edit with no selection, and by any unrecognized stype. An unrecognized
	// stype redirects without adding any message.
	redirect = "redirect:/servlet/eSPConfig?Key=form&form=config_nfs_list";

        trace.write("exit");
        return redirect;
    } // process
} // config_nfs_list
