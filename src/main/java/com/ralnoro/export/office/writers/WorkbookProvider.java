package com.ralnoro.export.office.writers;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * A writer that gives the workbook its cell styles are made in.
 */
public interface WorkbookProvider {
  /**
   * Get the workbook.
   * @return the workbook
   */
  Workbook getWorkbook();
}
