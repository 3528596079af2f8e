package com.ralnoro.export.office.styles;

import java.util.IdentityHashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Makes the style of each cell type in a workbook once, and gives its index.
 */
public class CellStyleIndexProvider {
  private final Map<Workbook, Integer> headerStyleIndexes = new IdentityHashMap<Workbook, Integer>();

  /**
   * Get the index of the style for the specified cell type in the specified workbook, making the
   * style the first time. The style of a row or column header is bold.
   * @param cellType the cell type
   * @param workbook the workbook
   * @return the style index
   */
  public synchronized int getCellStyleIndexFor(CellType cellType, Workbook workbook) {
    Integer styleIndex = headerStyleIndexes.get(workbook);
    if (styleIndex == null) {
      Font font = workbook.createFont();
      font.setBold(true);
      CellStyle style = workbook.createCellStyle();
      style.setFont(font);
      styleIndex = Integer.valueOf(style.getIndex());
      headerStyleIndexes.put(workbook, styleIndex);
    }
    return styleIndex;
  }

  /**
   * Forget the styles made in the specified workbook.
   * @param workbook the workbook
   */
  public synchronized void noMoreCellStyleIndexNeeded(Workbook workbook) {
    headerStyleIndexes.remove(workbook);
  }
}
