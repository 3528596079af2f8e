/*
 * Exports an in-memory OLAP result through OLAPExcelExporter, with Measures and Region on columns
 * and Year and Quarter on rows. It then reads the first sheet back with SheetContents and checks
 * labels, numbers and Excel formats by cell reference. One set of assertions runs for the POI
 * writer, the streaming writer and an OLAP and a relational model, so all of them must lay out the
 * sheet the same way. Further cases cover repeated labels and a result with only a column axis.
 */
package com.ralnoro.export.office.exporters;

import static org.junit.Assert.assertEquals;

import com.ralnoro.export.office.SheetContents;
import com.ralnoro.export.office.exporters.OLAPExcelExporter.OLAPWriteParameters;
import com.ralnoro.export.office.writers.ExcelWriter;
import com.ralnoro.export.office.writers.impl.POIExcelWriter;
import com.ralnoro.export.office.writers.impl.StreamingExcelWriter;
import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.storage.olap.TupleElementType;
import com.ralnoro.storage.olap.memory.InMemoryResultSet;
import com.ralnoro.storage.olap.memory.InMemoryResultSet.Axis;
import com.ralnoro.storage.olap.memory.InMemoryResultSet.Element;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class OLAPExcelExporterTest {
  private static final String MEASURES = "[Measures].[Measures]";
  private static final String REGION = "[Region].[Region]";
  private static final String YEAR = "[Time].[Year]";
  private static final String QUARTER = "[Time].[Quarter]";

  /**
   * The label pads the name with spaces, but the sheet assertions expect the bare name, so a
   * header written from the untrimmed label would fail them.
   */
  private static Element element(String name, String level, TupleElementType type) {
    return new Element(name, " " + name + " ", level, type);
  }

  /**
   * Four column tuples in measure-major order. The Axis constructor starts Sales's span at tuple 0
   * and Units's at tuple 2, and gives each region its own span.
   */
  private static Axis columns() {
    Element sales = element("Sales", MEASURES, TupleElementType.MEASURE);
    Element units = element("Units", MEASURES, TupleElementType.MEASURE);
    Element east = element("East", REGION, TupleElementType.MEMBER);
    Element west = element("West", REGION, TupleElementType.MEMBER);
    return new Axis(0, new String[] {"Measures", "Region"}, new String[] {MEASURES, REGION},
        new Element[] {sales, east}, new Element[] {sales, west}, new Element[] {units, east}, new Element[] {units, west});
  }

  private static InMemoryResultSet sales(StructureOfData structure) {
    // Data items are named after the measures Sales and Units; the sheet assertions expect
    // $#,##0.00 and #,##0 on the matching columns.
    BusinessQuery query = new BusinessQuery(new BusinessModel(structure, Locale.US),
        new DataItem("Sales", "Sales", "DOLLAR12.2", null, null, 4), new DataItem("Units", "Units", "COMMA8.", null, null, 4));
    Element y2019 = element("2019", YEAR, TupleElementType.MEMBER);
    Element y2020 = element("2020", YEAR, TupleElementType.MEMBER);
    Element q1 = element("Q1", QUARTER, TupleElementType.MEMBER);
    Element q2 = element("Q2", QUARTER, TupleElementType.MEMBER);
    // 2019 spans row tuples 0 and 1, 2020 spans tuples 2 and 3, and each quarter starts its own
    // span.
    Axis rows = new Axis(1, new String[] {"Year", "Quarter"}, new String[] {YEAR, QUARTER},
        new Element[] {y2019, q1}, new Element[] {y2019, q2}, new Element[] {y2020, q1}, new Element[] {y2020, q2});
    // Each cell is 1000 × row + 10 × column + 0.5, so its value locates it: row 0, column 3 gives
    // 30.5. The same grid serves as both raw and formatted cells.
    Object[][] cells = new Object[4][4];
    for (int r = 0; r < 4; r++) {
      for (int c = 0; c < 4; c++) {
        cells[r][c] = 1000.0 * r + 10 * c + 0.5;
      }
    }
    return new InMemoryResultSet(query, cells, cells, columns(), rows);
  }

  private static Map<String, String> export(InMemoryResultSet result, ExcelWriter writer, boolean repeatLabels) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Only the result, the writer and repeatLabels vary between tests; every other argument stays
    // fixed.
    OLAPExcelExporter.writeToStream(new OLAPWriteParameters(result, out, writer, 0, -1, false, repeatLabels, Locale.US,
        null, null, false));
    return SheetContents.read(out.toByteArray());
  }

  /**
   * Two row levels fill columns A and B, so data starts at column C. Rows 1 and 2 hold measure and
   * region headers, row 3 the level captions, and rows 4 to 7 the four row tuples.
   */
  private static void assertSalesSheet(Map<String, String> cells) {
    assertEquals(" bold", cells.get("B1"));
    // A measure label stands in the first column of its two-column span, so D1 is a bold blank.
    assertEquals("Sales bold", cells.get("C1"));
    assertEquals(" bold", cells.get("D1"));
    assertEquals("Units bold", cells.get("E1"));
    // Column-axis level captions sit in B, the last row-header column, beside their header row.
    assertEquals("Region bold", cells.get("B2"));
    assertEquals("East bold", cells.get("C2"));
    assertEquals("West bold", cells.get("F2"));
    assertEquals("Year bold", cells.get("A3"));
    assertEquals("Quarter bold", cells.get("B3"));
    assertEquals("2019 bold", cells.get("A4"));
    assertEquals("Q1 bold", cells.get("B4"));
    // C4 is cell [0][0], 0.5 under Sales with the dollar format; F4 is cell [0][3], 30.5 under
    // Units with the comma format.
    assertEquals("0.5 $#,##0.00", cells.get("C4"));
    assertEquals("30.5 #,##0", cells.get("F4"));
    // Without repeated labels, 2019 appears only on the first row of its span.
    assertEquals(" bold", cells.get("A5"));
    assertEquals("Q2 bold", cells.get("B5"));
    assertEquals("2020 bold", cells.get("A6"));
    assertEquals("Q1 bold", cells.get("B6"));
    // E7 is row tuple 3 and column tuple 2 (Units, East): 3000 + 20 + 0.5.
    assertEquals("3020.5 #,##0", cells.get("E7"));
    // 42 is 6 columns (A to F) times 7 rows, the block this layout fills, blank header cells
    // included.
    assertEquals(42, cells.size());
  }

  @Test
  public void exportsResultToWorkbook() throws Exception {
    assertSalesSheet(export(sales(StructureOfData.OLAP), new POIExcelWriter(), false));
  }

  @Test
  public void streamsResultToWorkbook() throws Exception {
    // The streaming writer must produce the same sheet as the POI writer.
    assertSalesSheet(export(sales(StructureOfData.OLAP), new StreamingExcelWriter(), false));
  }

  @Test
  public void relationalModelsRepeatedLabelsAndColumnAxisAlone() throws Exception {
    // A relational model yields the same layout as the OLAP one.
    assertSalesSheet(export(sales(StructureOfData.RELATIONAL), new POIExcelWriter(), false));

    // With repeated labels, 2019 reappears in A5 and Units reappears in F1, the second column of
    // its span.
    Map<String, String> repeated = export(sales(StructureOfData.OLAP), new POIExcelWriter(), true);
    assertEquals("2019 bold", repeated.get("A5"));
    assertEquals("Units bold", repeated.get("F1"));

    // A single grid row, since this result has no row axis.
    Object[][] cells = {{1.5, 2.5, 3.5, 4.5}};
    BusinessQuery query = sales(StructureOfData.OLAP).getBusinessQuery();
    // Given only the column axis, one header column A holds the captions, so Region moves to A2
    // and data starts at B3.
    Map<String, String> alone = export(new InMemoryResultSet(query, cells, cells, columns()), new StreamingExcelWriter(), false);
    assertEquals(" bold", alone.get("A1"));
    assertEquals("Region bold", alone.get("A2"));
    assertEquals("West bold", alone.get("C2"));
    assertEquals(" bold", alone.get("A3"));
    assertEquals("1.5 $#,##0.00", alone.get("B3"));
    assertEquals("4.5 #,##0", alone.get("E3"));
    // 15 is 5 columns (A to E) times 3 rows.
    assertEquals(15, alone.size());
  }
}
