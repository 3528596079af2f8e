package com.ralnoro.export.office.writers;

/**
 * A writer that can widen a column to the header written in it.
 */
public interface SizeColumnToFitHeaderExcelWriter {
  /**
   * Write the specified header text to the specified cell, with the specified style, and widen
   * the cell's column to the text.
   * @param text the header text, or null to leave the cell empty
   * @param row the row index
   * @param col the column index
   * @param styleIndex the index of a cell style of the workbook
   */
  void writeToFitHeaderWidth(String text, int row, int col, int styleIndex);
}
