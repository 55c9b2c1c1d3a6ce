package com.ibm.esp.csm.util;

import java.util.Locale;

/**
 * Names the charset that the console's templates, resource files and script output are written
 * in for a locale. They are all shipped in UTF-8, so every locale, known or not, maps to it.
 */
public class EspLocaleToCharset {

  public static String getCharset(Locale locale) {

    return ("UTF-8");

  } // getCharset

} // EspLocaleToCharset
