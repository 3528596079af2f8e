package com.ralnoro.export.office.exporters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoro.export.office.SheetContents;
import com.ralnoro.export.office.exporters.RelationalExcelExporter.RelationalWriteParameters;
import com.ralnoro.export.office.writers.ExcelWriter;
import com.ralnoro.export.office.writers.impl.POIExcelWriter;
import com.ralnoro.export.office.writers.impl.StreamingExcelWriter;
import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.storage.iquery.BusinessQueryToTableModelAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;

public class RelationalExcelExporterTest {
  private static final int DEFAULT_WIDTH = 2048;

  private static BusinessQueryToTableModelAdapter orders() {
    BusinessQuery query = new BusinessQuery(new BusinessModel(StructureOfData.RELATIONAL, Locale.US),
        new DataItem("customer", "Customer name", null, StructureOfDataItem.STRUCTURE_COLUMN, null, 1),
        new DataItem("amount", "Amount", "DOLLAR12.2", null, null, 4),
        new DataItem("ordered", "Date ordered", "DATE9.", null, null, 4));
    Object[][] rows = {{"Acme", 1.5, 21914}, {"Globex", 1234.5, 21915}, {"Initech", 99.99, 21946}, {"Umbrella", 7.0, 21975}};
    return new BusinessQueryToTableModelAdapter(query, rows);
  }

  private static byte[] export(TableModel model, ExcelWriter writer, int[] columns, boolean rawData) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    RelationalExcelExporter.writeToStream(new RelationalWriteParameters(model, out, writer, 1, 2, columns, rawData,
        Locale.US, new String[] {"Orders", "2020"}, new String[] {"End"}, true));
    return out.toByteArray();
  }

  @Test
  public void exportsTableToWorkbook() throws Exception {
    byte[] workbook = export(orders(), new POIExcelWriter(), new int[] {2, 0}, false);
    Map<String, String> cells = SheetContents.read(workbook);
    assertEquals("Orders", cells.get("A1"));
    assertEquals("2020", cells.get("A2"));
    assertEquals("Date ordered bold", cells.get("A4"));
    assertEquals("Customer name bold", cells.get("B4"));
    assertEquals("43831.0 ddmmmyyyy", cells.get("A5"));
    assertEquals("Globex", cells.get("B5"));
    assertEquals("43862.0 ddmmmyyyy", cells.get("A6"));
    assertEquals("Initech", cells.get("B6"));
    assertEquals("End", cells.get("A7"));
    assertEquals(9, cells.size());
    assertTrue(SheetContents.sheet(workbook).getColumnWidth(1) > DEFAULT_WIDTH);
  }

  @Test
  public void streamsTableToWorkbook() throws Exception {
    Set<String> tempFiles = tempFiles();
    byte[] streamed = export(orders(), new StreamingExcelWriter(), null, false);
    assertEquals(tempFiles, tempFiles());

    Map<String, String> cells = SheetContents.read(streamed);
    assertEquals(SheetContents.read(export(orders(), new POIExcelWriter(), null, false)), cells);
    assertEquals("1234.5 $#,##0.00", cells.get("B5"));
    Sheet sheet = SheetContents.sheet(streamed);
    assertTrue(sheet.getColumnWidth(0) > DEFAULT_WIDTH);
    assertTrue(sheet.getColumnWidth(2) > sheet.getColumnWidth(1));

    DefaultTableModel text = new DefaultTableModel(new Object[][] {{"x"}, {"a<b & c\u0001 \uD83D\uDE00"}}, new Object[] {"Text"});
    assertEquals("a<b & c \uD83D\uDE00", SheetContents.read(export(text, new StreamingExcelWriter(), null, false)).get("A5"));
  }

  @Test
  public void plainModelsAndRawData() throws Exception {
    DefaultTableModel plain = new DefaultTableModel(new Object[][] {{"a", 1.0}, {"b", 1234.5}}, new Object[] {"Name", "Value"});
    Map<String, String> cells = SheetContents.read(export(plain, new POIExcelWriter(), null, false));
    assertEquals("1,234.5", cells.get("B5"));

    cells = SheetContents.read(export(orders(), new POIExcelWriter(), null, true));
    assertEquals("1234.5 General", cells.get("B5"));
    assertEquals("43831.0 General", cells.get("C5"));
  }

  private static Set<String> tempFiles() {
    Set<String> names = new HashSet<String>();
    for (String name : new File(System.getProperty("java.io.tmpdir")).list()) {
      if (name.startsWith("sheetData") || name.startsWith("template")) {
        names.add(name);
      }
    }
    return names;
  }
}
