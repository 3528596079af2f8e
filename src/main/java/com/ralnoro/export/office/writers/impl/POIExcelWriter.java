package com.ralnoro.export.office.writers.impl;

import com.ralnoro.export.office.ExportUtil;
import com.ralnoro.export.office.writers.ExcelWriter;
import com.ralnoro.export.office.writers.WorkbookProvider;
import com.ralnoro.util.UncheckedException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * An excel writer that builds the whole workbook in memory, with cells written in any order.
 */
public class POIExcelWriter implements ExcelWriter, WorkbookProvider {
  private final Workbook workbook = new XSSFWorkbook();
  private final Sheet sheet = workbook.createSheet();
  private final Map<String, CellStyle> formatStyles = new HashMap<String, CellStyle>();

  /**
   * Get the workbook being written.
   * @return the workbook
   */
  public Workbook getWorkbook() {
    return workbook;
  }

  /**
   * Write the specified text to the specified cell.
   * @param text the text, or null to leave the cell empty
   * @param row the row index
   * @param col the column index
   */
  public void write(String text, int row, int col) {
    Cell cell = getCell(row, col);
    if (text != null) {
      cell.setCellValue(text);
    }
  }

  /**
   * Write the specified text to the specified cell, with the specified style if the workbook has it.
   * @param text the text, or null to leave the cell empty
   * @param row the row index
   * @param col the column index
   * @param styleIndex the index of a cell style of the workbook
   */
  public void write(String text, int row, int col, int styleIndex) {
    write(text, row, col);
    int validStyleIndex = ExportUtil.validateStyleIndex(workbook, styleIndex);
    if (validStyleIndex != ExportUtil.INVALID_STYLE_INDEX) {
      getCell(row, col).setCellStyle(workbook.getCellStyleAt((short) validStyleIndex));
    }
  }

  /**
   * Write the specified number to the specified cell, with the specified Excel format.
   * @param value the number
   * @param row the row index
   * @param col the column index
   * @param excelFormat the Excel format, or null for none
   */
  public void write(double value, int row, int col, String excelFormat) {
    Cell cell = getCell(row, col);
    cell.setCellValue(value);
    if (excelFormat != null) {
      CellStyle style = formatStyles.get(excelFormat);
      if (style == null) {
        style = workbook.createCellStyle();
        style.setDataFormat(workbook.createDataFormat().getFormat(excelFormat));
        formatStyles.put(excelFormat, style);
      }
      cell.setCellStyle(style);
    }
  }

  /**
   * Write the specified formula to the specified cell.
   * @param formula the formula, without its leading '='
   * @param row the row index
   * @param col the column index
   */
  public void writeFormula(String formula, int row, int col) {
    getCell(row, col).setCellFormula(formula);
  }

  /**
   * Save the workbook to the specified stream.
   * @param out the output stream
   * @throws UncheckedException if an IOException is encountered
   */
  public void save(OutputStream out) {
    try {
      workbook.write(out);
    } catch (IOException ioe) {
      throw new UncheckedException(ioe, null);
    }
  }

  private Cell getCell(int rowIndex, int col) {
    Row row = sheet.getRow(rowIndex);
    if (row == null) {
      row = sheet.createRow(rowIndex);
    }
    Cell cell = row.getCell(col);
    if (cell == null) {
      cell = row.createCell(col);
    }
    return cell;
  }
}
