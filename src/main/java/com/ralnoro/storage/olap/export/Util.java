package com.ralnoro.storage.olap.export;

import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;

/**
 * This class contains static methods used when exporting OLAP data.
 */
public class Util {
  /**
   * Constant indicating that a tuple holds no measure element.
   */
  public static final int INVALID_MEASURE_ELEMENT_INDEX = -1;

  /**
   * Get the index of the measure element among the specified tuple elements.
   * @param elements the elements of a tuple
   * @return the index of the first measure element, or INVALID_MEASURE_ELEMENT_INDEX if none
   * @throws OLAPException if an element cannot be read
   */
  public static int getMeasureElementIndex(TupleElementInterface[] elements) throws OLAPException {
    int measureElementIndex = INVALID_MEASURE_ELEMENT_INDEX;
    for (int i = 0; i < elements.length; i++) {
      if (elements[i].getType() == TupleElementType.MEASURE) {
        measureElementIndex = i;
        break;
      }
    }
    return measureElementIndex;
  }
}
