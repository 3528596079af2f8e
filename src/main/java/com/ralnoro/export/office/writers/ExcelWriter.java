package com.ralnoro.export.office.writers;

import java.io.OutputStream;

/**
 * Writes cells to the sheet of a workbook, and saves the workbook.
 */
public interface ExcelWriter {
  /**
   * Write the specified text to the specified cell.
   * @param text the text, or null to leave the cell empty
   * @param row the row index
   * @param col the column index
   */
  void write(String text, int row, int col);

  /**
   * Write the specified text to the specified cell, with the specified style.
   * @param text the text, or null to leave the cell empty
   * @param row the row index
   * @param col the column index
   * @param styleIndex the index of a cell style of the workbook
   */
  void write(String text, int row, int col, int styleIndex);

  /**
   * Write the specified number to the specified cell, with the specified Excel format.
   * @param value the number
   * @param row the row index
   * @param col the column index
   * @param excelFormat the Excel format, or null for none
   */
  void write(double value, int row, int col, String excelFormat);

  /**
   * Write the specified formula to the specified cell.
   * @param formula the formula, without its leading '='
   * @param row the row index
   * @param col the column index
   */
  void writeFormula(String formula, int row, int col);

  /**
   * Save the workbook to the specified stream.
   * @param out the output stream
   */
  void save(OutputStream out);
}
