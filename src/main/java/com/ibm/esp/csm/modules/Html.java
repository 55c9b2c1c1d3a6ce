package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspLocaleToCharset;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Html is a superclass for managing the HTML.  It parses
 * the data assuming each section is labeled with <code>&lt;!-- %%% name --&gt;</code>.
 */
public abstract class Html implements MessageCodes
{
  // IBM copyright statement
  public static final String IBMCopyright =
      "Licensed Materials - Property of IBM\n" +
      "\n" +
      "5724-A36\n" +
      "\n" +
      "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n" +
      "\n" +
      "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
      "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

  /**
   * A map containing each of the pages sections.
   * The map is indexed on the tag used to delineate
   * the section.
   */
  protected HashMap sections = new HashMap();


  /**
   * Return the contents of the entire file.  This is used
   * if there are no sections
   *
   * @return the contents of the file
   */
  String getSection()
  {
    // Files without any section marker are stored under the null key, so this returns the whole
    // file for them.
    return getSection(null);
  }

  /**
   * Return the contents of the named section
   *
   * @param name the name of the section
   */
  String getSection(String name)
  {
    String data = (String)sections.get(name);

    if ( data != null )
    {
      data = new String(data);
    }
    else
    {
      // An unknown or missing section yields an empty string, never null.
      data = "";
    }

    return data;
  }

  /**
   * Retrieve the named html file from the filesystem
   *
   * @param request the request that was passed in
   * @param name the name of the html file
   */
  void loadHTML(HttpServletRequest request, String name)
  {
    String htmlPath = EspSession.getString(request, "htmlPath");
    String data = EspUtil.getFile(htmlPath + name, EspLocaleToCharset.getCharset(EspUtil.getLocale(request)));

    try
    {
      parseHtml(data);
    }
    catch(IOException e)
    {
      // A malformed file is reported as a message rather than thrown. Sections parsed before the
      // bad marker stay in the map.
      Message.add(request, Message.ERROR, "html_error");
    }

  }

  /**
   * Used to parse the provided html data into sections
   * which are stored in a map.
   *
   * @param data the data to parse
   */
  protected void parseHtml(String data)
    throws IOException
  {
    String start = "<!-- %%%";
    String end = "-->";
    int next_s = data.indexOf(start);
    int next_e;

    if (next_s == -1)
    {
      // no starting tag, so have no section
      sections.put(null, data);
      return;
    }

    // parse the rest of the file into sections
    while (next_s != -1)
    {
      next_e = data.indexOf(end, next_s);
      if (next_e == -1)
      {
        // Sections read before this point are already stored.
        throw(new IOException("Bad html section deliminator"));
      }
      // "<!-- %%% top -->A<!-- %%% bottom -->B" yields top -> "A" and bottom -> "B". Any text
      // before the first marker is dropped.
      String name = data.substring(next_s+start.length(), next_e).trim();
      next_s = next_e + end.length();
      next_e = data.indexOf(start, next_s);

      if (next_e != -1)
      {
        sections.put(name, data.substring(next_s, next_e));
      }
      else
      {
        sections.put(name, data.substring(next_s));
      }

      // -1 here ends the loop after the last section.
      next_s = next_e;
    }
  } // end of parseHtml

} // end of class
