package com.ralnoro.storage.olap;

/**
 * The axes of an OLAP result set.
 */
public interface ResultSetMetadataInterface {
  /**
   * Get the specified range of axes.
   * @param first the index of the first axis
   * @param count the number of axes, or -1 for all
   * @return the axes
   * @throws OLAPException if the axes cannot be read
   */
  AxisInterface[] getAxes(int first, int count) throws OLAPException;

  /**
   * Get the axis with the specified number.
   * @param axisNumber the axis number: 0 for columns, 1 for rows, -1 for the slicer
   * @return the axis, or null if the result set has none with that number
   * @throws OLAPException if the axis cannot be read
   */
  AxisInterface getAxis(int axisNumber) throws OLAPException;
}
