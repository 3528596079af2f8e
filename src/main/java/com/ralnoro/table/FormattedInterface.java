package com.ralnoro.table;

/**
 * A table model that holds, beside its display values, the unformatted values and the format of
 * each column.
 */
public interface FormattedInterface {
  /**
   * Get the format name of the specified column.
   * @param col the column index
   * @return the format name, or null if the column has none
   */
  String getFormat(int col);

  /**
   * Get the class of the unformatted values of the specified column.
   * @param col the column index
   * @return the class of the column's unformatted values
   */
  Class<?> getUnformattedColumnClass(int col);

  /**
   * Get the unformatted value at the specified cell.
   * @param row the row index
   * @param col the column index
   * @return the unformatted value, may be null
   */
  Object getUnformattedValueAt(int row, int col);

  /**
   * Get the formatted value at the specified cell.
   * @param row the row index
   * @param col the column index
   * @return the formatted value, may be null
   */
  String getFormattedValueAt(int row, int col);
}
