package com.ralnoro.storage.olap;

/**
 * An axis of an OLAP result set: its tuples and the captions of its levels.
 */
public interface AxisInterface {
  /**
   * Get the number of this axis.
   * @return 0 for columns, 1 for rows
   * @throws OLAPException if the axis cannot be read
   */
  int getAxisNumber() throws OLAPException;

  /**
   * Get the number of tuples on this axis.
   * @return the tuple count
   * @throws OLAPException if the axis cannot be read
   */
  int getTupleCount() throws OLAPException;

  /**
   * Get the tuple at the specified index.
   * @param index the tuple index
   * @return the tuple
   * @throws OLAPException if the tuple cannot be read
   */
  TupleInterface getTuple(int index) throws OLAPException;

  /**
   * Get the specified range of tuples.
   * @param first the index of the first tuple
   * @param count the number of tuples, or -1 for all
   * @return the tuples
   * @throws OLAPException if the tuples cannot be read
   */
  TupleInterface[] getTuples(int first, int count) throws OLAPException;

  /**
   * Get the captions of the levels of this axis, in report order.
   * @return one caption per level
   * @throws OLAPException if the axis cannot be read
   */
  String[] getAxisHeaders() throws OLAPException;

  /**
   * Get the unique names of the levels of this axis, parallel to the axis headers.
   * @return one unique name per level
   * @throws OLAPException if the axis cannot be read
   */
  String[] getUniqueLevelNames() throws OLAPException;
}
