package com.ralnoro.storage.olap;

/**
 * The result of an OLAP query: its metadata and its cells, addressed by ordinal.
 */
public interface ResultSetInterface {
  /**
   * Get the metadata of this result set.
   * @return the metadata
   * @throws OLAPException if the metadata cannot be read
   */
  ResultSetMetadataInterface getResultSetMetadata() throws OLAPException;

  /**
   * Get the raw values of the cells in the specified ordinal range.
   * @param firstOrdinal the first ordinal
   * @param lastOrdinal the last ordinal, inclusive
   * @return the raw values
   * @throws OLAPException if the cells cannot be read
   */
  Object[] getCells(long firstOrdinal, long lastOrdinal) throws OLAPException;

  /**
   * Get the formatted values of the cells in the specified ordinal range.
   * @param firstOrdinal the first ordinal
   * @param lastOrdinal the last ordinal, inclusive
   * @return the formatted values
   * @throws OLAPException if the cells cannot be read
   */
  Object[] getFormattedCells(long firstOrdinal, long lastOrdinal) throws OLAPException;
}
