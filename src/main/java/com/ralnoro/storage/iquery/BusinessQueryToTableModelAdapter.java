package com.ralnoro.storage.iquery;

import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.table.FormattedInterface;
import com.ralnoro.util.transforms.ObjectToStringTransform;

import javax.swing.table.AbstractTableModel;

/**
 * A table model over the result rows of a business query: column c is the query's data item c.
 */
public class BusinessQueryToTableModelAdapter extends AbstractTableModel implements FormattedInterface, BusinessQueryProviderInterface {
  private static final long serialVersionUID = 1L;

  private final BusinessQuery businessQuery;
  private final Object[][] rows;

  /**
   * Create a table model over the specified result rows of the specified business query.
   * @param businessQuery the business query
   * @param rows the result rows, one value per data item
   */
  public BusinessQueryToTableModelAdapter(BusinessQuery businessQuery, Object[][] rows) {
    this.businessQuery = businessQuery;
    this.rows = rows;
  }

  /**
   * Get the business query.
   * @return the business query
   */
  public BusinessQuery getBusinessQuery() {
    return businessQuery;
  }

  /**
   * Get the data item of the specified column.
   * @param col the column index
   * @return the data item
   */
  public DataItem getDataItem(int col) {
    return businessQuery.getDataItems().get(col);
  }

  /**
   * Get the number of result rows.
   * @return the row count
   */
  public int getRowCount() {
    return rows.length;
  }

  /**
   * Get the number of data items.
   * @return the column count
   */
  public int getColumnCount() {
    return businessQuery.getDataItems().size();
  }

  /**
   * Get the label of the data item of the specified column.
   * @param col the column index
   * @return the column name
   */
  @Override
  public String getColumnName(int col) {
    return getDataItem(col).getLabel();
  }

  /**
   * Get the value at the specified cell.
   * @param row the row index
   * @param col the column index
   * @return the value, may be null
   */
  public Object getValueAt(int row, int col) {
    return rows[row][col];
  }

  /**
   * Get the format of the data item of the specified column.
   * @param col the column index
   * @return the format name, may be null
   */
  public String getFormat(int col) {
    return getDataItem(col).getFormat();
  }

  /**
   * Get the class of the first non-null value of the specified column.
   * @param col the column index
   * @return the class of the column's values, or Object if all are null
   */
  public Class<?> getUnformattedColumnClass(int col) {
    Class<?> columnClass = Object.class;
    for (Object[] row : rows) {
      if (row[col] != null) {
        columnClass = row[col].getClass();
        break;
      }
    }
    return columnClass;
  }

  /**
   * Get the value at the specified cell.
   * @param row the row index
   * @param col the column index
   * @return the value, may be null
   */
  public Object getUnformattedValueAt(int row, int col) {
    return getValueAt(row, col);
  }

  /**
   * Get the value at the specified cell as a string of the default locale.
   * @param row the row index
   * @param col the column index
   * @return the formatted value
   */
  public String getFormattedValueAt(int row, int col) {
    return ObjectToStringTransform.defaultInstance.transform(getValueAt(row, col)).toString();
  }
}
