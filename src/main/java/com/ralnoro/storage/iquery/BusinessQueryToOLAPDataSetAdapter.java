package com.ralnoro.storage.iquery;

import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.swing.visuals.olaptableview.OLAPCellRendererManager;

/**
 * This class relates an OLAP data set to the business query it is the result of.
 */
public class BusinessQueryToOLAPDataSetAdapter {
  /**
   * Get the format of the data item that the specified tuple element names.
   * @param businessQuery the business query
   * @param tupleElement the tuple element
   * @return the data item's format, or null if there is no such data item
   * @throws OLAPException if the element cannot be read
   */
  public static String getFormat(BusinessQuery businessQuery, TupleElementInterface tupleElement) throws OLAPException {
    DataItem dataItem = OLAPCellRendererManager.findDataItem(businessQuery, tupleElement);
    return (dataItem != null) ? dataItem.getFormat() : null;
  }
}
