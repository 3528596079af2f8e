package com.ralnoro.export.office;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class maps format names to their data types, Excel formats and Excel formulas, and SAS
 * date and time values to Excel values.
 * <p>
 * A format name is made of letters, a width, a dot and a number of decimals, such as
 * <code>DOLLAR12.2</code>, <code>DATE9.</code> or <code>8.2</code>. The data type codes are -1 for
 * text, 0 for a date, 1 for a time, 2 for a datetime and 3 for a number.
 */
public class FormatMappings {
  private static final int TEXT = -1;
  private static final int DATE = 0;
  private static final int TIME = 1;
  private static final int DATETIME = 2;
  private static final int NUMBER = 3;

  private static final int SECONDS_PER_DAY = 86400;

  // Days from 1960-01-01, where SAS dates start, to 1970-01-01.
  private static final long SAS_DAYS_BEFORE_1970 = 3653;

  // Excel's serial number of 1960-01-01.
  private static final int EXCEL_SERIAL_OF_1960 = 21916;

  private static final Pattern FORMAT_NAME = Pattern.compile("([A-Z]*)(\\d*)\\.(\\d*)");

  /*
   * One mapping for the letters of a format name. A number format whose decimals count has a
   * suffix: its Excel format is the excelFormat, the decimals, then the suffix.
   */
  private static class Mapping {
    final int dataType;
    final String excelFormat;
    final String suffix;
    final String formula;

    Mapping(int dataType, String excelFormat, String suffix, String formula) {
      this.dataType = dataType;
      this.excelFormat = excelFormat;
      this.suffix = suffix;
      this.formula = formula;
    }
  }

  private static final Map<String, Mapping> MAPPINGS = new HashMap<String, Mapping>();
  static {
    MAPPINGS.put("", new Mapping(NUMBER, "0", "", null));
    MAPPINGS.put("F", new Mapping(NUMBER, "0", "", null));
    MAPPINGS.put("BEST", new Mapping(NUMBER, "General", null, null));
    MAPPINGS.put("COMMA", new Mapping(NUMBER, "#,##0", "", null));
    MAPPINGS.put("DOLLAR", new Mapping(NUMBER, "$#,##0", "", null));
    MAPPINGS.put("PERCENT", new Mapping(NUMBER, "0", "%", null));
    MAPPINGS.put("DATE", new Mapping(DATE, "ddmmmyyyy", null, null));
    MAPPINGS.put("MMDDYY", new Mapping(DATE, "mm/dd/yyyy", null, null));
    MAPPINGS.put("DDMMYY", new Mapping(DATE, "dd/mm/yyyy", null, null));
    MAPPINGS.put("YYMMDD", new Mapping(DATE, "yyyy-mm-dd", null, null));
    MAPPINGS.put("QTR", new Mapping(DATE, "General", null, "INT((MONTH(v)-1)/3)+1"));
    MAPPINGS.put("WEEKDAY", new Mapping(DATE, "General", null, "WEEKDAY(v)"));
    MAPPINGS.put("TIME", new Mapping(TIME, "h:mm:ss", null, null));
    MAPPINGS.put("DATETIME", new Mapping(DATETIME, "ddmmmyyyy hh:mm:ss", null, null));
  }

  /*
   * Returns the matcher of the specified format name if its letters have a mapping, or null.
   */
  private static Matcher match(String format) {
    Matcher matcher = null;
    if (format != null) {
      matcher = FORMAT_NAME.matcher(format.toUpperCase(Locale.ENGLISH));
      if (!matcher.matches() || !MAPPINGS.containsKey(matcher.group(1))) {
        matcher = null;
      }
    }
    return matcher;
  }

  private static Mapping getMapping(String format) {
    Matcher matcher = match(format);
    return (matcher != null) ? MAPPINGS.get(matcher.group(1)) : null;
  }

  /**
   * Get the data type of values of the specified class under the specified format.
   * <p>
   * A number class gives the format's data type, or 3 if the format is null or unknown. A date
   * class gives the format's data type if it is a date, time or datetime, and 2 otherwise. Any
   * other class gives -1.
   * @param locale the locale of the values
   * @param valueClass the class of the values
   * @param format the format name, may be null
   * @return the data type code
   */
  public static int getDataType(Locale locale, Class<?> valueClass, String format) {
    Mapping mapping = getMapping(format);
    int dataType = TEXT;
    if (Number.class.isAssignableFrom(valueClass)) {
      dataType = (mapping != null) ? mapping.dataType : NUMBER;
    } else if (Date.class.isAssignableFrom(valueClass)) {
      dataType = ((mapping != null) && (mapping.dataType != NUMBER)) ? mapping.dataType : DATETIME;
    }
    return dataType;
  }

  /**
   * Get the Excel format of the specified format name for values of the specified data type.
   * @param format the format name, may be null
   * @param dataType the data type code
   * @param locale the locale of the values
   * @return the Excel format of the format name if its data type is the specified one, or
   *         "General" otherwise
   */
  public static String getExcelFormat(String format, int dataType, Locale locale) {
    String excelFormat = "General";
    Matcher matcher = match(format);
    if (matcher != null) {
      Mapping mapping = MAPPINGS.get(matcher.group(1));
      if (mapping.dataType == dataType) {
        excelFormat = mapping.excelFormat;
        if (mapping.suffix != null) {
          StringBuilder sb = new StringBuilder(mapping.excelFormat);
          int decimals = matcher.group(3).isEmpty() ? 0 : Integer.parseInt(matcher.group(3));
          if (decimals > 0) {
            sb.append('.');
            for (int i = 0; i < decimals; i++) {
              sb.append('0');
            }
          }
          excelFormat = sb.append(mapping.suffix).toString();
        }
      }
    }
    return excelFormat;
  }

  /**
   * Tell whether Excel can show values of the specified data type under the specified format.
   * @param format the format name, may be null
   * @param dataType the data type code
   * @return true if the format is null, or known and of the specified data type
   */
  public static boolean isFormatSupported(String format, int dataType) {
    Mapping mapping = getMapping(format);
    return (format == null) || ((mapping != null) && (mapping.dataType == dataType));
  }

  /**
   * Get the SAS value of the specified date or calendar, in the default time zone.
   * @param rawValue the value, a <code>java.util.Date</code> or a <code>Calendar</code>
   * @param dataType the data type code
   * @return the days from 1960-01-01 for a date, the seconds from midnight for a time, the
   *         seconds from 1960-01-01 00:00 for a datetime, or NaN otherwise
   */
  public static double getSASDateTimeValue(Object rawValue, int dataType) {
    double sasValue = Double.NaN;
    if ((rawValue instanceof Date) || (rawValue instanceof Calendar)) {
      long millis = (rawValue instanceof Date) ? ((Date) rawValue).getTime() : ((Calendar) rawValue).getTimeInMillis();
      double seconds = (millis + TimeZone.getDefault().getOffset(millis)) / 1000.0 + SAS_DAYS_BEFORE_1970 * SECONDS_PER_DAY;
      double days = Math.floor(seconds / SECONDS_PER_DAY);
      if (dataType == DATE) {
        sasValue = days;
      } else if (dataType == TIME) {
        sasValue = seconds - days * SECONDS_PER_DAY;
      } else if (dataType == DATETIME) {
        sasValue = seconds;
      }
    }
    return sasValue;
  }

  /**
   * Get the Excel value of the specified SAS value.
   * @param dataType the data type code
   * @param value the SAS value
   * @param locale the locale of the value
   * @return the Excel serial number for a date, time or datetime, or the value for a number
   */
  public static double getExcelValue(int dataType, double value, Locale locale) {
    double excelValue = value;
    if (dataType == DATE) {
      excelValue = value + EXCEL_SERIAL_OF_1960;
    } else if (dataType == TIME) {
      excelValue = value / SECONDS_PER_DAY;
    } else if (dataType == DATETIME) {
      excelValue = value / SECONDS_PER_DAY + EXCEL_SERIAL_OF_1960;
    }
    return excelValue;
  }

  /**
   * Get the Excel formula that shows the specified Excel value under the specified format.
   * @param format the format name, may be null
   * @param excelValue the Excel value
   * @return the formula, without its leading '=', or null if the format has none
   */
  public static String getExcelFormula(String format, double excelValue) {
    String formula = null;
    Mapping mapping = getMapping(format);
    if ((mapping != null) && (mapping.formula != null)) {
      boolean whole = (excelValue == Math.floor(excelValue)) && !Double.isInfinite(excelValue);
      formula = mapping.formula.replace("v", whole ? String.valueOf((long) excelValue) : String.valueOf(excelValue));
    }
    return formula;
  }
}
