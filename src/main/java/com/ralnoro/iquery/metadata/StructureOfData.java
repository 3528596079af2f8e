package com.ralnoro.iquery.metadata;

/**
 * The structure of the data behind a business model.
 */
public enum StructureOfData {
  /** Relational tables. */
  RELATIONAL,
  /** A multidimensional cube. */
  OLAP;

  /**
   * Tell whether this structure is relational.
   * @return true for RELATIONAL
   */
  public boolean isRelational() {
    return this == RELATIONAL;
  }
}
