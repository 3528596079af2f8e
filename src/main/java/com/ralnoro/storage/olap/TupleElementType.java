package com.ralnoro.storage.olap;

/**
 * The kinds of element that a tuple holds.
 */
public enum TupleElementType {
  /** An ordinary member of a dimension. */
  MEMBER,
  /** A measure. */
  MEASURE,
  /** A grand total. */
  TOTAL,
  /** A subtotal. */
  SUBTOTAL
}
