package com.ralnoro.swing.visuals.olaptableview;

import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;

/**
 * This class relates the cells of an OLAP table to the business query behind them.
 */
public class OLAPCellRendererManager {
  /**
   * Find the data item of the specified business query that the specified tuple element names.
   * @param businessQuery the business query
   * @param tupleElement the tuple element
   * @return the data item with the element's name, or null if there is none
   * @throws OLAPException if the element cannot be read
   */
  public static DataItem findDataItem(BusinessQuery businessQuery, TupleElementInterface tupleElement) throws OLAPException {
    return businessQuery.getDataItem(tupleElement.getName());
  }
}
