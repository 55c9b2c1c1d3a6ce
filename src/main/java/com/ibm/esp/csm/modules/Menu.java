package com.ibm.esp.csm.modules;

import java.util.Vector;

// A menu is a list of MenuItem objects
//

class Menu {

  private Vector items;  // the menu items
  /**
   * Not derived from the items; callers must set it with setMaxLevel.
   */
  private int maxLevel;  // highest level in the items
  private String language; // What is the Language for the menu

  Menu() {
    items = new Vector();
    maxLevel = 0;
    language = "";
  }

  public void addItem(MenuItem m) {
    items.addElement(m);
  }

  /**
   * Throws ArrayIndexOutOfBoundsException when i is outside 0 to size()-1.
   */
  public MenuItem getItem(int i) {
    return((MenuItem)items.elementAt(i));
  }

  public String getLang() {
    return(language);
  }

  public int getMaxLevel() {
    return(maxLevel);
  }

  public void setLang(String s) {
    language = s;
  }

  public void setMaxLevel(int i) {
    maxLevel = i;
  }

  public int size() {
    return(items.size());
  }
}
