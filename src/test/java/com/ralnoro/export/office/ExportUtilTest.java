package com.ralnoro.export.office;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.export.office.exporters.RelationalExcelExporter;
import com.ralnoro.export.office.exporters.RelationalExcelExporter.RelationalWriteParameters;
import com.ralnoro.export.office.writers.impl.POIExcelWriter;
import com.ralnoro.util.UncheckedException;
import com.ralnoro.util.transforms.ObjectToStringTransform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.table.DefaultTableModel;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletResponse;

public class ExportUtilTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private File file(String name, String content) throws IOException {
    File file = folder.newFile(name);
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  private boolean isOpen(File file) throws IOException {
    File[] descriptors = new File("/proc/self/fd").listFiles();
    Assume.assumeNotNull((Object) descriptors);
    for (File descriptor : descriptors) {
      try {
        if (Files.readSymbolicLink(descriptor.toPath()).equals(file.getCanonicalFile().toPath())) {
          return true;
        }
      } catch (IOException closedMeanwhile) {
      }
    }
    return false;
  }

  @Test
  public void exportsToServletResponse() throws Exception {
    MockHttpServletResponse response = new MockHttpServletResponse();
    DefaultTableModel model = new DefaultTableModel(new Object[][] {{"Acme"}}, new Object[] {"Customer"});
    RelationalExcelExporter.writeToStream(new RelationalWriteParameters(model, ExportUtil.getOutputStream(response),
        new POIExcelWriter(), 0, -1, null, false, Locale.US, null, null, false));
    assertEquals("Acme", SheetContents.read(response.getContentAsByteArray()).get("A2"));

    MockHttpServletResponse utf8 = new MockHttpServletResponse();
    utf8.setCharacterEncoding("UTF-8");
    Writer writer = ExportUtil.createOutputStreamWriter(utf8);
    writer.write("d\u00e9j\u00e0 \u20ac");
    writer.close();
    assertArrayEquals("d\u00e9j\u00e0 \u20ac".getBytes(StandardCharsets.UTF_8), utf8.getContentAsByteArray());

    MockHttpServletResponse noCharset = new MockHttpServletResponse();
    writer = ExportUtil.createOutputStreamWriter(noCharset);
    writer.write("d\u00e9j\u00e0");
    writer.close();
    assertArrayEquals("d\u00e9j\u00e0".getBytes(StandardCharsets.ISO_8859_1), noCharset.getContentAsByteArray());

    assertNull(ExportUtil.getOutputStream(null));
    assertNull(ExportUtil.createOutputStreamWriter(null));
  }

  @Test
  public void substitutesSheetData() throws Exception {
    File zip = folder.newFile("template.zip");
    ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
    zos.putNextEntry(new ZipEntry("xl/worksheets/sheet1.xml"));
    zos.write("<worksheet><sheet<sheetData/><cols/></worksheet>".getBytes(StandardCharsets.UTF_8));
    zos.putNextEntry(new ZipEntry("xl/styles.xml"));
    zos.write("<styleSheet/>".getBytes(StandardCharsets.UTF_8));
    zos.close();
    File sheetData = file("sheetData.xml", "<sheetData><row r=\"1\"/></sheetData>");

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ExportUtil.substitute(zip, sheetData, "xl/worksheets/sheet1.xml", out);
    Map<String, String> entries = new HashMap<String, String>();
    ZipInputStream zis = new ZipInputStream(new java.io.ByteArrayInputStream(out.toByteArray()));
    for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
      ByteArrayOutputStream content = new ByteArrayOutputStream();
      ExportUtil.copyStream(zis, content);
      entries.put(entry.getName(), content.toString("UTF-8"));
    }
    assertEquals("<worksheet><sheet<sheetData><row r=\"1\"/></sheetData><cols/></worksheet>", entries.get("xl/worksheets/sheet1.xml"));
    assertEquals("<styleSheet/>", entries.get("xl/styles.xml"));
    assertFalse(isOpen(zip));

    try {
      ExportUtil.substitute(zip, sheetData, "xl/worksheets/sheet2.xml", new ByteArrayOutputStream());
      fail("an entry the zip lacks");
    } catch (IOException expected) {
    }
    assertFalse(isOpen(zip));
    assertFalse(isOpen(sheetData));
  }

  @Test
  public void copiesFiles() throws Exception {
    File source = file("source.txt", "short");
    File destination = file("destination.txt", "a longer destination");
    ExportUtil.fileCopy(source.getPath(), destination.getPath());
    assertEquals("short", new String(Files.readAllBytes(destination.toPath()), StandardCharsets.UTF_8));
    try {
      ExportUtil.fileCopy(new File(folder.getRoot(), "missing.txt").getPath(), destination.getPath());
      fail("a missing source");
    } catch (UncheckedException expected) {
    }
  }

  @Test
  public void validatesStyleIndexes() {
    Workbook workbook = new XSSFWorkbook();
    int created = workbook.createCellStyle().getIndex();
    assertEquals(0, ExportUtil.validateStyleIndex(workbook, 0));
    assertEquals(created, ExportUtil.validateStyleIndex(workbook, created));
    assertEquals(ExportUtil.INVALID_STYLE_INDEX, ExportUtil.validateStyleIndex(workbook, created + 1));
    assertEquals(ExportUtil.INVALID_STYLE_INDEX, ExportUtil.validateStyleIndex(workbook, -1));
    assertEquals(ExportUtil.INVALID_STYLE_INDEX, ExportUtil.validateStyleIndex(null, 0));
  }

  @Test
  public void findsInvalidXmlCharacters() {
    assertEquals(2, ExportUtil.indexOfInvalidXMLChar("ab\uDC00c", ExportUtil.EMOJI_CHARS));
    assertEquals(-1, ExportUtil.indexOfInvalidXMLChar("abc", ExportUtil.EMOJI_CHARS));
    assertEquals(-1, ExportUtil.indexOfInvalidXMLChar(null, ExportUtil.EMOJI_CHARS));
    String text = "a\tb\u0001c\uFFFEd \uD83D\uDE00";
    assertEquals("a\tbcd \uD83D\uDE00", ExportUtil.INVALID_NON_EMOJI_XML_PATTERN.matcher(text).replaceAll(""));
  }

  @Test
  public void sheetLayoutHelpers() {
    assertEquals("A1", ExportUtil.getCellReference(0, 0));
    assertEquals("AB10", ExportUtil.getCellReference(9, 27));
    assertArrayEquals(new int[] {2, 4}, ExportUtil.getBoundaries(2, 3, 10));
    assertArrayEquals(new int[] {5, 11}, ExportUtil.getBoundaries(5, 10, 12));
    assertArrayEquals(new int[] {0, 7}, ExportUtil.getBoundaries(-1, 0, 8));
    assertArrayEquals(new int[] {0, -1}, ExportUtil.getBoundaries(0, 0, 0));
    assertArrayEquals(new int[] {0, 1, 2}, ExportUtil.getColumnIndexes(new DefaultTableModel(1, 3)));
    assertNull(ExportUtil.getColumnIndexes(null));
    assertTrue(ExportUtil.isMissingValue("."));
    assertTrue(ExportUtil.isMissingValue("Dot"));
    assertFalse(ExportUtil.isMissingValue(" ."));
    assertSame(ObjectToStringTransform.defaultInstance, ExportUtil.getObjectToStringTransform(null));
    ObjectToStringTransform german = ExportUtil.getObjectToStringTransform(Locale.GERMANY);
    assertEquals("1.234,5", german.transform(1234.5));
    assertEquals("", german.transform(null));
  }
}
