package com.ralnoro.table;

/**
 * A table model that can be asked to count all of its rows rather than the ones it has fetched.
 */
public interface TrueRowCountCalculatedInterface {
  /**
   * Tell whether the model counts all of its rows.
   * @return true if the row count is the true row count
   */
  boolean isTrueRowCountCalculated();

  /**
   * Set whether the model counts all of its rows.
   * @param trueRowCountCalculated true to have the row count be the true row count
   */
  void setTrueRowCountCalculated(boolean trueRowCountCalculated);
}
