/*
 * Main administration servlet. Each GET or POST is checked against HTTP Basic credentials by an
 * external script, and then routed by its key to a class in com.ibm.esp.csm.modules that is loaded
 * by reflection. GET builds the module named by Key and writes its generate output, falling back
 * to a static template of the same name. POST calls the KEY module's process and reads the
 * returned string either as a redirect or as the name of a second module whose generate output
 * becomes the page. POST keeps modules in a static cache, and a boot action recorded through
 * EspUtil.setBoot is carried out after the POST response.
 */
package com.ibm.esp.csm;

import com.ibm.esp.csm.modules.ApplianceLogin;
import com.ibm.esp.csm.modules.EspModuleInterface;
import com.ibm.esp.csm.modules.Login;
import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.Trace;
import org.apache.commons.codec.binary.Base64;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

//==============================================================================
//EspConfig - Main module for the ESP manager.
//	This routine handles any key and directs it to a specific
//	module for processing.
//==============================================================================
public class EspConfig extends HttpServlet {
    public static final String IBMCopyright =
        "Licensed Materials - Property of IBM\n\n5724-A36\n\n" +
        "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
        "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

    /**
     * Holds one instance per fully qualified module class name. The same instance serves every
     * later doPost request on any thread, while doGet builds a fresh instance on each call.
     */
    private static Hashtable moduleCache = new Hashtable();
    private static Base64 base64 = new Base64();

    // =========================================================================
    // Username and password are transmitted to this server with the
    // HTTP Basic Authenticate headers.
    // =========================================================================

    private boolean authenticateMe(HttpServletRequest req, HttpServletResponse res) {

        // Returns true only when authenticateApplianceAdmin.pl accepts the credentials. On each
        // failure path a 401 challenge has already been sent, with IOExceptions from sending it
        // swallowed, so callers only need to return. The decoded user name is stored in the
        // session as UserID.
        String authHeader = req.getHeader("Authorization");
        if (authHeader == null) {
            try {
                notAuthorized(req, res);
            } catch (IOException ioe) {
            }
            return false;
        }

        // Divide authorization type and information. Since we are using basic
        // authorization, the prefix is "Basic" followed by space.

        String basicE = authHeader.substring(6);
        // Decodes whatever follows the six characters of the "Basic " prefix from base64.
        byte b[] = base64.decode(basicE.getBytes());
        // Cut b's trailing zero bytes
        int len = b.length;
        // Drops trailing zero bytes. For example, decoded bytes u, :, p, 0, 0 give len 3 and the
        // string "u:p".
        for (int i = len-1; i >= 0; --i) {
            if (b[i] != 0) { break; }
            -- len;
        }
        String auth = new String(b, 0, len);
        StringTokenizer tok = new StringTokenizer(auth, ":");
        // StringTokenizer skips empty fields, so "admin:" or ":pw" yields a single token and is
        // rejected here.
        if (tok.countTokens() < 2) {
            try {
                notAuthorized(req, res);
            } catch (IOException ioe) {
            }
            return false;
        }
        String user = tok.nextToken();
        String pass = tok.nextToken();
        int rc;
        EspScript hscript = new EspScript();

        // The script receives the still-encoded credential text rather than the decoded parts.
        // Only its exit code decides the result, and 0 means accepted.
        String command = "authenticateApplianceAdmin.pl --password " + basicE;

        rc = hscript.execute(command);
        HttpSession session = req.getSession(true);
        // ApplianceAdmin is reset to "No" on each attempt that reaches the script. doGet and
        // doPost read this value to decide whether the AppliancePages restriction applies.
        session.putValue("ApplianceAdmin", "No");
        if (rc == 0) {
            pass = pass.trim();
            session.putValue("UserID", user);
        } else {
            try {
                notAuthorized(req, res);
            } catch (IOException ioe) {
            }
            return false;
        }

        if (user != null) {
            // load the authenticated user into the session
            session.putValue("UserID", user);
            return true;
        } else {
            System.err.println("NO USER ON REQUEST " + req.getRequestURI() + req.getQueryString());
            return false;
        }

    }

    /**
     * Acts only when EspUtil.getBoot returns nonzero: 1 reboots, 3 gracefully restarts the
     * asmhttpd init script, and any other nonzero value halts. The code is then reset to 0 so the
     * action runs once. When out is null, as on redirects, no result message is written.
     */
    private void checkReboot(HttpServletRequest request, PrintWriter out) {
        // check for reboot
        if (EspUtil.getBoot(request) != 0) {
            Trace trace = new Trace("EspConfig" + ".checkReboot");
            EspScript script = new EspScript();
            int rc;
            String admin = "";
            String user = EspSession.getString(request, "UserID");
	    // The session's UserID, when present, is passed to shutdown.pl as --admin.
	    if (user != null) {
		    admin = " --admin=" + user;
            }
            if (EspUtil.getBoot(request) == 1) {
                rc = script.execute("shutdown.pl",
                                    "--reboot" + admin);
            } else if (EspUtil.getBoot(request) == 3) {
                rc = script.execute("/etc/rc.d/init.d/asmhttpd",
                                    "graceful",
                                    1);
            } else {
                rc = script.execute("shutdown.pl",
                                    "--halt" + admin);
            }
            trace.write("restart returned " + rc);
            // The script's stdout and stderr are traced only when the return code is nonzero.
            if(rc != 0){
                    trace.write(script.getStdout()+script.getStderr());
            }
            EspUtil.setBoot(request, 0);
            if (out != null) {
                out.println(EspUtil.getScriptMsg(request,
                                                 "shutdown.pl",
                                                 rc));
            }
        }
    }


    //--------------------------------------------------------------------------
    // doGet - service a HTTP GET request
    //--------------------------------------------------------------------------

    public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {

        HttpSession session = request.getSession(true);

        Trace trace = new Trace("EspConfig" + ".doGet");
        trace.write("enter " + request.getRequestURI() + "?" +
                    request.getQueryString());

        EspUtil.setLocale(request, EspUtil.getLanguage(), EspUtil.getCountry());
        response.setContentType("text/html; charset=" + EspUtil.getCharset(request));

        // When this fails the 401 has already been sent, so nothing more is written.
        if (!authenticateMe(request, response)) {
            trace.write("exit - authenticateMe failed");
            return;
        }
        trace.write("authenticated; UserID=" + request.getSession(true).getValue("UserID"));

        // all our output is in the session's language
        response.setHeader("Content-Language", EspUtil.getLocale(request).getLanguage());
        response.setHeader("Vary", "Accept-Language");

	// Called before getWriter so the no-cache headers are set before any body output.
	dontCache(request, response);
        PrintWriter out = response.getWriter();

        String key = request.getParameter("Key");

        // If this is the first time for this new install, the key is null
        // so push them to the init_locale page.  Otherwise put up the login page.
        boolean AppLogin = ((String)session.getValue("ApplianceAdmin")).compareTo("Yes") == 0;
        // The ApplianceAdmin value read here is set by authenticateMe. A null Key means no page
        // was asked for: while the persistent Initialized value is 0 the init_locale module runs,
        // and otherwise the appliance or normal login page is written and the request ends.
        if (key == null) {
            int isInitialized = Integer.parseInt(EspUtil.getPersistantData("Initialized"));
	    if (isInitialized == 0) {
		key = "init_locale";
	    } else {
                Login login = new Login();
                ApplianceLogin applianceLogin = new ApplianceLogin();
                if (AppLogin) {
                   out.println(applianceLogin.generate(request, response));
                } else {
                   out.println(login.generate(request, response));
                }
                out.close();
		return;
	    }
        }

        if (key.equals("refresh")) {
	    out.println(EspUtil.getHtml(request, "blank"));
        } else {

            // Appliance administrators may only open keys that contain one of the colon-separated
            // AppliancePages entries. The match is by substring, so an entry "network" admits both
            // network_adap and network_adap_form. Any other key gets the blank page.
            if (AppLogin) {
	        String AppPages = EspUtil.getPersistantData("AppliancePages");
	        boolean PageFound = false;
	        StringTokenizer st = new StringTokenizer(AppPages, ":");
	        while (st.hasMoreTokens()) {
		    if (key.indexOf(st.nextToken()) != -1) {
		        PageFound = true;
		        break;
		    }
	        }
	    
	        if (PageFound == false) {
                    out.println(EspUtil.getHtml(request, "blank"));
                    out.close();
                    return;
	        }
	    
	    }
	    
	    try {
	        // The key is used directly as a class name in the modules package. It must name a
	        // class that implements EspModuleInterface and has a public no-argument constructor.
	        EspModuleInterface module = (EspModuleInterface)Class.
	                                    forName("com.ibm.esp.csm.modules." + key).
	                                    getConstructor(null).
	                                    newInstance(null);
	    
	        trace.write("calling module " + key);
	        String html = module.generate(request, response);
	        trace.write("module " + key + " returned normally");
	        // A module asks for a redirect by returning "redirect:" plus a target, and the
	        // nine-character prefix is stripped. For example, "redirect:/servlet/x" sends status
	        // 302 with Location /servlet/x.
	        if (html.startsWith("redirect:")) {
	            response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
	            response.setHeader("Location", html.substring(9));
                    return;
	        }
	        out.println(html);
	    }
	    catch (ClassNotFoundException e) {
	        // no such class
	        trace.write("class not found: " + key + e.toString());
	        // A key with no module class falls back to the static HTML template of the same name.
	        out.println(EspUtil.getHtml(request, key));
	    }
	    catch (Exception e) {
	        // real exception
	        trace.write("looks like module " + key + " threw an exception:");
	        // Any other exception is only traced, and the page gets no output from the module.
	        trace.write(EspUtil.getStackTrace(e));
	    }
        }

        out.close();
        trace.write("exit");
    }


    //==========================================================================
    // doPost - run the commands for the user input while inside of a page
    //==========================================================================

    public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException,
           IOException,
           FileNotFoundException {

        Trace trace = new Trace("EspConfig" + ".doPost");
        trace.write("enter " + request.getRequestURI() + "?" +
                    request.getQueryString());

        // dump request parameters

        Enumeration e = request.getParameterNames();
        // Logs each parameter with its values joined by commas. Any parameter whose lowercased
        // name contains "passw", such as oldPassword or rpasswd, is masked as ****.
        while (e.hasMoreElements()) {
            String p = (String)e.nextElement();
            String[] values = request.getParameterValues(p);
            StringBuffer msg = new StringBuffer("Parameter " + p + "=");
            String delim = "";
            if (p.toLowerCase().indexOf("passw") != -1) {
                // keep passwords out of the trace
                msg.append("****");
            } else if (values != null) {
                for (int i = 0; i < values.length; ++i) {
                    msg.append(delim + values[i]);
                    delim = ",";
                }
            } else {
                msg.append("null");
            }
            trace.write(msg.toString());
        }

	dontCache(request, response);

        HttpSession session = request.getSession(true);

        // POST reads the upper-case KEY parameter, unlike the Key parameter read by doGet.
        String key = request.getParameter("KEY").trim();
	boolean just_change = false;
	String change;
	// just_change is true only when the submitted change value equals the localized b20 string.
	if ((change = request.getParameter("change")) != null) {
		if (change.compareTo(
			EspUtil.getString(request, "b20")) == 0) {
			just_change = true;
		}
	}

        EspUtil.setLocale(request, EspUtil.getLanguage(), EspUtil.getCountry());
	// On a language change, or for the network_adap_form key, the content type and language
	// headers are left unset.
	if (!just_change && key.compareTo("network_adap_form") != 0) {
	        response.setContentType("text/html; charset=" + EspUtil.getCharset(request));
	}

        // When this fails the 401 has already been sent.
        if (!authenticateMe(request, response)) {
            return;
        }
        trace.write("authenticated, UserID=" + request.getSession(true).getValue("UserID"));

	// no language headers on a language change or for network_adap_form
	if (!just_change && key.compareTo("network_adap_form") != 0) {
    		response.setHeader("Content-Language", EspUtil.getLocale(request).getLanguage());
 		response.setHeader("Vary", "Accept-Language");
    		response.setHeader("Content-Language", EspUtil.getLocale(request).getLanguage());
	}
        PrintWriter out = response.getWriter();

        boolean AppLogin = ((String)session.getValue("ApplianceAdmin")).compareTo("Yes") == 0;
        String NewKey = request.getParameter("KEY").trim();
        // This is the same AppliancePages substring check as in doGet, applied to the raw KEY
        // before the package prefix is added.
        if (AppLogin) {
	    String AppPages = EspUtil.getPersistantData("AppliancePages");
	    boolean PageFound = false;
	    StringTokenizer st = new StringTokenizer(AppPages, ":");
	    while (st.hasMoreTokens()) {
		if (NewKey.indexOf(st.nextToken()) != -1) {
		    PageFound = true;
		    break;
		}
	    }
	    
	    if (PageFound == false) {
                out.println(EspUtil.getHtml(request, "blank"));
                out.close();
                return;
	    }
	    
	}
        // From here key is the fully qualified class name. It serves as the cache key and is
        // compared against the prefixed network_adap_form name below.
        key = "com.ibm.esp.csm.modules." + key;

        // On a cache miss the class is loaded and stored. If loading fails, an e36 message with
        // the escaped class name and the exception text is written.
        EspModuleInterface module = (EspModuleInterface)moduleCache.get(key);
        if (module == null) {
            try {
                module = (EspModuleInterface)Class.
                         forName(key).
                         getConstructor(null).
                         newInstance(null);
                moduleCache.put(key, module);
            }
            catch (Exception ex) {
                out = response.getWriter();
                out.println(EspUtil.getString(request, "e36") + ":" + Message.escapeHtml(key));
                out.println(Message.escapeHtml(ex.toString()));
                out.close();
            }
        }

	// on a language change in network_adap_form, redirect to the adapter
	// page at the submitted address
	if (just_change && key.compareTo("com.ibm.esp.csm.modules.network_adap_form") == 0) {
		// Sends the client to the https adapter page at the submitted ipaddr. The URL template,
		// including $SecurePort, goes through EspUtil.convert first.
		response.sendRedirect(EspUtil.
				      convert(request,
				      "https://" + request.
						getParameter("ipaddr") +
						":$SecurePort/servlet/eSPConfig?Key=" +
						"network_adap"));
		out = response.getWriter();
		out.flush();
		out.close();
	}

	// generate the action
        String action;
        try {
            trace.write("calling module " + key + ".process()");
            // process handles the submitted form and returns the next step: "Login_next", a
            // "fullredirect:" or "redirect:" target, or the name of the module that renders the
            // response.
            action = module.process(request, response);
            trace.write("module " + key + ".process() returned normally");
        }
        catch (Exception ex) {
            trace.write("module " + key + ".process() threw an exception: " +
			"\n" +
			EspUtil.getStackTrace(ex));
            out = response.getWriter();

            // When process throws, the escaped stack trace is the whole response.
            out.println("<html><head><title>ASM Exception</title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"></head><body bgcolor=\"#FFFFFF\"<samp>");
    	    out.println(Message.escapeHtml(EspUtil.getStackTrace(ex)));

    	    out.println("</samp></body></html>");


            out.flush();
            out.close();
            return;
        }

        // stop here when the module returns Login_next
        if (action.compareTo("Login_next") == 0) {
            return;
        }
	if (action.startsWith("fullredirect:")) {
		int port = request.getServerPort();
		String url_type = "http";
		// check to see if we're in https mode or http
		if (port == 1999) {
			url_type = "https";
		}
		response.sendRedirect(url_type + "://" +
				      EspUtil.
				      convert(request,
					      "$hostname:" +
					      port +
					      action.substring(13)));
		out = response.getWriter();
		out.flush();
		out.close();
		// A pending boot action runs only after the redirect has been sent, and it writes no
		// message because there is no page body.
		checkReboot(request, null);
		return;
	}
	// A plain redirect is answered with 302 and the target after the nine-character prefix, and
	// then any pending boot action runs.
	if (action.startsWith("redirect:")) {
		trace.write(action);
		response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
		response.setHeader("Location", action.substring(9));
		checkReboot(request, null);
		return;
	}

        String out_string = "";
        // Otherwise action names the module whose generate output becomes the page. It is looked
        // up and cached in the same way as the first module.
        key = "com.ibm.esp.csm.modules." + action;

        module = (EspModuleInterface)moduleCache.get(key);
        if (module == null) {
            try {
                module = (EspModuleInterface)Class.
                         forName(key).getConstructor(null).newInstance(null);
                moduleCache.put(key, module);
            }
            catch (Exception ex) {
                trace.write("Exception loading class for " + key + "" +
                            "\n" + EspUtil.getStackTrace(ex));
                // A class that cannot be loaded is shown as its fully qualified name in a heading.
                out.println(out_string + "<H1><CENTER>" + "[" + key + "]" +
                            "</CENTER></H1>");
                out.close();
                return;
            }
        }

        String html;
        try {
            trace.write("calling " + module + ".generate()");
            html = module.generate(request, response);
            trace.write("" + module + ".generate() returned normally");
        }
        catch (Exception ex) {
            trace.write("" + module + ".generate() threw exception:" +
                        "\n" + EspUtil.getStackTrace(ex));
            // A generate exception is only traced, and the response is left without a body.
            return;
        }

        // A null or empty result is replaced by a heading with the module class name, so the page
        // is never blank.
        if (html == null || html.compareTo("") == 0) {
            html = out_string + "<H1><CENTER>" + "[" + key + "]" +
                   "</CENTER></H1>";
        } else  {
            html = out_string + html;
        }

        // The page is written before checkReboot runs, so any boot action starts after the content
        // has been written, and its result message is appended at the end.
        out.println(html);
	// check for reboot request
	checkReboot(request, out);
        out.close();
        trace.write("exit");
    }

    private void dontCache(HttpServletRequest req, HttpServletResponse res) {
	res.setHeader("Expires", "Tue, 01 Jan 1980 1:00:00 GMT");
	res.setHeader("Pragma", "no-cache");
	res.setHeader("CacheControl", "no-cache");
    }

    private static final String realmName = "IBM Administration Server";
    private void notAuthorized(HttpServletRequest req, HttpServletResponse res) 
                               throws IOException {
        // Drops any existing session so a stored UserID or ApplianceAdmin value does not outlive a
        // failed login. It then sends 401 with a BASIC challenge naming realmName, which prompts
        // the browser for credentials again.
        HttpSession sess = req.getSession(false);
        if (sess != null) {
            sess.invalidate();
        }
        res.setHeader("WWW-Authenticate", " BASIC realm=\"" +
                      realmName +
                      "\"");
        res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }
}
