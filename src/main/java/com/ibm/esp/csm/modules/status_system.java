package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class status_system implements EspModuleInterface{

    /**
     * transfrom the returned data to html and form out table
     * @return  formated html code
     **/
    public String generate (HttpServletRequest req, HttpServletResponse resp) {
	
		String grabber = "grabber.pl";
		EspScript es = new EspScript();
		String fnbutton = req.getParameter("filename");
		String retval = EspUtil.getHtml(req ,"status_system", "top");
	
		//call grabber.pl to get the current system status
		int rc = 0;
		if(fnbutton != null) {
		    if(fnbutton.equals("now")) {
			rc = es.execute(grabber);
		    }
		}
		if (fnbutton == null) {
			retval = EspUtil.replace( retval, "$help","status_historylist_help");
			retval = EspUtil.replace( retval, "$fnbutton","");
			rc = es.execute("directory.pl", "-t System -s status_system -c 4");
		} else {
		    //format the selected file; quoted so the shell takes it as one argument
		    if (isFileName(fnbutton)) {
			rc = es.execute("formatSystem.pl", "-f '" + fnbutton.replace("'", "'\\''") + "'");
		    } else {
			rc = 1;
		    }
		    if(rc == 0) {
			//if not error, data is in es.stdout
			retval += EspUtil.getHtml(req, "status_system", "status_out");
			retval = EspUtil.replace( retval, "$fnbutton",Message.escapeHtml(fnbutton));
		    }
		    if (fnbutton.equals("now")) {
			retval = EspUtil.replace( retval, "$help","status_systemusage_help");
		    } else {
			retval = EspUtil.replace( retval, "$help","status_systemusage_history_help");
		    }
		}
	
		EspSession.setString(req, "status_msg", "");
	
		//if no errors build the output block
		if(rc == 0) {
	
		 //parse out \n
		StringTokenizer stdout = new StringTokenizer(es.getStdout(), "\n");
		int msgindex = 0;
		while(stdout.hasMoreTokens()) {
		    //get each token line by line
		    String ss = stdout.nextToken();
	
		    msgindex++;
	
		    //parse out <space>
		    if(fnbutton != null) {
			if (msgindex == 1) {
			    retval = EspUtil.replace( retval, "$timestamp",ss);
			} else {
	
			    StringTokenizer sl = new StringTokenizer(ss, " ");
			    int s = 0;
			    String token = "xxx";
			    while (sl.hasMoreTokens()) {
				String ss2 = sl.nextToken();
				if (s == 0) {		   // keyword.
				    token = ss2;
				    if (token.equals("intr"))  //skip the intr line
						break;	
	
				    
				    } else {			   // key = val
					retval = EspUtil.replace(retval,
							  "$"+token+"["+(s-1) + "]", ss2);
	
				    }
				    s++;
				}
			    }
			} else {
			    
			    retval += EspUtil.getHtml(req, "status_system", "history");
	
			    ss = ss.trim();
			    retval = EspUtil.replace(retval, "$name", ss);
			    retval = EspUtil.replace(retval, "$filename", ss.replace(' ', '.'));
	
			}
		    }
			
	
			retval +=  EspUtil.getHtml(req, "status_system", "bottom");
	
		    } else {
	
			//remove the field on failure
			retval = EspUtil.replace( retval, "$status_out","");
			retval = EspUtil.replace( retval, "$timestamp","");
			EspSession.setString(req, "status_msg",
					     (fnbutton == null || isFileName(fnbutton)) ? es.getStderr() : "");
	
		    }
	
		    retval = EspUtil.replace( retval, "$status_msg", 
					      Message.escapeHtml(EspSession.getString(req, "status_msg")));
			
		    EspSession.setString(req, "status_msg", "");
	
		   return retval;
	   }
	
	
	public String process(HttpServletRequest req, HttpServletResponse resp) {
			   return "";
	
	   }

	/**
	 * a status file is named by a single path element
	 **/
	private static boolean isFileName(String name) {
		return name.indexOf('/') == -1 && name.indexOf('\\') == -1
			&& !name.equals(".") && !name.equals("..");
	}
	   
}
