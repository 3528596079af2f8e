/*
 * Builds two small reports in memory and saves each as an .xlsx file in the folder named by the
 * first argument, or in the current folder when there is none. The relational report pairs a
 * three-item business query with two rows of values, and RelationalExcelExporter writes it through
 * the in-memory POIExcelWriter. The OLAP report pairs a one-measure query with a result set of a
 * measure column axis and a two-year row axis, and OLAPExcelExporter writes it through the
 * StreamingExcelWriter.
 */
package com.ralnoro.export.office.example;

import com.ralnoro.export.office.exporters.OLAPExcelExporter;
import com.ralnoro.export.office.exporters.OLAPExcelExporter.OLAPWriteParameters;
import com.ralnoro.export.office.exporters.RelationalExcelExporter;
import com.ralnoro.export.office.exporters.RelationalExcelExporter.RelationalWriteParameters;
import com.ralnoro.export.office.writers.impl.POIExcelWriter;
import com.ralnoro.export.office.writers.impl.StreamingExcelWriter;
import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.storage.iquery.BusinessQueryToTableModelAdapter;
import com.ralnoro.storage.olap.TupleElementType;
import com.ralnoro.storage.olap.memory.InMemoryResultSet;
import com.ralnoro.storage.olap.memory.InMemoryResultSet.Axis;
import com.ralnoro.storage.olap.memory.InMemoryResultSet.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Exports a small business query table and a small OLAP result to two workbooks in the folder
 * that its argument names.
 */
public class ExportExample {
  /**
   * Run the example.
   * @param args the folder to write the workbooks to
   * @throws Exception if a workbook cannot be written
   */
  public static void main(String[] args) throws Exception {
    File folder = new File(args.length > 0 ? args[0] : ".");
    // The result of mkdirs is ignored, so a folder that cannot be made shows up later as a
    // FileNotFoundException when a file is opened in it.
    folder.mkdirs();

    BusinessModel relational = new BusinessModel(StructureOfData.RELATIONAL, Locale.US);
    BusinessQuery orders = new BusinessQuery(relational,
        new DataItem("customer", "Customer", null, StructureOfDataItem.STRUCTURE_COLUMN, null, 1),
        new DataItem("amount", "Amount", "DOLLAR12.2", null, null, 4),
        new DataItem("ordered", "Ordered", "DATE9.", null, null, 4));
    // Each inner array is one row, with one value per data item in the order of the query's items:
    // customer, amount, ordered.
    Object[][] rows = {{"Acme", 1234.5, 21915}, {"Globex", 99.99, 21946}};
    File table = new File(folder, "table.xlsx");
    OutputStream out = new FileOutputStream(table);
    RelationalExcelExporter.writeToStream(new RelationalWriteParameters(new BusinessQueryToTableModelAdapter(orders, rows),
        out, new POIExcelWriter(), 0, -1, null, false, Locale.US, new String[] {"Orders"}, null, true));
    // Closing the stream after the export returns ensures that the workbook bytes reach the file.
    out.close();
    System.out.println("Wrote " + table);

    BusinessModel cube = new BusinessModel(StructureOfData.OLAP, Locale.US);
    BusinessQuery sales = new BusinessQuery(cube, new DataItem("Sales", "Sales", "DOLLAR12.2", null, null, 4));
    Element measure = new Element("Sales", "Sales", "[Measures].[Measures]", TupleElementType.MEASURE);
    Axis columns = new Axis(0, new String[] {"Measures"}, new String[] {"[Measures].[Measures]"}, new Element[] {measure});
    // Each Element array is one tuple of the single Year level, so the row axis has two positions.
    Axis rowAxis = new Axis(1, new String[] {"Year"}, new String[] {"[Time].[Year]"},
        new Element[] {new Element("2019", "2019", "[Time].[Year]", TupleElementType.MEMBER)},
        new Element[] {new Element("2020", "2020", "[Time].[Year]", TupleElementType.MEMBER)});
    // There is one single-value row for each row-axis tuple, and the second array holds the
    // matching formatted texts.
    InMemoryResultSet result = new InMemoryResultSet(sales, new Object[][] {{1500.0}, {1750.25}},
        new Object[][] {{"$1,500.00"}, {"$1,750.25"}}, columns, rowAxis);
    File olap = new File(folder, "olap.xlsx");
    // This writer streams its rows, so the exporter must write them in increasing row order.
    OLAPExcelExporter.writeToStream(new OLAPWriteParameters(result, new FileOutputStream(olap), new StreamingExcelWriter(),
        0, -1, false, false, Locale.US, new String[] {"Sales by year"}, null, false));
    System.out.println("Wrote " + olap);
  }
}
