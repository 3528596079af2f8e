package com.ralnoro.export.office.styles;

/**
 * The kinds of cell that get a style of their own.
 */
public enum CellType {
  /** A row or column header cell. */
  ROW_COLUMN_HEADER
}
