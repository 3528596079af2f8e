/*
 * Checks how FormatMappings and ExportUtil turn a display format and a type code into Excel
 * output. That output is an Excel number format, a formula for formats with no format equivalent,
 * date and time serial values, and text or missing flags. The directive helper passes
 * getExcelFormat's result back into getExcelXMLNumericFormattingDirective, so every directive
 * check also tests the format table. Type codes 0 to 3 are paired with date, time, datetime and
 * plain number formats respectively.
 */
package com.ralnoro.export.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;

public class FormatMappingsTest {
  private static final Locale US = Locale.US;

  /**
   * Looks up the Excel format for the same format and type first and passes it as the last
   * argument, so the directive follows the table mapping.
   */
  private static ExcelDirectives directive(Object raw, String format, int dataType, String formatted, boolean asText) {
    return ExportUtil.getExcelXMLNumericFormattingDirective(raw, format, dataType, US, formatted, asText,
        FormatMappings.getExcelFormat(format, dataType, US));
  }

  @Test
  public void valueDirectives() {
    ExcelDirectives dollars = directive(1234.5, "DOLLAR12.2", 3, "$1,234.50", false);
    assertEquals(1234.5, dollars.value, 0);
    assertEquals("$#,##0.00", dollars.format);
    assertNull(dollars.formula);

    // The SAS day count 21915 becomes the Excel serial 43831, an offset of 21916 days; the
    // formatted text 01JAN2020 names the same day.
    ExcelDirectives date = directive(21915, "DATE9.", 0, "01JAN2020", false);
    assertEquals(43831, date.value, 0);
    assertEquals("ddmmmyyyy", date.format);

    // Month 0 is January, so this is 10:30 on 1 January 2020 in the default time zone; 10.5 hours
    // out of 24 is 0.4375 of a day, added to serial 43831.
    Date morning = new GregorianCalendar(2020, 0, 1, 10, 30).getTime();
    assertEquals(43831.4375, directive(morning, "DATETIME20.", 2, null, false).value, 1e-9);
    // QTR. has no Excel format, so the quarter comes back as a formula built around the Excel
    // serial 43831 rather than the day count 21915.
    assertEquals("INT((MONTH(43831)-1)/3)+1", directive(21915, "QTR.", 0, "1", false).formula);

    // An unmapped format falls back to the formatted text as a literal format, with each character
    // escaped by a backslash.
    assertEquals("\\5\\ \\k\\g", directive(5, "KILO8.", 3, "5 kg", false).format);
    // The asText flag alone forces text, even for a numeric value.
    assertTrue(directive(5, "KILO8.", 3, "5 kg", true).treatAsText);
    // A raw value that is not a number is flagged as text instead of being converted.
    assertTrue(directive("abc", "8.2", 3, null, false).treatAsText);
    // Both a single dot and NaN count as missing.
    assertTrue(directive(".", "8.2", 3, null, false).missing);
    assertTrue(directive(Double.NaN, "8.2", 3, null, false).missing);
  }

  @Test
  public void excelFormatsOfTheTable() {
    // Each row holds a format, its type code and the expected Excel format. The lowercase entry
    // shows that lookup ignores case. DATE9. with type 3, a null format, an unknown name and
    // DOLLAR12 without its dot all fall back to General.
    String[][] formats = {
        {"8.", "3", "0"}, {"F8.2", "3", "0.00"}, {"BEST12.", "3", "General"}, {"COMMA10.", "3", "#,##0"},
        {"comma10.1", "3", "#,##0.0"}, {"DOLLAR8.", "3", "$#,##0"}, {"PERCENT6.", "3", "0%"},
        {"PERCENT8.2", "3", "0.00%"}, {"MMDDYY10.", "0", "mm/dd/yyyy"}, {"DDMMYY10.", "0", "dd/mm/yyyy"},
        {"YYMMDD10.", "0", "yyyy-mm-dd"}, {"WEEKDAY.", "0", "General"}, {"TIME8.", "1", "h:mm:ss"},
        {"DATETIME20.", "2", "ddmmmyyyy hh:mm:ss"}, {"DATE9.", "3", "General"}, {null, "3", "General"},
        {"KILO8.", "3", "General"}, {"DOLLAR12", "3", "General"}};
    for (String[] format : formats) {
      // The format name is the failure message, so a broken mapping names its row.
      assertEquals(format[0], format[2], FormatMappings.getExcelFormat(format[0], Integer.parseInt(format[1]), US));
    }
    // WEEKDAY. maps to General because its result comes from this formula around the Excel value;
    // DATE9. has a plain format mapping and yields no formula.
    assertEquals("WEEKDAY(43831.5)", FormatMappings.getExcelFormula("WEEKDAY.", 43831.5));
    assertNull(FormatMappings.getExcelFormula("DATE9.", 43831));
  }

  @Test
  public void dataTypesAndSupport() {
    // For numeric classes the format decides the type: no format or an unknown one gives 3, and a
    // date format gives 0. For Time and Date the class wins over the format, and String gives -1.
    assertEquals(3, FormatMappings.getDataType(US, Integer.class, null));
    assertEquals(3, FormatMappings.getDataType(US, Double.class, "KILO8."));
    assertEquals(0, FormatMappings.getDataType(US, Double.class, "DATE9."));
    assertEquals(1, FormatMappings.getDataType(US, java.sql.Time.class, "TIME8."));
    assertEquals(2, FormatMappings.getDataType(US, Date.class, "DOLLAR8."));
    assertEquals(-1, FormatMappings.getDataType(US, String.class, "DATE9."));

    // A null format is supported, but MMDDYY10. only with type 0, and the unknown KILO8. not at
    // all.
    assertTrue(FormatMappings.isFormatSupported(null, 3));
    assertTrue(FormatMappings.isFormatSupported("MMDDYY10.", 0));
    assertFalse(FormatMappings.isFormatSupported("MMDDYY10.", 3));
    assertFalse(FormatMappings.isFormatSupported("KILO8.", 3));
  }

  @Test
  public void sasAndExcelDateTimeValues() {
    GregorianCalendar morning = new GregorianCalendar(2020, 0, 1, 10, 30);
    // Type 0 gives the SAS day count 21915, type 1 the seconds since midnight (10.5 × 3600 =
    // 37800), and type 2 days × 86400 plus those seconds.
    assertEquals(21915, FormatMappings.getSASDateTimeValue(morning, 0), 0);
    assertEquals(37800, FormatMappings.getSASDateTimeValue(morning, 1), 0);
    assertEquals(21915 * 86400.0 + 37800, FormatMappings.getSASDateTimeValue(morning.getTime(), 2), 0);
    // A string input or an unsupported type code gives NaN.
    assertTrue(Double.isNaN(FormatMappings.getSASDateTimeValue("2020-01-01", 0)));
    assertTrue(Double.isNaN(FormatMappings.getSASDateTimeValue(morning, 3)));

    // Type 1 seconds become a day fraction, 37800 / 86400 = 0.4375, while type 3 numbers pass
    // through unchanged.
    assertEquals(0.4375, FormatMappings.getExcelValue(1, 37800, US), 1e-12);
    assertEquals(12.5, FormatMappings.getExcelValue(3, 12.5, US), 0);
  }
}
