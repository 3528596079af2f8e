package com.ralnoro.export.office;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellReference;

/**
 * Reads the first sheet of a workbook back: each cell as its text, its number and Excel format,
 * or its formula, with " bold" when its font is bold.
 */
public class SheetContents {
  /**
   * Read each cell of the first sheet of the specified workbook, by its reference.
   */
  public static Map<String, String> read(byte[] workbook) throws Exception {
    Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(workbook));
    Map<String, String> cells = new TreeMap<String, String>();
    for (Row row : wb.getSheetAt(0)) {
      for (Cell cell : row) {
        String text;
        if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
          text = cell.getNumericCellValue() + " " + cell.getCellStyle().getDataFormatString();
        } else if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
          text = "=" + cell.getCellFormula();
        } else {
          text = cell.getStringCellValue();
        }
        boolean bold = wb.getFontAt(cell.getCellStyle().getFontIndex()).getBold();
        cells.put(new CellReference(cell).formatAsString(), bold ? text + " bold" : text);
      }
    }
    return cells;
  }

  /**
   * Open the first sheet of the specified workbook.
   */
  public static Sheet sheet(byte[] workbook) throws Exception {
    return WorkbookFactory.create(new ByteArrayInputStream(workbook)).getSheetAt(0);
  }
}
