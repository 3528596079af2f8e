package com.ralnoro.storage.olap;

/**
 * A tuple of an axis: one element per level.
 */
public interface TupleInterface {
  /**
   * Get the specified range of elements.
   * @param first the index of the first element
   * @param count the number of elements, or -1 for all
   * @return the elements
   * @throws OLAPException if the elements cannot be read
   */
  TupleElementInterface[] getElements(int first, int count) throws OLAPException;

  /**
   * Get the axis of this tuple.
   * @return the axis
   * @throws OLAPException if the axis cannot be read
   */
  AxisInterface getAxis() throws OLAPException;
}
