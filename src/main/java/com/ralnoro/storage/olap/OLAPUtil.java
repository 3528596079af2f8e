package com.ralnoro.storage.olap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class contains static methods that work on OLAP tuples and cells.
 */
public class OLAPUtil {
  /**
   * Get the largest number of elements in the specified tuples.
   * @param tuples the specified tuples
   * @return the most elements in a tuple, or 0 if there are no tuples
   * @throws OLAPException if a tuple cannot be read
   */
  public static int getMaximumTupleDepth(TupleInterface[] tuples) throws OLAPException {
    int depth = 0;
    for (TupleInterface tuple : tuples) {
      TupleElementInterface[] elements = tuple.getElements(0, -1);
      if ((elements != null) && (elements.length > depth)) {
        depth = elements.length;
      }
    }
    return depth;
  }

  /**
   * Get the element at the specified level of each tuple that has one.
   * @param level the level, that is the position of the element in its tuple
   * @param tuples the specified tuples
   * @param distinct true to drop an element whose name was already given
   * @param maxCount the most elements to return, or -1 for no limit
   * @return the elements, in tuple order
   * @throws OLAPException if a tuple cannot be read
   */
  public static TupleElementInterface[] getTupleElementsForLevel(int level, TupleInterface[] tuples, boolean distinct, int maxCount) throws OLAPException {
    List<TupleElementInterface> levelElements = new ArrayList<TupleElementInterface>();
    Set<String> names = new HashSet<String>();
    for (TupleInterface tuple : tuples) {
      if ((maxCount >= 0) && (levelElements.size() >= maxCount)) {
        break;
      }
      TupleElementInterface[] elements = tuple.getElements(0, -1);
      if ((elements != null) && (level < elements.length)) {
        if (!distinct || names.add(elements[level].getName())) {
          levelElements.add(elements[level]);
        }
      }
    }
    return levelElements.toArray(new TupleElementInterface[levelElements.size()]);
  }

  /**
   * Calculate the ordinal of the cell at the specified coordinates: the sum of each coordinate
   * times the tuple counts of the axes numbered below its own.
   * @param metadata the metadata of the result set
   * @param coordinates the tuple index on each axis, indexed by axis number
   * @return the cell ordinal
   * @throws OLAPException if an axis cannot be read
   */
  public static long calculateCellOrdinal(ResultSetMetadataInterface metadata, int[] coordinates) throws OLAPException {
    long ordinal = 0;
    long multiplier = 1;
    for (int n = 0; n < coordinates.length; n++) {
      ordinal += coordinates[n] * multiplier;
      AxisInterface axis = metadata.getAxis(n);
      if (axis != null) {
        multiplier *= axis.getTupleCount();
      }
    }
    return ordinal;
  }
}
