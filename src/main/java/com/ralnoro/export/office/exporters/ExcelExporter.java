package com.ralnoro.export.office.exporters;

import com.ralnoro.export.office.writers.ExcelWriter;

import java.io.OutputStream;
import java.util.Locale;

/**
 * The base class of the exporters that write report data to an Excel sheet.
 */
public abstract class ExcelExporter {
  /**
   * Write the specified header lines, one a row in column 0, from the specified row on.
   * @param firstRow the row of the first line
   * @param lines the header lines, or null for none
   * @param writer the excel writer
   */
  protected static void writeSheetHeaders(int firstRow, String[] lines, ExcelWriter writer) {
    writeLines(firstRow, lines, writer);
  }

  /**
   * Write the specified footer lines, one a row in column 0, from the specified row on.
   * @param firstRow the row of the first line
   * @param lines the footer lines, or null for none
   * @param writer the excel writer
   */
  protected static void writeSheetFooters(int firstRow, String[] lines, ExcelWriter writer) {
    writeLines(firstRow, lines, writer);
  }

  private static void writeLines(int firstRow, String[] lines, ExcelWriter writer) {
    if (lines != null) {
      for (int i = 0; i < lines.length; i++) {
        writer.write(lines[i], firstRow + i, 0);
      }
    }
  }

  /**
   * The parameters of an export: what to write, where, and how.
   */
  public static class WriteParameters {
    private final Object model;
    private final OutputStream outputStream;
    private final ExcelWriter writer;
    private final int startRow;
    private final int rowCount;
    private final boolean rawData;
    private final Locale locale;
    private final String[] headers;
    private final String[] footers;
    private final boolean autosizeColumnToFitHeader;

    /**
     * Create the parameters of an export.
     * @param model the data to export
     * @param outputStream the stream the workbook is saved to
     * @param writer the excel writer
     * @param startRow the index of the first data row to write
     * @param rowCount the number of data rows to write, or -1 for all
     * @param isRawData true to write the values without their formats
     * @param locale the locale in which to format data, may be null
     * @param headers the lines above the data, or null
     * @param footers the lines below the data, or null
     * @param isAutosizeColumnToFitHeader true to size the columns to their headers
     */
    public WriteParameters(Object model, OutputStream outputStream, ExcelWriter writer, int startRow, int rowCount,
        boolean isRawData, Locale locale, String[] headers, String[] footers, boolean isAutosizeColumnToFitHeader) {
      this.model = model;
      this.outputStream = outputStream;
      this.writer = writer;
      this.startRow = startRow;
      this.rowCount = rowCount;
      this.rawData = isRawData;
      this.locale = locale;
      this.headers = headers;
      this.footers = footers;
      this.autosizeColumnToFitHeader = isAutosizeColumnToFitHeader;
    }

    /**
     * Get the data to export.
     * @return the model
     */
    public Object getModel() {
      return model;
    }

    /**
     * Get the stream the workbook is saved to.
     * @return the output stream
     */
    public OutputStream getOutputStream() {
      return outputStream;
    }

    /**
     * Get the excel writer.
     * @return the writer
     */
    public ExcelWriter getWriter() {
      return writer;
    }

    /**
     * Get the index of the first data row to write.
     * @return the start row
     */
    public int getStartRow() {
      return startRow;
    }

    /**
     * Get the number of data rows to write.
     * @return the row count, or -1 for all
     */
    public int getRowCount() {
      return rowCount;
    }

    /**
     * Tell whether the values are written without their formats.
     * @return true for raw data
     */
    public boolean isRawData() {
      return rawData;
    }

    /**
     * Get the locale in which to format data.
     * @return the locale, may be null
     */
    public Locale getLocale() {
      return locale;
    }

    /**
     * Get the lines above the data.
     * @return the header lines, or null
     */
    public String[] getHeaders() {
      return headers;
    }

    /**
     * Get the lines below the data.
     * @return the footer lines, or null
     */
    public String[] getFooters() {
      return footers;
    }

    /**
     * Tell whether the columns are sized to their headers.
     * @return true to size the columns to their headers
     */
    public boolean isAutosizeColumnToFitHeader() {
      return autosizeColumnToFitHeader;
    }
  }
}
