package com.ralnoro.export.office;

/**
 * What an export needs to know of a column or a measure: its format, data type and Excel format.
 */
public class DataItemExportInfo {
  /**
   * The format name.
   */
  public String format = "BEST12.";

  /**
   * The data type code, -1 for text.
   */
  public int dataType = -1;

  /**
   * The Excel format.
   */
  public String excelFormat;

  /**
   * Whether a value whose format Excel lacks is to be written as text.
   */
  public boolean exportAsTextIfCustomFormatted;
}
