package com.ralnoro.util;

/**
 * This class contains static methods that work on strings.
 */
public class Strings {
  /**
   * Replace each occurrence of chars[i] in the specified string by replacements[i].
   * @param s the specified string, may not be null
   * @param chars the characters to replace
   * @param replacements the replacement strings, parallel to chars
   * @return the string with the characters replaced
   */
  public static String replace(String s, char[] chars, String[] replacements) {
    StringBuilder sb = new StringBuilder(s.length());
    int nChars = s.length();
    for (int i = 0; i < nChars; i++) {
      char c = s.charAt(i);
      int j = 0;
      while ((j < chars.length) && (chars[j] != c)) {
        j++;
      }
      if (j < chars.length) {
        sb.append(replacements[j]);
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }
}
