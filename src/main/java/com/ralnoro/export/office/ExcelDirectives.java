package com.ralnoro.export.office;

/**
 * The way to write one value to an Excel cell: a number with its format, a formula, text, or
 * nothing for a missing value.
 */
public class ExcelDirectives {
  /**
   * The Excel value, NaN when there is none.
   */
  public double value = Double.NaN;

  /**
   * The Excel format of the value, or null.
   */
  public String format;

  /**
   * The Excel formula, without its leading '=', or null.
   */
  public String formula;

  /**
   * Whether the value is missing.
   */
  public boolean missing;

  /**
   * Whether the value is to be written as text.
   */
  public boolean treatAsText;

  /**
   * Reset the directives so that they hold no value.
   */
  public void init() {
    value = Double.NaN;
    format = null;
    formula = null;
    missing = false;
    treatAsText = false;
  }
}
