package com.ralnoro.export.office.writers.impl;

import com.ralnoro.export.office.ExportUtil;
import com.ralnoro.export.office.writers.ExcelWriter;
import com.ralnoro.export.office.writers.SizeColumnToFitHeaderExcelWriter;
import com.ralnoro.export.office.writers.WorkbookProvider;
import com.ralnoro.util.UncheckedException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * An excel writer that streams the sheet data to a temporary file, and puts it into an empty
 * template workbook when saving. Rows must be written in increasing order.
 */
public class StreamingExcelWriter implements ExcelWriter, WorkbookProvider, SizeColumnToFitHeaderExcelWriter {
  private static final int MAX_COLUMN_WIDTH = 255 * 256;

  private final Workbook template = new XSSFWorkbook();
  private final Sheet sheet = template.createSheet();
  private final Map<String, Integer> formatStyleIndexes = new HashMap<String, Integer>();
  private final File sheetDataFile;
  private final Writer sheetData;
  private int currentRow = -1;

  /**
   * Create a writer, with the temporary file its sheet data goes to.
   * @throws UncheckedException if the temporary file cannot be created
   */
  public StreamingExcelWriter() {
    try {
      sheetDataFile = File.createTempFile("sheetData", ".xml");
      sheetData = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(sheetDataFile), "UTF-8"));
      sheetData.write("<sheetData>");
    } catch (IOException ioe) {
      throw new UncheckedException(ioe, null);
    }
  }

  /**
   * Get the template workbook, which holds the cell styles and column widths.
   * @return the template workbook
   */
  public Workbook getWorkbook() {
    return template;
  }

  /**
   * Write the specified text to the specified cell.
   * @param text the text, or null to leave the cell empty
   * @param row the row index
   * @param col the column index
   */
  public void write(String text, int row, int col) {
    writeCell(row, col, ExportUtil.INVALID_STYLE_INDEX, text, null, null);
  }

  /**
   * Write the specified text to the specified cell, with the specified style if the template has it.
   * @param text the text, or null to leave the cell empty
   * @param row the row index
   * @param col the column index
   * @param styleIndex the index of a cell style of the template
   */
  public void write(String text, int row, int col, int styleIndex) {
    writeCell(row, col, ExportUtil.validateStyleIndex(template, styleIndex), text, null, null);
  }

  /**
   * Write the specified number to the specified cell, with the specified Excel format.
   * @param value the number
   * @param row the row index
   * @param col the column index
   * @param excelFormat the Excel format, or null for none
   */
  public void write(double value, int row, int col, String excelFormat) {
    int styleIndex = ExportUtil.INVALID_STYLE_INDEX;
    if (excelFormat != null) {
      Integer formatStyleIndex = formatStyleIndexes.get(excelFormat);
      if (formatStyleIndex == null) {
        CellStyle style = template.createCellStyle();
        style.setDataFormat(template.createDataFormat().getFormat(excelFormat));
        formatStyleIndex = Integer.valueOf(style.getIndex());
        formatStyleIndexes.put(excelFormat, formatStyleIndex);
      }
      styleIndex = formatStyleIndex;
    }
    writeCell(row, col, styleIndex, null, String.valueOf(value), null);
  }

  /**
   * Write the specified formula to the specified cell.
   * @param formula the formula, without its leading '='
   * @param row the row index
   * @param col the column index
   */
  public void writeFormula(String formula, int row, int col) {
    writeCell(row, col, ExportUtil.INVALID_STYLE_INDEX, null, null, formula);
  }

  /**
   * Write the specified header text to the specified cell, with the specified style, and widen
   * the template's column to the text.
   * @param text the header text, or null to leave the cell empty
   * @param row the row index
   * @param col the column index
   * @param styleIndex the index of a cell style of the template
   */
  public void writeToFitHeaderWidth(String text, int row, int col, int styleIndex) {
    write(text, row, col, styleIndex);
    if (text != null) {
      int width = Math.min((text.length() + 2) * 256, MAX_COLUMN_WIDTH);
      if (width > sheet.getColumnWidth(col)) {
        sheet.setColumnWidth(col, width);
      }
    }
  }

  /**
   * Save the workbook to the specified stream, which is closed, and delete the temporary files.
   * @param out the output stream
   * @throws UncheckedException if an IOException is encountered
   */
  public void save(OutputStream out) {
    File templateFile = null;
    try {
      if (currentRow >= 0) {
        sheetData.write("</row>");
      }
      sheetData.write("</sheetData>");
      sheetData.close();
      templateFile = File.createTempFile("template", ".xlsx");
      try (OutputStream templateOut = new FileOutputStream(templateFile)) {
        template.write(templateOut);
      }
      ExportUtil.substitute(templateFile, sheetDataFile, "xl/worksheets/sheet1.xml", out);
    } catch (IOException ioe) {
      throw new UncheckedException(ioe, null);
    } finally {
      sheetDataFile.delete();
      if (templateFile != null) {
        templateFile.delete();
      }
    }
  }

  /*
   * Appends one cell, holding text, a number or a formula, to the sheet data, opening its row
   * first when the row changes.
   */
  private void writeCell(int row, int col, int styleIndex, String text, String number, String formula) {
    try {
      if (row != currentRow) {
        if (currentRow >= 0) {
          sheetData.write("</row>");
        }
        sheetData.write("<row r=\"" + (row + 1) + "\">");
        currentRow = row;
      }
      sheetData.write("<c r=\"" + ExportUtil.getCellReference(row, col) + "\"");
      if (styleIndex != ExportUtil.INVALID_STYLE_INDEX) {
        sheetData.write(" s=\"" + styleIndex + "\"");
      }
      if (text != null) {
        sheetData.write(" t=\"inlineStr\"><is><t xml:space=\"preserve\">" + escape(text) + "</t></is></c>");
      } else if (number != null) {
        sheetData.write("><v>" + number + "</v></c>");
      } else if (formula != null) {
        sheetData.write("><f>" + escape(formula) + "</f></c>");
      } else {
        sheetData.write("/>");
      }
    } catch (IOException ioe) {
      throw new UncheckedException(ioe, null);
    }
  }

  private static String escape(String text) {
    String valid = ExportUtil.INVALID_NON_EMOJI_XML_PATTERN.matcher(text).replaceAll("");
    return valid.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
