package com.ralnoro.storage.jdbc;

/**
 * A table model that provides the raw SAS numeric value of its date and time cells.
 */
public interface RawSASNumericValueProvider {
  /**
   * Get the raw SAS numeric value at the specified cell.
   * @param row the row index
   * @param col the column index
   * @return the raw SAS numeric value, may be null
   */
  Object getRawSASNumericValue(int row, int col);
}
