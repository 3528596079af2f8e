package com.ralnoro.iquery.metadata.business;

import java.util.Arrays;
import java.util.List;

/**
 * A business query: its business model and its data items, in order.
 */
public class BusinessQuery {
  private final BusinessModel businessModel;
  private final List<DataItem> dataItems;

  /**
   * Create a business query.
   * @param businessModel the business model
   * @param dataItems the data items, in order
   */
  public BusinessQuery(BusinessModel businessModel, DataItem... dataItems) {
    this.businessModel = businessModel;
    this.dataItems = Arrays.asList(dataItems);
  }

  /**
   * Get the business model.
   * @return the business model
   */
  public BusinessModel getBusinessModel() {
    return businessModel;
  }

  /**
   * Get the data items, in order.
   * @return the data items
   */
  public List<DataItem> getDataItems() {
    return dataItems;
  }

  /**
   * Get the data item with the specified name.
   * @param name the name
   * @return the data item, or null if the query has none with that name
   */
  public DataItem getDataItem(String name) {
    DataItem found = null;
    for (DataItem dataItem : dataItems) {
      if (dataItem.getName().equals(name)) {
        found = dataItem;
        break;
      }
    }
    return found;
  }
}
