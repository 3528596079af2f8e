package com.ralnoro.iquery.metadata.business;

/**
 * The structure of a data item.
 */
public enum StructureOfDataItem {
  /** A data item that is a column of a table. */
  STRUCTURE_COLUMN
}
