/*
 * Builds the HTML navigation menu as a collapsible table of folders and items read from a
 * key=value menu file. generate asks generateMenu for the parsed Menu, which is cached in the
 * session per file name and rebuilt when the language or country changes. It then lays the items
 * out in rows indented by their nesting level. Folder open or closed state travels in the f
 * request parameter, one 0 or 1 per folder in menu order, and each folder's arrow links back to
 * menuLink with that folder's digit flipped. The two setters change the file and link base used by
 * later calls.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.MessageCodes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class asm_menu implements EspModuleInterface, MessageCodes
{
    public static final String IBMCopyright =
    "Licensed Materials - Property of IBM\n\n" +
    "5724-A36\n\n"                             +
    "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

    /**
     * Path of the menu file. When it is empty, generateMenu falls back to the default path; the
     * value also forms the session cache key.
     */
    private String  menuFn   = "";
    /**
     * Base URL for folder toggle links. generate appends &f=..., so this value must already carry
     * a query string.
     */
    private String  menuLink = "/servlet/eSPConfig?Key=asm_menu";

    public String generate(HttpServletRequest request,
                           HttpServletResponse response)
    {
        /**
         * Specifiy location of images
         */
        String  imageDir = "/IBMAppliance/images/";

        /**
         * Sizing of the table
         */
        int    width    = 200;        /* size of the table              */
        int    space    = 20;         /* spacing between items          */

        // Images come from a per-locale subdirectory; for example, language en and country US give
        // /IBMAppliance/images/en_US/.
        imageDir        += EspUtil.getLanguage() + "_" +
                                  EspUtil.getCountry() + "/";


        /**
         * Generate the menu
         */
        Menu    menu    = generateMenu(request);

        // Total column count that every row fills. The indent cell, the optional arrow cell and
        // the title cell always add up to this width.
        int    maxLevel = 99;   /* column span limit for menu rows */

        int    i    = 0;    /* counter  */

        // Get the folder expansion string (0s and 1s) from the request if it's there
        String  param;
        String  f;
        // Only a string made entirely of 0s and 1s is accepted; anything else falls back to the
        // empty string, which leaves every folder closed.
        if ((param = request.getParameter("f")) != null && param.matches("[01]*"))
           f = param;
        else f = "";
        
        // Pads f with one 0 for each folder beyond its length, so charAt(folderCnt) below stays in
        // range; for example, three folders and f=1 give 100.
        int     folders = 0;    /* folders missing from f start closed */
        for (i = 0; i < menu.size(); i++)
            if( menu.getItem(i).isFolder() && ++folders > f.length()) f = f + "0";

        /**
         * Get language dependent strings
         */
        EspSession.getString(request, "charSet");
        String  navigationTitle    = EspUtil.getString(request,"Navigation_Title");
        String  expandMenu              = EspUtil.getString(request,"Expand_Menu");
        String  collapseMenu    = EspUtil.getString(request,"Collapse_Menu");

        /**
         * Menu out puts here
         */
        StringBuffer menuOut = new StringBuffer();

        /**
         * Print out the menu
         */
        menuOut.append( "<html><head><title>"
                                + navigationTitle
                                + "</title>"
                                + "</head><body bgcolor=\"#FFFFFF\">\n"
                                + "<table" + " width=" + width
                                + " border=\"0\" cellspacing=\"0\" cellpadding=\"2\">\n");
        // Index of the current folder within f. It is advanced before the skip test, so hidden
        // folders still use up their digit and later folders keep their positions.
        int    folderCnt = -1;

        /*
         * Generate table for menu
         */
        int    skip = 0;
        // skip holds the level just below a closed folder. While it is non-zero, items at that
        // level or deeper are hidden, and the first shallower item resets it. For example, a
        // closed folder at level 1 sets skip to 2, so its level 2 and 3 descendants are hidden
        // until the next level 1 entry.
        for ( int j = 0; j < menu.size(); ++j)
        {
            /* need to get indivual fields & pass them along to helper */
            MenuItem mi        = menu.getItem(j);
            int        level  = mi.getLevel();

            if ( mi.isFolder() ) ++folderCnt;

            /* skip closed paths */
            if ((skip > 0) && (level >= skip)) continue;
            else skip = 0;

            /* write beginning of row */
            menuOut.append("<tr>\n");

            /* write branching */
            if (level - 1 > 0)
            {
                // The indent cell spans level-1 columns; a colspan of 1 is left out because it is
                // the default.
                menuOut.append("    <td"
                                        + (((level - 1) > 1) ? " colspan=" + (level - 1) : "") + ">\n"
                                        + "\t<img src=" + imageDir +"is_single_pixel_gif.gif alt=\"\"></td>\n");
            }

            /* output one row of menu */
            if (! mi.isFolder())
            {
                /* menu item is NOT a folder */
                menuOut.append("    <td"
                                        + ( ((maxLevel - level + 1) > 1)
                                                ? " colspan=" + (maxLevel - level + 1)
                                                : ""
                                          )
                                        + ">\n"
                                        + (!mi.getLink().equals("") ? "\t<a href=" + mi.getLink()
                                                + " target=" + (mi.getTarget().equals("") ? "navTargetFrame"
                                                : mi.getTarget())
                                                + ">" : "")
                                        + (!mi.getGNormal().equals("")
                                                ? "\t<img src=" + imageDir + mi.getGNormal() + " border=0 alt=\"" + mi.getTitle() + "\">"
                                                : mi.getTitle())
                                        + (!mi.getLink().equals("") ? "</a>" : "") + "\n"
                                        + "</td>\n"
                                      );

            }
            else
            {
                // e starts as a copy of f, so each arrow link carries every folder's current state
                // with only this folder's digit changed.
                char[]    e    = new char[f.length()];
                String[]  insert = new String[1];

                f.getChars(0, f.length(), e, 0);

                /* menu item IS folder */
                insert[0] = mi.getTitle();
                // Expand_Menu and Collapse_Menu are MessageFormat patterns whose {0} receives the
                // folder title, giving the alt text for the arrow image.
                String  expand            = MessageFormat.format(expandMenu, insert);
                String  collapse    = MessageFormat.format(collapseMenu, insert);

                // A 0 means the folder is shown closed: its arrow link sets the digit to 1, and
                // skip hides its children. A 1 shows the children, and the link writes 0 back.
                if (f.charAt(folderCnt) == '0')
                {
                    /* folder is going to be expanded  */
                    e[folderCnt]    = '1';
                    // The arrow cell takes one column, so the title cell spans maxLevel-level
                    // columns to keep the row as wide as a plain item's row. An entry with no link
                    // renders without an anchor, and a missing gnormal image falls back to the
                    // title text.
                    menuOut.append( "    <td>\n"
                                            + "\t<a href=" + menuLink
                                            + "&f=" + (new String(e))
                                            + ">\n"
                                            + "\t<img src=" + imageDir + "mbarrow.gif border=0 alt=\"" + expand + "\"></a></td>\n"
                                            + "    <td"
                                            + (((maxLevel - level) > 1) ? " colspan=" + (maxLevel - level) : "")
                                            + ">\n"
                                            + (!mi.getLink().equals("")    ? "\t<a href=" + mi.getLink()
                                                    + " target=" + (mi.getTarget().equals("") ? "navTargetFrame"
                                                    : mi.getTarget())
                                                    + ">" : "")
                                            + (!mi.getGNormal().equals("")
                                                    ? "\t<img src=" + imageDir + mi.getGNormal() + " border=0 alt=\"" + mi.getTitle() + "\">"
                                                    : mi.getTitle())
                                            + (!mi.getLink().equals("") ? "</a>" : "")
                                            + "</td>\n");
                    /* set skip level */
                    skip    = level + 1;
                }
                else
                {
                    /* folder is going to be closed  */
                    e[folderCnt]    = '0';
                    menuOut.append( "    <td>\n"
                                            + "\t<a href=" + menuLink
                                            + "&f=" + (new String(e))
                                            + ">"
                                            + "<img src=" + imageDir + "mbarrowx.gif border=0 alt=\"" + collapse + "\"></a></td>\n"
                                            + "    <td"
                                            + (((maxLevel - level) > 1) ? " colspan=" + (maxLevel - level) : "")
                                            + ">\n"
                                            + (!mi.getLink().equals("")    ? "\t<a href=" + mi.getLink()
                                                    + " target=" + (mi.getTarget().equals("") ? "navTargetFrame"
                                                    : mi.getTarget())
                                                    + ">" : "")
                                            + (!mi.getGNormal().equals("")
                                                    ? "<img src=" + imageDir + mi.getGNormal() + " border=0 alt=\"" + mi.getTitle() + "\">"
                                                    : mi.getTitle())
                                            + (!mi.getLink().equals("") ? "</a>" : "") + "\n"
                                            + "</td>\n");
                }
            }
            menuOut.append("</tr>\n");
        }
        menuOut.append("</table>");
        menuOut.append("</body></html>");

        /**
         * Return menu to session manager
         */
        return menuOut.toString();
    }

    /**
     * Return menu from a session manager or parse menu file
     */
    private Menu generateMenu(HttpServletRequest request)
    {
        // Parses the menu file line by line into MenuItems, each line being key=value. A type line
        // starts a new item and hands the previous one to the menu, so an item's other keys must
        // follow its type line. The item is added only when the next type line is read.
        Menu         menu     = new Menu();
        MenuItem    mi = null;
        int             i       = 0,
                         level  = 1;

        /* Get menu information from file if none provided from the outside  */
        if (menuFn.equals("")) menuFn = "/opt/CSM/data/asm.menu";

        /* Can we get it from the cache?  */
        Menu    cached    = (Menu) EspSession.getObj(request, "menu:" + menuFn);
        // The cached menu is reused only if it was built for the current language and country,
        // because titles and links are resolved for the request when parsing.
        if ( (cached!=null) && (cached.getLang().equals(EspUtil.getLanguage() + "_" + EspUtil.getCountry())) )
        {
            /**
             * Return value if found already
             */
            return cached;
        }

        menu.setLang(EspUtil.getLanguage() + "_" + EspUtil.getCountry());

        /* Read in menu file */
        StringTokenizer tok = new StringTokenizer(getFile(menuFn), "\n");

        /* Loop over menu file */
        while (tok.hasMoreTokens())
        {
            /* Get next menu item line */
            String str = tok.nextToken().trim();

            /* Ignore commented lines etc. */
            if (str.startsWith("#")) continue;

            // Lines without = are reported on standard output and skipped. Key and value are split
            // at the first =, so the value keeps any further = characters.
            int    eq = str.indexOf('=');

            if (eq == -1)
            {
                System.out.println("Error (improperly formated line): "
                                          + str);
                continue;
            }

            String  key = str.substring(0, eq).trim();
            String  val = str.substring(eq+1).trim();

            if (key.equals("type"))
            {
                // Every type line, closefolder included, first finishes the item in progress;
                // closefolder adds no item of its own.
                if (mi != null)
                {
                    menu.addItem(mi);
                    mi    = null;
                }

                if (val.equals("folder"))
                {
                    mi    = new MenuItem();
                    mi.setType(val);
                    // A folder takes the current level and raises it by one for its contents, so a
                    // folder at level 1 holds items at level 2, and closefolder lowers it again.
                    // maxLevel records the raised value, one deeper than the deepest folder.
                    mi.setLevel(level++);
                    menu.setMaxLevel(Math.max(menu.getMaxLevel(), level));
                }
                else if (val.equals("closefolder")) { level--; }
                else if (val.equals("menuitem"))
                {
                    mi    = new MenuItem();
                    mi.setType(val);
                    // Plain items sit at the current level without changing it.
                    mi.setLevel(level);
                }
                else
                {
                    System.out.println("Error: type of "
                                              + val + " is not recognized.");
                }
            }
            else if (mi == null)
            {
                // Attribute keys that come before the first item, or after closefolder or an
                // unrecognised type, have no item to attach to and are only reported.
                System.out.println("Error: " + key
                                          + "not valid without associated type.");
            }
            else if (key.equals("title"))
            {
                // The title value is a message key resolved through EspUtil.getString. The link
                // value passes through EspUtil.convert, and unknown keys are ignored without a
                // message.
                mi.setTitle(EspUtil.getString(request, val));
            }
            else if (key.equals("gnormal")) { mi.setGNormal(val); }
            else if (key.equals("gover"))       { mi.setGOver(val); }
            else if (key.equals("gselected")) { mi.setGSelected(val); }
            else if (key.equals("link"))
              mi.setLink(EspUtil.convert(request, val));
            else if (key.equals("target"))   { mi.setTarget(val); }
        }

        // Stores the freshly parsed menu under the same session key, replacing any menu built for
        // another locale.
        EspSession.setObj(request, "menu:" + menuFn, menu);

        /* Return menu */
        return menu;
    }

    /**
     * Get a file and does not cache
     */
    private static String getFile(String fn)
    {
        // Reads the whole file into one string in 4096-character chunks. On any IOException it
        // prints a notice and returns an empty string, which leaves the parsed menu with no items.
        StringBuffer   result = new StringBuffer();
        int                         BUFLEN   = 4096;
        char[]                   buf   = new char[BUFLEN];

        try        // Read/print the file
        {
            File   template = new File(fn);
            BufferedReader in =
                new BufferedReader(new FileReader(template));
            int            sz;

            while ((sz = in.read(buf, 0, BUFLEN)) != -1)
              result.append(buf, 0, sz);
            in.close();
        }
        catch (IOException x)
        {
            System.out.println("[UNABLE TO LOAD FILE: " + fn + "]");
            return "";
        }

        return result.toString();
    }

    public String process(HttpServletRequest request,
                          HttpServletResponse response)
    {
        // Posting to this module only redisplays the menu under the asm_menu key.
        return("asm_menu");
    }

    public void    setMenuFn(String menuFn) { this.menuFn    = menuFn; }

    /*  Set the base menu navigation */
    public void    setMenuLink(String menuLink)
    {
        this.menuLink   = menuLink;
    }
}
