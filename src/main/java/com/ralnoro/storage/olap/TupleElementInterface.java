package com.ralnoro.storage.olap;

/**
 * An element of a tuple: a member, a measure or a total.
 */
public interface TupleElementInterface {
  /**
   * Get the type of this element.
   * @return the type
   * @throws OLAPException if the element cannot be read
   */
  TupleElementType getType() throws OLAPException;

  /**
   * Get the name of this element.
   * @return the name
   * @throws OLAPException if the element cannot be read
   */
  String getName() throws OLAPException;

  /**
   * Get the label of this element.
   * @return the label
   * @throws OLAPException if the element cannot be read
   */
  String getLabel() throws OLAPException;

  /**
   * Get the unique name of the level of this element.
   * @return the unique level name
   * @throws OLAPException if the element cannot be read
   */
  String getUniqueLevelName() throws OLAPException;

  /**
   * Get the index of the first tuple of the run over which this element spans.
   * @return the minimum coordinate
   * @throws OLAPException if the element cannot be read
   */
  int getMinimumCoordinate() throws OLAPException;
}
