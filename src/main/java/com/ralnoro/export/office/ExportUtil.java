package com.ralnoro.export.office;

import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.iquery.BusinessQueryToTableModelAdapter;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.OLAPUtil;
import com.ralnoro.storage.olap.ResultSetInterface;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.swing.visuals.olaptableview.OLAPCellRendererManager;
import com.ralnoro.table.FormattedInterface;
import com.ralnoro.util.Strings;
import com.ralnoro.util.UncheckedException;
import com.ralnoro.util.transforms.ObjectToStringTransform;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.swing.table.TableModel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellReference;

/**
 * This class contains static methods that can be used by the different
 * data export classes.
 */
public class ExportUtil {
  /**
   * Constant indicating that no valid style index is available.
   */
  public static final int INVALID_STYLE_INDEX = -1;

  static final Logger logger = Logger.getLogger(ExportUtil.class.getName());

  /**
   * Compared by exact string. isMissingValue doesn't trim, while the directive method trims before
   * checking.
   */
  private static List<String> sasMissingValues = new ArrayList<String>();
  static {
    sasMissingValues.add(".");
    sasMissingValues.add("Dot");
  }

  /**
   * Get the output stream for the specified servlet response.
   * <p>
   * If servletResponse is non-null, returns <code>servletResponse.getOutputStream()</code>.
   * <p>
   * If servletResponse is null, returns <code>null</code>.
   * @param servletResponse the ServletResponse whose OutputStream is desired
   * @return the OutputStream associated with the specified servlet response
   *         (ServletOutputStream), if non-null; otherwise, returns null if servletResponse is
   *         null.
   * @throws UncheckedException if an IOException is encountered
   */
  public static OutputStream getOutputStream(ServletResponse servletResponse) {
    OutputStream outputStream = null;
    if (servletResponse != null) {
      try {
        outputStream = servletResponse.getOutputStream();
      } catch (IOException oe) {
        // An IOException from the response is rethrown unchecked; a null response simply gives
        // null.
        throw new UncheckedException(oe, null);
      }
    }
    return outputStream;
  }

  /**
   * Get an array with the indexes of the specified table model.
   * @param tm the specified table model, may be null
   * @return an array with the column indexes of the specified table model, or null if the table model is null.
   */
  public static int[] getColumnIndexes(TableModel tm) {
    int[] columns = null;
    if (tm != null) {
      int cc = tm.getColumnCount();
      columns = new int[cc];
      for (int i = 0; i < cc; i++) {
        // Identity mapping: a model with 3 columns gives {0, 1, 2}; a model with no columns gives
        // an empty array.
        columns[i] = i;
      }
    }
    return columns;
  }

  /**
   * Validate the specified boundaries, producing correct (valid) boundaries.
   * @param startRow a row number >= 0 and <= nTuples, or < 0
   * @param nRows a number of rows >= 0 and <= nTuples, or < 0
   * @param nTuples a non-negative number of rows
   * @return an integer array with the start row and end row, in the range [0 ... nTuples-1]
   */
  public static int[] getBoundaries(int startRow, int nRows, int nTuples) {
    int sRow;
    // The start row is kept only when 0 < startRow < nTuples. The end row is inclusive and clipped
    // to the last row. For example, (2, 3, 10) gives {2, 4}; (5, 10, 12) gives {5, 11}; (-1, 0, 8)
    // gives {0, 7}. With nTuples 0 the result is {0, -1}, an empty range.
    if ((startRow > 0) && (startRow < nTuples)) {
      // assign specified startRow.
      sRow = startRow;
    } else {
      sRow = 0;
    }
    int eRow;
    if ((nRows > 0) && ((sRow + nRows) <= nTuples)) {
      eRow = sRow + nRows - 1;
    } else {
      eRow = nTuples - 1;
    }
    int[] boundaries = {sRow, eRow};
    return boundaries;
  }

  /**
   * Get an object to string transform according to the specified locale.
   * @param locale the specified locale, may be null
   * @return a non-null object to string transform
   */
  public static ObjectToStringTransform getObjectToStringTransform(Locale locale) {
    ObjectToStringTransform objectTransform;
    if (locale != null) {
      objectTransform = new ObjectToStringTransform(locale);
    } else {
      // A null locale gets the shared default instance rather than a new transform.
      objectTransform = ObjectToStringTransform.defaultInstance;
    }
    return objectTransform;
  }

  /**
   * Convenience method to return an ExcelDirectives object encapsulating
   * information for writing a numeric value to Excel using the Excel XML format.
   * <p>
   * Required inputs to this method are the raw value (which may be of any
   * Java type), the specified format name, the specified data type, the specified
   * locale, and the formatted value (which may be null), the specified flag which indicates
   * whether or not a custom formatted numeric value should be treated as text, and
   * optionally a proposed excel format.
   * <p>
   * If the raw value cannot be parsed into a <code>double</code> value by
   * <code>java.lang.Double.parseDouble(java.lang.String)</code> and cannot be converted
   * into a SAS date/time value either, the returned value of the {@link ExcelDirectives#isTreatAsText()}
   * method in the returned directives object will be set to <code>true</code>.
   * <p>
   * Otherwise, unless the value is a SAS missing value or is to be treated as text,
   * the returned value of the {@link ExcelDirectives#getFormat()} method will be either:
   * <ul>
   * <li>the result of {@link #getFormattedValueAsExcelFormat(java.lang.String)} applied to
   *     the specified formatted value, if the specified formatted value is non-null and
   *     the specified format is not supported, or
   * <li>the specified proposed excel format otherwise.
   * </ul>
   * <p>
   * @param rawValue a non-null raw value (which may be of any Java type)
   * @param sasFormatName the name of the SAS format which so be used to properly format the specified value, or null
   * @param dataType the data type code, one of 0, 1, 2 or 3
   * @param locale the locale which indicates the manner in which rawValue's string value should be parsed and/or formatted
   * @param formattedValue an optional formatted value to associate with the returned ExcelDirectives, or null
   * @param treatNumericCustomFormattedValuesAsText whether or not custom formatted values should be treated as text
   * @param proposedExcelFormat the proposed excel format, used unless the formatted value is turned into an excel format
   * @return the ExcelDirectives object for writing rawValue to an Excel workbook
   * @throws IllegalArgumentException if rawValue is null or dataType is unknown
   */
  public static ExcelDirectives getExcelXMLNumericFormattingDirective(Object rawValue, String sasFormatName, int dataType, Locale locale, String formattedValue, boolean treatNumericCustomFormattedValuesAsText, String proposedExcelFormat) {
    return getExcelXMLNumericFormattingDirective(rawValue, sasFormatName, dataType, locale, formattedValue, treatNumericCustomFormattedValuesAsText, proposedExcelFormat, null);
  }

  /**
   * Convenience method to return an ExcelDirectives object encapsulating information for writing a numeric value to Excel using the Excel XML format.
   * If the specified ExcelDirectives object is non-null, the {@link ExcelDirectives#init()} method of the specified ExcelDirectives object will be invoked,
   * and the directive information will be written to the specified ExcelDirectives object, which will be returned by this method. Otherwise a new ExcelDirectives object will
   * be allocated and set and returned by this method.
   * <p>
   * Required inputs to this method are the raw value (which may be of any Java type), the specified format name, the specified data type,
   * the specified locale, and the formatted value (which may be null), the specified flag which indicates
   * whether or not a custom formatted numeric value should be treated as text, and optionally a proposed excel format.
   * <p>
   * If the raw value cannot be parsed into a <code>double</code> value by
   * <code>java.lang.Double.parseDouble(java.lang.String)</code> and cannot be converted
   * into a SAS date/time value either, the returned value of the {@link ExcelDirectives#isTreatAsText()}
   * method in the returned directives object will be set to <code>true</code>.
   * <p>
   * Otherwise, unless the value is a SAS missing value or is to be treated as text,
   * the returned value of the {@link ExcelDirectives#getFormat()} method will be either:
   * <ul>
   * <li>the result of {@link #getFormattedValueAsExcelFormat(java.lang.String)} applied to
   *     the specified formatted value, if the specified formatted value is non-null and
   *     the specified format is not supported, or
   * <li>the specified proposed excel format otherwise.
   * </ul>
   * <p>
   * @param rawValue a non-null raw value (which may be of any Java type)
   * @param sasFormatName the name of the SAS format which so be used to properly format the specified value, or null
   * @param dataType the data type code, one of 0, 1, 2 or 3
   * @param locale the locale which indicates the manner in which rawValue's string value should be parsed and/or formatted
   * @param formattedValue an optional formatted value to associate with the returned ExcelDirectives, or null
   * @param treatNumericCustomFormattedValuesAsText whether or not custom formatted values should be treated as text
   * @param proposedExcelFormat the proposed excel format, used unless the formatted value is turned into an excel format
   * @param excelDirectives an optional ExcelDirectives object to specify, or null to have one allocated by this method
   * @return the specified directives object if non-null and completely filled in, or a newly allocated directives object otherwise
   * @throws IllegalArgumentException if rawValue is null or dataType is unknown
   */
  public static ExcelDirectives getExcelXMLNumericFormattingDirective(Object rawValue, String sasFormatName, int dataType, Locale locale, String formattedValue, boolean treatNumericCustomFormattedValuesAsText, String proposedExcelFormat, ExcelDirectives excelDirectives) {
    if (excelDirectives == null) {
      excelDirectives = new ExcelDirectives();
    }
    // init() runs on reused and new objects alike, before the argument check. So a passed-in
    // object is reset even when this method throws.
    excelDirectives.init();
    if ((rawValue == null) || ((dataType != 0) && (dataType != 1) && (dataType != 2) && (dataType != 3))) {
      // A null rawValue or an unknown dataType is an invalid argument for this method.
      throw new IllegalArgumentException();
    }
    String sasValueString = rawValue.toString().trim();
    // A Double NaN prints as "NaN", which parseDouble would accept, so it needs its own check to
    // count as missing. The string test runs on the trimmed value, so " . " is missing too.
    boolean isMissing = sasMissingValues.contains(sasValueString) || (rawValue instanceof Double && ((Double) rawValue).isNaN());
    double sasValue = Double.NaN;
    boolean treatAsText = false;
    String excelFormat = null;
    if (!isMissing) {
      try {
        sasValue = Double.parseDouble(sasValueString);
      } catch (NumberFormatException nfe) {
        // Data type 3 never goes through the date/time conversion, so a non-numeric string becomes
        // text. Other types get a second chance as a SAS date/time value.
        if (dataType != 3) {
          sasValue = FormatMappings.getSASDateTimeValue(rawValue, dataType);
          // If the specified value does not represent a valid date/time value,
          // we must treat this as text.
          if (Double.isNaN(sasValue)) {
            treatAsText = true;
          }
        } else {
          treatAsText = true;
        }
      }
      // Applies to parsed numbers and to text alike. When the format isn't supported, the flag
      // decides between text and a literal format built from the formatted value.
      if (formattedValue != null) {
        if (!FormatMappings.isFormatSupported(sasFormatName, dataType)) {
          if (treatNumericCustomFormattedValuesAsText) {
            treatAsText = true;
          } else {
            // The format is unsupported by Excel, so the formatted value itself
            // is turned into a literal Excel format.
            excelFormat = getFormattedValueAsExcelFormat(formattedValue);
          }
        }
      }
      if (treatAsText) {
        excelDirectives.treatAsText = true;
      } else {
        if (dataType != 3) {
          // Only data type 3 keeps the parsed number unchanged; the other types are converted for
          // Excel. The formula below is built from this converted value.
          excelDirectives.value = FormatMappings.getExcelValue(dataType, sasValue, locale);
        } else {
          excelDirectives.value = sasValue;
        }
        excelDirectives.format = (excelFormat == null) ? proposedExcelFormat : excelFormat;
        excelDirectives.formula = FormatMappings.getExcelFormula(sasFormatName, excelDirectives.value);
      }
    } else {
      // the value is SAS missing.
      excelDirectives.missing = true;
    }
    return excelDirectives;
  }

  /*
   * Assuming that the specified string represents an unsupported formatted value,
   * returns another string which represents a valid Excel format for writing the
   * analogous numeric value to Excel.
   * <p>
   * If the specified format value is non-null, the literal escaped replacement string
   * is returned, where the replacement string consists of the formatted value, where
   * every character has been transformed into an escaped literal string.
   * <p>
   * Otherwise, returns null.
   * @param formattedValue the formattedValue to transform
   * @return an escaped literal Excel format string representing the specified formatted value,
   *         or null if the formatted value is null.
   */
  protected static String getFormattedValueAsExcelFormat(String formattedValue) {
    String formattedValueAsExcelFormat = null;
    if (formattedValue != null) {
      StringBuilder sb = new StringBuilder();
      int nChars = formattedValue.length();
      for (int i = 0; i < nChars; i++) {
        // Each character is escaped with a backslash so Excel shows it literally. For example, "12
        // kg" becomes "\1\2\ \k\g".
        sb.append('\\').append(formattedValue.charAt(i));
      }
      formattedValueAsExcelFormat = sb.toString();
      // Single and double quotes are replaced by entity references.
      char[] specialCharacters = {'"', '\''};
      String[] replacementStrings = {"&quot;", "&rsquo;"};
      // Quotes are replaced after escaping, so a double quote ends up as "\&quot;". For example,
      // a"b becomes \a\&quot;\b.
      formattedValueAsExcelFormat = Strings.replace(formattedValueAsExcelFormat, specialCharacters, replacementStrings);
    }
    return formattedValueAsExcelFormat;
  }

  /**
   * Get a map of (measure name, DataItemExportInfo) pairs for the
   * specified result set.
   * @param model the specified result set, may be null
   * @param locale the specified locale, may be null
   * @return a non-null map of (measure name, DataItemExportInfo) pairs, which
   *         will be empty if the result set does not contain any measures.
   * @throws UncheckedException if the result set metadata or its axes are null,
   *         or if an OLAPException is encountered
   */
  public static Map<String, DataItemExportInfo> getMeasuresInfo(ResultSetInterface model, Locale locale) {
    Map<String, DataItemExportInfo> measuresInfo = new HashMap<String, DataItemExportInfo>();
    if (model != null) {
      BusinessQuery businessQuery = getBusinessQuery(model);
      if (businessQuery != null) {
        // axes are processed in this order
        int[] axisIndexes = {0, 1, 2, 3, 4, -1};
        int axisCount = axisIndexes.length;
        boolean isRolap = isRolap(model);
        DataItem dataItem = null;
        try {
          ResultSetMetadataInterface metadata = model.getResultSetMetadata();
          if (metadata == null) {
            throw new UncheckedException("metadata is null.");
          }
          AxisInterface[] axes = metadata.getAxes(0, -1);
          if (axes == null) {
            throw new UncheckedException("axes is null.");
          }
          // Only the first axes.length entries of axisIndexes are visited, in the listed order.
          axisCount = axes.length;
          for (int i = 0; i < axisCount; i++) {
            AxisInterface axis = metadata.getAxis(axisIndexes[i]);
            if (axis != null) {
              TupleInterface[] tuples = axis.getTuples(0, -1);
              if (tuples != null) {
                int maxTupleDepth = OLAPUtil.getMaximumTupleDepth(tuples);
                for (int level = 0; level < maxTupleDepth; level++) {
                  TupleElementInterface[] tupleElements = OLAPUtil.getTupleElementsForLevel(level, tuples, false, -1);
                  if (tupleElements != null) {
                    int elementsCount = tupleElements.length;
                    for (int elementIndex = 0; elementIndex < elementsCount; elementIndex++) {
                      TupleElementInterface tupleElement = tupleElements[elementIndex];
                      if (tupleElement != null && tupleElement.getType() == TupleElementType.MEASURE) {
                        String measureName = tupleElement.getName();
                        // The first occurrence of a measure name wins; later tuples with the same
                        // name are ignored.
                        if ((measureName != null) && !measuresInfo.containsKey(measureName)) {
                          DataItemExportInfo measureInfo = new DataItemExportInfo();
                          // dataItem is set only for relational models. Otherwise it stays null
                          // and getFormat takes the format from the business query instead.
                          if (isRolap) {
                            dataItem = OLAPCellRendererManager.findDataItem(businessQuery, tupleElement);
                          }
                          String formatName = getFormat(businessQuery, tupleElement, dataItem, isRolap);
                          if (formatName != null) {
                            measureInfo.format = formatName;
                          }
                          // Measures are numeric, so the data type is derived with Double as the
                          // value class. If no format name was found, the default format of
                          // DataItemExportInfo is used.
                          measureInfo.dataType = FormatMappings.getDataType(locale, java.lang.Double.class, measureInfo.format);
                          measureInfo.excelFormat = FormatMappings.getExcelFormat(measureInfo.format, measureInfo.dataType,
                              locale);
                          measuresInfo.put(measureName, measureInfo);
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        } catch (OLAPException oe) {
          throw new UncheckedException(oe, null);
        }
      }
    }
    return measuresInfo;
  }

  protected static BusinessQuery getBusinessQuery(ResultSetInterface model) {
    BusinessQuery businessQuery = null;
    if ((model != null) && (model instanceof BusinessQueryProviderInterface)) {
      businessQuery = ((BusinessQueryProviderInterface) model).getBusinessQuery();
    }
    return businessQuery;
  }

  /**
   * Get measure format, taking into account if the specified OLAP
   * data model table is multi-dimensional or relational.
   *
   * @param businessQuery the specified business query
   * @param tupleElement the specified business query data tuple element
   * @param dataItem tuple element's corresponding data item from the business query model
   * @param isRolap true if the data model is relational
   * @return the format string.
   */
  protected static String getFormat(BusinessQuery businessQuery, TupleElementInterface tupleElement, DataItem dataItem, boolean isRolap) {
    String format = null;
    if (isRolap) {
      if (dataItem != null) {
        format = dataItem.getFormat();
      }
    } else {
      // For non-relational models the format comes from the OLAP adapter; OLAP failures are
      // rethrown unchecked.
      if (businessQuery != null && tupleElement != null) {
        try {
          format = BusinessQueryToOLAPDataSetAdapter.getFormat(businessQuery, tupleElement);
        } catch (OLAPException e) {
          throw new UncheckedException(e, null);
        }
      }
    }
    return format;
  }

  protected static boolean isRolap(ResultSetInterface model) {
    boolean rolap = false;
    if (model instanceof BusinessQueryProviderInterface) {
      BusinessQuery businessQuery = ((BusinessQueryProviderInterface) model).getBusinessQuery();
      if (businessQuery != null) {
        BusinessModel businessModel = businessQuery.getBusinessModel();
        if (businessModel != null) {
          StructureOfData structure = businessModel.getStructure();
          // True only when the query, its model and its structure are all present and the
          // structure is relational.
          if (structure != null && structure.isRelational()) {
            rolap = true;
          }
        }
      }
    }
    return rolap;
  }

  /**
   * Get the measure name at the specified tuple index of the specified axis.
   * @param axis the specified axis, may be null
   * @param tupleIndex an index >= 0
   * @return the measure name at the specified tuple index, or null if none is found.
   */
  public static String getMeasureName(AxisInterface axis, int tupleIndex) {
    String measureName = null;
    if ((axis != null) && (tupleIndex >= 0)) {
      TupleElementInterface[] elements;
      try {
        TupleInterface tuple = axis.getTuple(tupleIndex);
        elements = tuple.getElements(0, -1);
      } catch (OLAPException oe) {
        throw new UncheckedException(oe, null);
      }
      if (elements != null) {
        measureName = getMeasureName(elements);
      }
    }
    return measureName;
  }

  /**
   * Get the measure name for the specified tuple, that is the name of the last
   * element of type measure.
   * @param elements the specified tuple, represented as an array of tuple elements
   * @return the measure name for the specified tuple, or null if none is found.
   */
  protected static String getMeasureName(TupleElementInterface[] elements) {
    String measureName = null;
    if (elements != null) {
      // The loop doesn't stop at the first match, so the last measure element in the tuple gives
      // the name.
      for (TupleElementInterface element : elements) {
        if (element != null) {
          try {
            if (element.getType() == TupleElementType.MEASURE) {
              measureName = element.getName();
            }
          } catch (OLAPException oe) {
            throw new UncheckedException(oe, null);
          }
        }
      }
    }
    return measureName;
  }

  public static Locale getDataLocale(ResultSetInterface model) {
    Locale locale = null;
    if (model instanceof BusinessQueryProviderInterface) {
      BusinessQuery bq = ((BusinessQueryProviderInterface)model).getBusinessQuery();
      if (bq != null) {
        BusinessModel bm = bq.getBusinessModel();
        if (bm != null) {
          // Null unless the model supplies a business query with a business model.
          locale = bm.getDataLocale();
        }
      }
    }
    return locale;
  }

  /**
   * Get the legal Excel cell reference corresponding to the specified row
   * and column position.
   * @param rowIndex a row position >= 0
   * @param columnIndex a column position >= 0
   * @return the legal Excel cell reference corresponding to the specified row
   *         and column position.
   */
  public static String getCellReference(int rowIndex, int columnIndex) {
    StringBuilder sb = new StringBuilder(32);
    // Column and row are both zero-based; Excel rows start at 1. For example, (0, 0) gives "A1"
    // and (9, 27) gives "AB10".
    sb.append(CellReference.convertNumToColString(columnIndex));
    sb.append(rowIndex + 1);
    return sb.toString();
  }

  /**
   * Get a map of (column index, DataItemExportInfo) pairs for the
   * specified table model.
   * @param model the specified table model, may be null
   * @param columns the column indexes for which to run our search
   * @param locale the locale
   * @return a non-null map of (column index, DataItemExportInfo) pairs, which
   *         will be empty if the specified table model is null.
   */
  public static Map<Integer, DataItemExportInfo> getColumnsInfo(TableModel model, int[] columns, Locale locale) {
    Map<Integer, DataItemExportInfo> columnsInfo = new HashMap<Integer, DataItemExportInfo>();
    if ((model != null) && (columns != null)) {
      for (int columnIndex : columns) {
        DataItemExportInfo columnInfo = null;
        // Only models implementing FormattedInterface produce entries. The format name gets a
        // trailing dot before the data type is derived from it.
        if (model instanceof FormattedInterface) {
          columnInfo = new DataItemExportInfo();
          columnInfo.format = addTrailingDot(((FormattedInterface) model).getFormat(columnIndex));
          columnInfo.dataType = FormatMappings.getDataType(locale, ((FormattedInterface) model).getUnformattedColumnClass(columnIndex), columnInfo.format);
        }
        if (model instanceof BusinessQueryToTableModelAdapter) {
          columnInfo.exportAsTextIfCustomFormatted = isToExportAsTextIfCustomFormatted(((BusinessQueryToTableModelAdapter)model).getDataItem(columnIndex));
        }
        if (columnInfo != null) {
          columnInfo.excelFormat = FormatMappings.getExcelFormat(columnInfo.format, columnInfo.dataType, locale);
          columnsInfo.put(columnIndex, columnInfo);
        }
      }
    }
    return columnsInfo;
  }

  protected static String addTrailingDot(String formatName) {
    // A dot anywhere counts. For example, "DOLLAR12" becomes "DOLLAR12." while "COMMA12.2" is
    // unchanged; null is returned as null.
    if ((formatName != null) && (!formatName.contains("."))) {
      formatName = formatName + ".";
    }
    return formatName;
  }

  protected static boolean isToExportAsTextIfCustomFormatted(DataItem dataItem) {
    boolean toExportAsTextIfCustomFormatted = false;
    // True only for column-structured data items that are not aggregated and whose expression type
    // is not 4, 5 or 6.
    if (dataItem != null && StructureOfDataItem.STRUCTURE_COLUMN.equals(dataItem.getStructure()) && !DataItemActionType.USAGE_AGGREGATE.equals(dataItem.getUsage())) {
      int expressionType = dataItem.getExpressionTypeIgnoringFormattingForced();
      if (expressionType != 4 && expressionType != 5 && expressionType != 6) {
        toExportAsTextIfCustomFormatted = true;
      }
    }
    return toExportAsTextIfCustomFormatted;
  }

  /**
   * Copy the file with the specified source path to the file with the specified
   * destination path, overwriting it if it already exists.
   * @param srcPath the specified source path
   * @param dstPath the specified destination path
   */
  public static void fileCopy(String srcPath, String dstPath) {
    try (FileChannel in = new FileInputStream(srcPath).getChannel();
        FileChannel out = new FileOutputStream(dstPath).getChannel()) {
      // FileOutputStream truncates an existing destination, so the copy replaces it from position
      // 0.
      in.transferTo(0, in.size(), out);
    } catch (FileNotFoundException fnfe) {
      throw new UncheckedException(fnfe, null);
    } catch (IOException ioe) {
      throw new UncheckedException(ioe, null);
    }
  }

  /**
   * Validate the specified style index with respect to the specified workbook, producing a valid style index, if possible, or
   * a constant indicating that none exists otherwise.
   * <p>
   * The specified style index may reference an existing cell style in the workbook, or INVALID_STYLE_INDEX is
   * returned by this method.
   * @param wb the workbook whose cell styles are to be searched for the index, may not be null
   * @param styleIndex the index of the style whose existence in the workbook is to be checked
   * @return the specified style index if its corresponding style exists in the workbook, or INVALID_STYLE_INDEX
   *         otherwise.
   */
  public static int validateStyleIndex(Workbook wb, int styleIndex) {
    int validatedStyleIndex = INVALID_STYLE_INDEX;
    // Both failure cases log a warning and return INVALID_STYLE_INDEX; a negative index is never
    // looked up.
    if ((wb != null) && (styleIndex >= 0)) {
      if (isStyleInWorkbook(wb, styleIndex)) {
        validatedStyleIndex = styleIndex;
      } else {
        logger.log(Level.WARN, "Returning INVALID_STYLE_INDEX because the received styleIndex does not refer to an existing cell style in the workbook.");
      }
    } else {
      logger.log(Level.WARN, "Returning INVALID_STYLE_INDEX because either the received workbook is null or the received styleIndex is negative.");
    }
    return validatedStyleIndex;
  }

  /**
   * Check if the specified style index refers to a cell style in the specified workbook.
   * @param wb the workbook whose cell styles are to be searched for the index, may not be null
   * @param styleIndex the index of the style whose existence in the workbook is to be checked
   * @return true if the specified style index refers to an existing cell style in the specified workbook,
   *         or false otherwise.
   */
  protected static boolean isStyleInWorkbook(Workbook wb, int styleIndex) {
    boolean found = false;
    if ((wb != null) && (styleIndex >= 0)) {
      short cellStylesCount = wb.getNumCellStyles();
      for (short i = 0; i < cellStylesCount; i++) {
        // Each style's own reported index is compared, rather than its position in the workbook,
        // with a linear scan over all styles.
        if (wb.getCellStyleAt(i).getIndex() == styleIndex) {
          found = true;
          break;
        }
      }
    }
    return found;
  }

  /**
   * A single inclusive range covering 0xD800 to 0xDFFF, the UTF-16 surrogate block.
   */
  public static final char[][] EMOJI_CHARS =
  {{(char) 0xD800, (char) 0xDFFF}};


  /* From "Extensible Markup Language (XML) 1.0 (Fifth Edition)":
   * Char      ::= #x9 | #xA | #xD | [#x20-#xD7FF] | [#xE000-#xFFFD] | [#x10000-#x10FFFF] ; any Unicode character, excluding the surrogate blocks, FFFE, and FFFF.
   * INVALID_NON_EMOJI_XML_CHARS identifies all invalid characters excluding emojis :-)
   */
  public static final String INVALID_NON_EMOJI_XML_CHARS = "[^\\x09\\x0A\\x0D\\x20-\\uD7FF\uD800-\\udFFF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]";
  public static final Pattern INVALID_NON_EMOJI_XML_PATTERN = Pattern.compile(INVALID_NON_EMOJI_XML_CHARS);

  /**
   * Finds the index of the first invalid character in a (non-emoji) XML string.
   *
   * @param value the string to search
   * @param invalidCharacterRange invalid character ranges in the string
   * @return the index of the first invalid character or -1 if one is not found.
   */
  public static int indexOfInvalidXMLChar(String value, char[][] invalidCharacterRange) {
    int icr_length = invalidCharacterRange.length;
    int retIndex = -1;
    if (value != null && icr_length > 0) {
      int strlen = value.length();
      int ix = 0;
      int icr_ix = 0;
      for (ix = 0; ix < strlen; ix++) {
        for (icr_ix = 0; icr_ix < icr_length; icr_ix++) {
          // Using codePointAt instead of charAt to account for surrogate pairs.
          if (value.codePointAt(ix) >= invalidCharacterRange[icr_ix][0] && value.codePointAt(ix) <= invalidCharacterRange[icr_ix][1]) {
            retIndex = ix;
            break;
          }
        }
        if (retIndex > -1) {
          break;
        }
      }
    }
    return retIndex;
  }

  /**
   * Exact match against the missing-value list; surrounding whitespace makes it a non-missing
   * string.
   */
  public static boolean isMissingValue(String sasValueString) {
    return sasMissingValues.contains(sasValueString);
  }

  /**
   * Substitute tempfile contents for the specified entry in the specified zipfile,
   * writing them to the specified output stream.
   * <p>
   * Closes the specified output stream before returning.
   * @param zipfile source zip
   * @param tmpfile temporary replacement file contents
   * @param entry name of zipfile entry to replace
   * @param out output stream to receive substitution result
   * @throws IOException
   */
  public static void substitute(File zipfile, File tmpfile, String entry, OutputStream out) throws IOException {
    int tmpFileTotalBytes = -1;
    int tmpFileBytesRemaining = -1;
    try (ZipFile zip = new ZipFile(zipfile)) {
      ZipOutputStream zos = new ZipOutputStream(out);

      // copy all the existing entries except for the one we're going to replace
      for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();) {
        ZipEntry ze = en.nextElement();

        if (!ze.getName().equals(entry)) {
          // Only the name is carried into the new entry. The other entries are copied as is, and
          // the replaced entry is written after all of them.
          zos.putNextEntry(new ZipEntry(ze.getName()));
          InputStream is = zip.getInputStream(ze);
          copyStream(is, zos);
          is.close();
        }
      }

      // copy the temporary file
      zos.putNextEntry(new ZipEntry(entry));
      try (InputStream is = new FileInputStream(tmpfile)) {

        // The temporary file is injected into the original sheet entry in place of its empty sheetData element
        tmpFileTotalBytes = is.available();
        // The replacement entry's content is the original entry's XML with its sheetData element
        // swapped for the temporary file. So entry must already exist in zipfile. If it doesn't, the
        // failure is rethrown as an IOException by the catch below.
        InputStream poiSheet = zip.getInputStream(zip.getEntry(entry));
        copyStreamAndInjectWorksheet(poiSheet, zos, is);
        tmpFileBytesRemaining = is.available();
        poiSheet.close();
      }

      zos.close();
      String msgLine1 = " Normal substitute() method completion";
      String msgLine2 = "tempfile: " + tmpfile.getAbsolutePath() +
                " Available bytes: " + tmpFileBytesRemaining +
                " Initially Available: " + tmpFileTotalBytes;

      logger.debug(msgLine1);
      logger.debug(msgLine2);
    }
    catch (Throwable exDebug) {
      String msgLine1 = exDebug.getMessage();
      String msgLine2 = "tempfile: " + tmpfile.getAbsolutePath() +
         " Available bytes: " + tmpFileBytesRemaining +
         " Initially Available: " + tmpFileTotalBytes;
      logger.error(msgLine1);
      logger.error(msgLine2);
      logger.error(exDebug.getMessage(), exDebug);
      throw new IOException("Error" + exDebug.getMessage(),exDebug);
    }

  }

  /**
   * Copy stream in to stream out. Neither stream is closed.
   * @param in the in stream
   * @param out the out stream 
   * @throws IOException
   */
  public static void copyStream(InputStream in, OutputStream out) throws IOException {
    byte[] chunk = new byte[1024];
    int count;
    int totalBytesWritten = 0;
    try {
      // read returns -1 only at end of stream. A zero-byte read writes nothing and the loop
      // continues. Neither stream is closed here.
      while ((count = in.read(chunk)) >= 0) {
        out.write(chunk, 0, count);
        totalBytesWritten = totalBytesWritten + count;
      }
    }
    catch (Throwable ex) {
      String msgLine1 = "copyStream()" + ex.getMessage() + "  TotalBytesWritten: " + totalBytesWritten;
      logger.error(msgLine1);
      logger.error(ex.getMessage(), ex);
      throw new IOException("Error" + ex.getMessage(),ex);
    }
  }

  /*
   * Copies in to out, except that the first occurrence of "<sheetData/>" in in is replaced by the contents of worksheetData.
   * The template is read and written as UTF-8 characters, while worksheetData is copied as bytes.
   */
  private static void copyStreamAndInjectWorksheet(InputStream in, OutputStream out, InputStream worksheetData) throws IOException {
    InputStreamReader inReader = new InputStreamReader(in, "UTF-8");
    Writer outWriter = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));

    // Streaming match of the tag. pos counts how many leading characters of s have matched. On a
    // mismatch those held-back characters are written first. A '<' then starts a new match; any
    // other character is written as is. On a full match the loop stops without writing the tag, so
    // the tag is dropped and the worksheet data takes its place.
    int pos = 0; // number of characters of the searched string matched so far
    String s = "<sheetData/>";
    int n = s.length();
    int c;

    while ((c = inReader.read()) != -1) {
      if (c != s.charAt(pos)) {
        if (pos > 0) {
          outWriter.write(s, 0, pos);
        }
        if (c == s.charAt(0)) {
          pos = 1;
        } else {
          outWriter.write(c);
          pos = 0;
        }
      } else if (++pos == n) {
        break;
      }
    }

    // Copy worksheetData to out.
    outWriter.flush();
    copyStream(worksheetData, out);

    // Copy the rest of in
    while ((c = inReader.read()) != -1) {
      outWriter.write(c);
    }
    // The writer is flushed but never closed, because closing it would also close out, the
    // ZipOutputStream that substitute still has to finish and close.
    outWriter.flush();
  }

  /**
   * 0xFEFF is the Unicode byte order mark character.
   */
  public static final int REVERSED_BOM_FOR_NON_HTML_EXPORT_TO_EXCEL = 65279; // This number is also  0xFEFF

  /**
   * Create an output stream writer that writes character streams to the specified servlet response.
   * @param servletResponse the servlet response to use to write the stream
   * @return a new buffered writer on the output stream of the specified servlet response, or null if the response is null
   */
  public static Writer createOutputStreamWriter(ServletResponse servletResponse) {
    Writer writer = null;
    try {
      if (servletResponse != null) {
        ServletOutputStream out = servletResponse.getOutputStream();
        String charset = servletResponse.getCharacterEncoding();
        // Without a response charset the writer falls back to the platform default encoding. The
        // caller has to flush or close the returned writer.
        writer = (charset == null) ? new BufferedWriter(new OutputStreamWriter(out)) : new BufferedWriter(new OutputStreamWriter(out, charset));
      }
    } catch (IOException ioe) {
      throw new UncheckedException(ioe, null);
    }
    return writer;
  }
}
