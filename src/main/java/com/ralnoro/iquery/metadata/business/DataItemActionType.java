package com.ralnoro.iquery.metadata.business;

/**
 * The usage of a data item in a query.
 */
public enum DataItemActionType {
  /** A data item whose values are aggregated. */
  USAGE_AGGREGATE
}
