package com.ibm.esp.csm.modules;

// A menu, as formed here, is a list of MenuItem
// objects.
//

class MenuItem {

  private boolean pFolder = false; // true if this is a folder
  private String type = "";     // Type of MenuItem
  private String title = "";    // Title of MenuItem
  private String gNormal = "";  // Graphics to display
  private String gOver = "";    // Graphics to display (over)
  private String gSelected = ""; // Graphics to display (selected)
  private String link = "";     // Link for this item
  private String target = "";   // Target for this item
  private int level = 0;       // What level is this in the menu


  String getGNormal() {
    return(gNormal);
  }

  String getGOver() {
    // An empty over image falls back to the normal one, so an item needs only gNormal.
    return(!gOver.equals("") ? gOver : gNormal);
  }

  String getGSelected() {
    // The selected image uses the same fallback to gNormal.
    return(!gSelected.equals("") ? gSelected : gNormal);
  }

  int getLevel() {
    return(level);
  }

  String getLink() {
    return(link);
  }

  String getTarget() {
    return(target);
  }

  String getTitle() {
    return(title);
  }

  String getType() {
    return(type);
  }

  boolean isFolder() {
    return(pFolder);
  }

  void setGNormal(String s) {
    gNormal = s;
  }

  void setGOver(String s) {
    gOver = s;
  }

  void setGSelected(String s) {
    gSelected = s;
  }

  void setLevel(int l) {
    level = l;
  }

  void setLink(String s) {
    link = s;
  }

  void setTarget(String s) {
    target = s;
  }

  void setTitle(String s) {
    title = s;
  }

  // When the type is set, set the isFolder
  void setType(String s) {
    type = s;
    // Only the exact lowercase "folder" marks a folder. Set the type only through here so pFolder
    // stays in step.
    pFolder = type.equals("folder");
  }
}
