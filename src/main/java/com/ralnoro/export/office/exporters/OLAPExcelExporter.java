package com.ralnoro.export.office.exporters;

import com.ralnoro.export.office.DataItemExportInfo;
import com.ralnoro.export.office.ExcelDirectives;
import com.ralnoro.export.office.ExportUtil;
import com.ralnoro.export.office.styles.CellStyleIndexProviderFactory;
import com.ralnoro.export.office.styles.CellType;
import com.ralnoro.export.office.writers.ExcelWriter;
import com.ralnoro.export.office.writers.SizeColumnToFitHeaderExcelWriter;
import com.ralnoro.export.office.writers.WorkbookProvider;
import com.ralnoro.export.office.writers.impl.POIExcelWriter;
import com.ralnoro.export.office.writers.impl.StreamingExcelWriter;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.OLAPUtil;
import com.ralnoro.storage.olap.ResultSetInterface;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.storage.olap.export.Util;
import com.ralnoro.util.UncheckedException;

import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Utility class to export OLAP data to an Excel sheet.
 */
public class OLAPExcelExporter extends ExcelExporter
{
    static final Logger logger = Logger.getLogger(OLAPExcelExporter.class.getName());

    /**
     * Constructor that throws an assertion error.
     */
    private OLAPExcelExporter()
    {
        // The class holds only static methods. Throwing here also blocks instantiation through
        // reflection.
        throw new AssertionError();
    }

    /**
     * Converts the OLAP model and writes the converted output to the output stream in a specific format, depending
     * on what the excel writer property is set to.<br>
     * <br>
     * Must be used with the appropriate OLAP model to write data correctly. <br>
     * 
     * @param writeParameters OLAP specific parameters to write data to the excel sheets.
     * @see com.ralnoro.export.office.exporters.OLAPExcelExporter.OLAPWriteParameters
     */
    public static void writeToStream(OLAPWriteParameters writeParameters)
    {
        int worksheetRowIndex = 0;

        String[] headers = writeParameters.getHeaders();
        ExcelWriter writer = writeParameters.getWriter();
        Workbook workbook = null;
        Sheet sheet = null;
        // if workbook provider is chosen, the respective workbook and sheet objects are obtained
        if (writer instanceof WorkbookProvider)
        {
            workbook = ((WorkbookProvider) writer).getWorkbook();
            if (workbook != null)
                sheet = workbook.getSheetAt(0);
        }

        // for streaming writer, headers need to be written before any other rows
        if (writer instanceof StreamingExcelWriter)
        {
            // The POI writer gets the same headers at the end instead, so each of these writers
            // writes them exactly once. For any other writer type this method leaves the reserved
            // rows empty.
            writeSheetHeaders(worksheetRowIndex, headers, writer);
        }

        // Headers take headers.length rows plus one spacer row, so two headers put the first
        // column header row at index 3. The rows are reserved for every writer type, including the
        // POI writer that fills them only at the end.
        worksheetRowIndex = (headers != null ? headers.length + 1 : worksheetRowIndex);

        ResultSetInterface model = (ResultSetInterface) writeParameters.getModel();
        AxisInterface[] axis;
        ResultSetMetadataInterface metadata;

        // get the columns axis and the rows axis
        try
        {
            metadata = model.getResultSetMetadata();
            axis = metadata.getAxes(0, -1);
        }
        catch (OLAPException oe)
        {
            // Wrapped unchecked so the public method needs no throws clause. A failure here ends
            // the export before any column header or data cell is written.
            throw new UncheckedException(oe, null);
        }

        Locale locale = writeParameters.getLocale();
        // The row axis may be null here. Both the header writing and the row writing have a branch
        // for that case.
        OLAPExcelExporterHelper.Axes axes = OLAPExcelExporterHelper.getAxes(axis);

        // get the style for row and column header cells
        int headerStyleIndex =
            (writer instanceof WorkbookProvider) ? CellStyleIndexProviderFactory.getCellStyleIndexProvider()
                    .getCellStyleIndexFor(CellType.ROW_COLUMN_HEADER, workbook) : ExportUtil.INVALID_STYLE_INDEX;

        boolean repeatLabels = writeParameters.isRepeatLabels();

        // For auto size column
        boolean autoSizeColumnHeaders = writeParameters.isAutosizeColumnToFitHeader();

        // write out column headers.
        worksheetRowIndex =
            writeColumnHeaders(writer, repeatLabels, headerStyleIndex, sheet, autoSizeColumnHeaders, axes.getColumnAxis(), axes
                    .getRowAxis(), worksheetRowIndex);

        // Write out the rows.
        worksheetRowIndex =
            writeRows(metadata, model, writer, writeParameters.getStartRow(), writeParameters.getRowCount(), writeParameters
                    .isRawData(), repeatLabels, locale, headerStyleIndex, sheet, autoSizeColumnHeaders,
                axes.getColumnAxis(), axes.getRowAxis(), ExportUtil.getDataLocale(model), worksheetRowIndex);

        // Released only after the column headers and row labels, which are the only writes that
        // use headerStyleIndex. The footers and sheet headers written afterwards do not pass it.
        if (writer instanceof WorkbookProvider)
        {
            // We are done with the cell style.
            CellStyleIndexProviderFactory.getCellStyleIndexProvider().noMoreCellStyleIndexNeeded(workbook);
        }

        String[] footers = writeParameters.getFooters();
        // Footers start on the row right after the last data row.
        writeSheetFooters(worksheetRowIndex, footers, writer);

        worksheetRowIndex = (footers != null ? footers.length + 1 : worksheetRowIndex);

        // write headers for workbook in beginning
        if (writer instanceof POIExcelWriter)
        {
            // Row 0 is where the rows left free at the top begin. This runs after data and footers
            // are in place and before save, so the headers are part of the saved workbook.
            writeSheetHeaders(0, headers, writer);
        }

        // Saving runs only after every cell, footer and header has been written.
        writer.save(writeParameters.getOutputStream());
    }

    /**
     * Writes out OLAP column headers.
     * 
     * @param writer the excel writer
     * @param repeatLabels indicates if the hierarchy's full path should be added to each label.
     * @param headerStyleIndex the style to be applied to row header cells.
     * @param sheet the sheet which is being operated on.
     * @param autoSizeColumnHeaders sets the sheet to autosize the column headers.
     * @param columnAxis the columns axis
     * @param rowAxis the rows axis
     * @param worksheetRowIndex the index of the first row of the worksheet to write
     * @return the row index for any further output operations on the worksheet
     */
    protected static int writeColumnHeaders(ExcelWriter writer, boolean repeatLabels, int headerStyleIndex, Sheet sheet,
        boolean autoSizeColumnHeaders, AxisInterface columnAxis, AxisInterface rowAxis, int worksheetRowIndex)
    {
        // rowDepth is the number of leading columns holding row labels; the data columns start
        // right after them. If columnAxis is null, nothing is written and the index comes back
        // unchanged.
        int rowDepth = 0;
        // Only the column axis exists.
        if (columnAxis != null && rowAxis == null)
        {
            // There will be as many columns as there are tuples in the column axis.
            int nColumnsInAcross;
            try
            {
                nColumnsInAcross = (columnAxis.getTupleCount());
            }
            catch (OLAPException oe)
            {
                throw new UncheckedException(oe, null);
            }

            // there is just one row header column before the column axis tuples
            rowDepth = 1;

            // The value passed does not matter, because writeColumnAxisHeaders replaces its
            // headers parameter with the column axis headers.
            String[] headers = null;
            worksheetRowIndex =
                writeColumnAxisHeaders(rowDepth, nColumnsInAcross, headers, writer, repeatLabels, headerStyleIndex, sheet,
                    autoSizeColumnHeaders, columnAxis, worksheetRowIndex);
        }
        else if (columnAxis != null) // normal case - both axes present
        {
            int nColumnsInAcross;
            try
            {
                // Get the row depth. it will correspond to how many column headers need to
                // be written.
                if (rowAxis.getAxisHeaders() != null)
                    rowDepth = rowAxis.getAxisHeaders().length;

                // Get the number of columns in the across direction - i.e the number of
                // tuples in the columns axis.
                nColumnsInAcross = (columnAxis.getTupleCount());
            }
            catch (OLAPException oe)
            {
                throw new UncheckedException(oe, null);
            }
            // Full width of the header row. For example, 2 row hierarchies and 5 column tuples
            // give 7 columns.
            int nColumns = rowDepth + nColumnsInAcross;

            // get the column header information and write each column heading.
            String[] headers = null;
            // Advances the index by one row per column axis level. The row axis header row follows
            // below them.
            worksheetRowIndex =
                writeColumnAxisHeaders(rowDepth, nColumnsInAcross, headers, writer, repeatLabels, headerStyleIndex, sheet,
                    autoSizeColumnHeaders, columnAxis, worksheetRowIndex);

            // Get the rows axis headers. They are returned in the
            // same order that they are visible on the report.
            try
            {
                headers = rowAxis.getAxisHeaders();
            }
            catch (OLAPException oe)
            {
                throw new UncheckedException(oe, null);
            }

            if (headers != null)
            {
                // Stays invalid if the lookup fails. The error is only logged, so every row
                // hierarchy header is then written and none is left blank.
                int measureElementIndex = Util.INVALID_MEASURE_ELEMENT_INDEX;
                try
                {
                    measureElementIndex =
                        Util.getMeasureElementIndex(rowAxis.getTuple(0).getElements(0, -1));
                }
                catch (OLAPException e)
                {
                    logger.log(Level.ERROR, e.getLocalizedMessage());
                }
                // write the header text of each row axis hierarchy, except for the one
                // representing the measure dimension, which is left blank
                for (int w = 0; (w < rowDepth) && (w < headers.length); w++)
                {
                    String label = ((w != measureElementIndex) ? headers[w] : "");
                    writer.write(label, worksheetRowIndex, w, headerStyleIndex);
                }
            }
            // format the rest of the row data column headings so that they are tagged
            // as Excel column headers.
            for (int w = rowDepth; w < nColumns; w++)
            {
                // Blank header-styled cells over the data columns give the whole row the header
                // style.
                writer.write("", worksheetRowIndex, w, headerStyleIndex);
            }
            // The row axis headers always use exactly one worksheet row.
            worksheetRowIndex++;
        }
        return worksheetRowIndex;
    }

    /**
     * Writes out the OLAP rows.
     * 
     * @param startRow the index of the first row to print.
     * @param nRows the number of rows to print. If -1, all rows will be written.
     * @param isRawData whether the raw data should be written out.
     * @param repeatLabels indicates if the hierarchy's full path should be added to each label.
     * @param locale the locale in which to format data.
     * @param headerStyleIndex the style to be applied to row header cells.
     * @param sheet the sheet which is being operated on.
     * @param autoSizeColumnHeaders sets the sheet to autosize the column headers.
     * @param columnAxis the columns axis
     * @param rowAxis the rows axis
     * @param dataLocale the locale data to use if different from the locale.
     * @param worksheetRowIndex the index of the first row of the worksheet to write
     * @return the row index for any further output operations on the worksheet
     */
    protected static int writeRows(ResultSetMetadataInterface metadata, ResultSetInterface model, ExcelWriter writer,
        int startRow, int nRows, boolean isRawData, boolean repeatLabels, Locale locale, int headerStyleIndex,
        Sheet sheet, boolean autoSizeColumnHeaders, AxisInterface columnAxis, AxisInterface rowAxis, Locale dataLocale,
        int worksheetRowIndex)
    {
        int rowDepth = 0;

        try
        {
            // Get the number of columns in a row - i.e. the number of tuples in the column
            // axis.
            int nColumnsInAcross = (columnAxis.getTupleCount());
            int[] boundaries;

            // Without a row axis, a single row is written for row 0, and startRow and nRows are
            // ignored.
            if (rowAxis == null)
            { // rows axis does not exist, just write out contents of one row
                worksheetRowIndex =
                    writeRow(metadata, model, writer, 0, nColumnsInAcross, isRawData, locale, headerStyleIndex, columnAxis,
                        rowAxis, dataLocale, worksheetRowIndex);
            }
            else
            {
                if (rowAxis.getAxisHeaders() != null)
                    rowDepth = rowAxis.getAxisHeaders().length;

                // All tuples of the row axis are loaded here, and their count bounds the requested
                // range. boundaries[1] is an inclusive index, since the loop below runs up to and
                // including it.
                TupleInterface[] tuples = rowAxis.getTuples(0, -1);

                // If the number of rows to write is not specified, i.e if the value is -1,
                // or if it exceeds the number of rows available for printing, then set
                // the nRows to the maximum possible value.
                boundaries = ExportUtil.getBoundaries(startRow, nRows, tuples.length);

                // needed for determining the label value for each column of every row
                OLAPExcelExporterHelper.RowLabelsData rowLabelsData =
                    OLAPExcelExporterHelper.createLevelUniqueNamesList(rowDepth, tuples);

                // print out each row
                for (int rowIndex = boundaries[0]; rowIndex <= boundaries[1]; rowIndex++)
                {
                    // get the row metadata
                    TupleElementInterface[] elements = tuples[rowIndex].getElements(0, -1);

                    // write the row
                    worksheetRowIndex =
                        writeRow(metadata, model, writer, rowIndex, rowDepth, nColumnsInAcross, elements, isRawData,
                            repeatLabels, locale, headerStyleIndex, sheet, autoSizeColumnHeaders, columnAxis, rowAxis,
                            dataLocale, rowLabelsData, worksheetRowIndex);
                }
            }
        }
        catch (OLAPException oe)
        {
            throw new UncheckedException(oe, null);
        }
        return worksheetRowIndex;
    }

    /**
     * Writes out one row of data representing a row of OLAP data in which the rows axis does not exist.
     * 
     * @param model the underlying model.
     * @param writer the excel writer.
     * @param rowIndex the index of the row to be written.
     * @param nColumnsInAcross the number of columns to print across for the row.
     * @param isRawData whether the raw data should be written out.
     * @param locale the locale in which to format data.
     * @param headerStyleIndex the style to be applied to row header cells.
     * @param columnAxis the columns axis
     * @param rowAxis the rows axis
     * @param dataLocale the locale data to use if different from the locale.
     * @param worksheetRowIndex the index of the first row of the worksheet to write
     * @return the row index for any further output operations on the worksheet
     */
    protected static int writeRow(ResultSetMetadataInterface metadata, ResultSetInterface model, ExcelWriter writer,
        int rowIndex, int nColumnsInAcross, boolean isRawData, Locale locale, int headerStyleIndex, AxisInterface columnAxis,
        AxisInterface rowAxis, Locale dataLocale, int worksheetRowIndex)
    {
        // This single blank cell lines the data up under the column headers, which reserve exactly
        // one row header column when there is no row axis.
        int worksheetColumnIndex = 0;
        // Leave one blank, header-styled cell at the beginning of the row
        writer.write("", worksheetRowIndex, 0, headerStyleIndex);
        worksheetColumnIndex++;

        // write the row data.
        writeRowDataCells(metadata, model, writer, rowIndex, nColumnsInAcross, isRawData, locale, worksheetColumnIndex,
            columnAxis, rowAxis, dataLocale, worksheetRowIndex);

        worksheetRowIndex++;
        return worksheetRowIndex;
    }

    /**
     * Writes out one row of data representing a row of OLAP data.
     * 
     * @param model the underlying model.
     * @param writer the excel writer.
     * @param rowIndex the index of the row to be written.
     * @param rowDepth the number of row headers for the column.
     * @param nColumnsInAcross the number of columns to print across for the row.
     * @param elements the row tuple elements.
     * @param isRawData whether the raw data should be written out.
     * @param repeatLabels indicates if the hierarchy's full path should be added to each label.
     * @param locale the locale in which to format data.
     * @param headerStyleIndex the style to be applied to row header cells.
     * @param sheet the sheet which is being operated on.
     * @param autoSizeColumnHeaders sets the sheet to autosize the column headers.
     * @param columnAxis the columns axis
     * @param rowAxis the rows axis
     * @param dataLocale the locale data to use if different from the locale.
     * @param rowLabelsData the array or arrays list of the unique names in this row at every row axis level.
     * @param worksheetRowIndex the index of the first row of the worksheet to write
     * @return the row index for any further output operations on the worksheet
     */
    protected static int writeRow(ResultSetMetadataInterface metadata, ResultSetInterface model, ExcelWriter writer,
        int rowIndex, int rowDepth, int nColumnsInAcross, TupleElementInterface[] elements, boolean isRawData,
        boolean repeatLabels, Locale locale, int headerStyleIndex, Sheet sheet, boolean autoSizeColumnHeaders,
        AxisInterface columnAxis, AxisInterface rowAxis, Locale dataLocale, OLAPExcelExporterHelper.RowLabelsData rowLabelsData,
        int worksheetRowIndex)
    {
        // Row labels fill columns 0 to rowDepth - 1, so the data cells start at rowDepth.
        int worksheetColumnIndex = 0;

        // write the row headers
        for (int labelIndex = 0; labelIndex < rowDepth; labelIndex++)
        {
            // Fit-to-header writing is used only when autosizing was requested and the writer
            // supports it. Sheet autosizing below applies separately whenever a sheet is present.
            if (autoSizeColumnHeaders && (writer instanceof SizeColumnToFitHeaderExcelWriter))
                ((SizeColumnToFitHeaderExcelWriter) writer).writeToFitHeaderWidth(OLAPExcelExporterHelper
                        .getRowLabelForColumn(elements, labelIndex, repeatLabels, rowLabelsData), worksheetRowIndex,
                    worksheetColumnIndex, headerStyleIndex);
            else
                writer.write(OLAPExcelExporterHelper.getRowLabelForColumn(elements, labelIndex, repeatLabels, rowLabelsData),
                    worksheetRowIndex, worksheetColumnIndex, headerStyleIndex);

            if (sheet != null && autoSizeColumnHeaders)
                sheet.autoSizeColumn(worksheetColumnIndex);

            worksheetColumnIndex++;
        }
        // write the row data
        writeRowDataCells(metadata, model, writer, rowIndex, nColumnsInAcross, isRawData, locale, worksheetColumnIndex,
            columnAxis, rowAxis, dataLocale, worksheetRowIndex);

        worksheetRowIndex++;
        return worksheetRowIndex;
    }

    /**
     * Writes out the OLAP row data for one row.
     * 
     * @param model the underlying model.
     * @param writer the excel writer.
     * @param rowIndex the index of the row to be written.
     * @param nColumnsInAcross the number of columns to print across for the row.
     * @param isRawData whether the raw data should be written out.
     * @param locale the locale in which to format data.
     * @param worksheetColumnIndex the first column of the worksheet in which to print the data.
     * @param columnAxis the columns axis
     * @param rowAxis the rows axis
     * @param dataLocale the locale data to use if different from the locale.
     * @param worksheetRowIndex the row of the worksheet in which to print the data.
     */
    public static void writeRowDataCells(ResultSetMetadataInterface metadata, ResultSetInterface model, ExcelWriter writer,
        int rowIndex, int nColumnsInAcross, boolean isRawData, Locale locale, int worksheetColumnIndex,
        AxisInterface columnAxis, AxisInterface rowAxis, Locale dataLocale, int worksheetRowIndex)
    {
        // coordinates of the current cell on the data grid.
        int[] tupleCoordinates = new int[] { 0, 0, 0 };

        // One instance is passed into each directive lookup and replaced by its result, so it
        // carries across the cells of the row.
        ExcelDirectives excelDirectives = new ExcelDirectives();

        // get the measure information
        Map<String, DataItemExportInfo> measuresInfo = ExportUtil.getMeasuresInfo(model, locale);
        // write the row contents
        for (int colIndex = 0; colIndex < nColumnsInAcross; colIndex++)
        {
            // Slot 0 holds the column tuple and slot 1 the row tuple. The third coordinate is
            // always 0.
            tupleCoordinates[0] = colIndex;
            tupleCoordinates[1] = rowIndex;

            // get the relevant measure
            String measureName = OLAPExcelExporterHelper.getMeasureName(colIndex, rowIndex, columnAxis, rowAxis);

            // get the measure info for this cell
            DataItemExportInfo measureInfo = null;
            // Without a measures map or a measure name the cell has no measure info. It then falls
            // back to text or to the missing-value check.
            if (measuresInfo != null && measureName != null)
            {
                measureInfo = measuresInfo.get(measureName);
            }

            try
            {
                // Asking for the range from the ordinal to itself yields a single cell, read at
                // index 0.
                long cellOrdinal = OLAPUtil.calculateCellOrdinal(metadata, tupleCoordinates);

                Object rawValue = model.getCells(cellOrdinal, cellOrdinal)[0];
                Object formattedValue = model.getFormattedCells(cellOrdinal, cellOrdinal)[0];

                // A null raw value leaves the cell unwritten. The column index still advances
                // below.
                if (rawValue != null)
                {
                    // -1 marks a cell with no known data type.
                    int dataType = (measureInfo != null ? measureInfo.dataType : -1);

                    // a missing value without measure info is given data type 3
                    if (dataType == -1 && ExportUtil.isMissingValue(rawValue.toString().trim()))
                    {
                        dataType = 3;
                    }

                    // With no data type the cell is written as text: the transformed raw value for
                    // raw data, otherwise the formatted value, which may be null.
                    if (-1 == dataType)
                    {
                        // then use as string.

                        writer.write(
                            isRawData ? ExportUtil.getObjectToStringTransform(locale).transform(
                                model.getCells(cellOrdinal, cellOrdinal)[0]).toString() : (formattedValue != null ? formattedValue
                                    .toString() : null), worksheetRowIndex, worksheetColumnIndex);
                    }
                    else
                    {
                        // this call returns us the best possible way to write the data,
                        // per Excel .xml spreadsheet
                        // specs.
                        excelDirectives =
                            ExportUtil.getExcelXMLNumericFormattingDirective(rawValue,
                                (measureInfo != null ? measureInfo.format : null), dataType, dataLocale,
                                (formattedValue != null ? formattedValue.toString() : null), false,
                                (measureInfo != null ? measureInfo.excelFormat : "General"), excelDirectives);

                        // Missing values leave the cell empty.
                        if (!excelDirectives.missing)
                        {
                            if (excelDirectives.treatAsText)
                            {
                                writer.write(
                                    isRawData ? ExportUtil.getObjectToStringTransform(locale).transform(
                                        model.getCells(cellOrdinal, cellOrdinal)[0]).toString() : (formattedValue != null
                                            ? formattedValue.toString() : null), worksheetRowIndex, worksheetColumnIndex);
                            }
                            else if (excelDirectives.formula != null)
                            {
                                writer.writeFormula(excelDirectives.formula, worksheetRowIndex, worksheetColumnIndex);
                            }
                            else if (!Double.isNaN(excelDirectives.value) && excelDirectives.format != null)
                            {
                                writer.write(excelDirectives.value, worksheetRowIndex, worksheetColumnIndex, excelDirectives.format);
                            }
                        }
                    }
                }

            }
            catch (Exception e)
            {
                // Any failure, including runtime exceptions, aborts the whole export rather than
                // skipping the cell.
                throw new UncheckedException(e, null);
            }

            // increment the column index
            worksheetColumnIndex++;
        }

    }

    /**
     * Writes out OLAP column headers.
     * 
     * @param rowDepth the number of row header cells prior to each column header element for the column.
     * @param nColumnsInAcross the number of columns to print across for the row.
     * @param writer the excel writer.
     * @param repeatLabels indicates if the hierarchy's full path should be added to each label.
     * @param headerStyleIndex the style to be applied to row header cells.
     * @param sheet the sheet which is being operated on.
     * @param autoSizeColumnHeaders sets the sheet to autosize the column headers.
     * @param columnAxis the columns axis
     * @param worksheetRowIndex the index of the first row of the worksheet to write
     * @return the row index for any further output operations on the worksheet
     */
    protected static int writeColumnAxisHeaders(int rowDepth, int nColumnsInAcross, String[] headers, ExcelWriter writer,
        boolean repeatLabels, int headerStyleIndex, Sheet sheet, boolean autoSizeColumnHeaders, AxisInterface columnAxis,
        int worksheetRowIndex)
    {
        // This is the number of header rows the column axis contributes. It stays 0 when the axis
        // has no headers, and then no rows are written.
        int axis0Depth = 0;
        // write out the column headers - according to the height of the axis
        try
        {
            // The caller's headers argument is discarded and replaced here.
            headers = columnAxis.getAxisHeaders();

            // the columns axis exists so the row headers will be written out in the
            // columns.
            if (headers != null)
                axis0Depth = columnAxis.getAxisHeaders().length;

            TupleInterface[] tuples = columnAxis.getTuples(0, -1);

            String[] uniqueLevelNames = columnAxis.getUniqueLevelNames();

            TupleElementInterface[] measure = columnAxis.getTuple(0).getElements(0, -1);

            // Index of the measure hierarchy, taken from the first column tuple. Its header text
            // is left blank in every row.
            int measureElementIndex = Util.getMeasureElementIndex(measure);

            // for each row of the column axis
            for (int w = 0; w < axis0Depth && w < headers.length; w++)
            {
                int worksheetColumnIndex = 0;
                for (int labelIndex = 0; labelIndex < rowDepth; labelIndex++)
                {

                    /*
                     * Only the last row header cell gets the column axis header text, and only if that header does
                     * not belong to the measure dimension. All other row header cells stay blank.
                     */
                    if (!(labelIndex + 1 < rowDepth || w == measureElementIndex))
                    {
                        if (autoSizeColumnHeaders && (writer instanceof SizeColumnToFitHeaderExcelWriter))
                            ((SizeColumnToFitHeaderExcelWriter) writer).writeToFitHeaderWidth(headers[w], worksheetRowIndex,
                                worksheetColumnIndex, headerStyleIndex);
                        else
                            writer.write(headers[w], worksheetRowIndex, worksheetColumnIndex, headerStyleIndex);

                        if (sheet != null && autoSizeColumnHeaders)
                            sheet.autoSizeColumn(worksheetColumnIndex);
                    }
                    else
                    {
                        writer.write("", worksheetRowIndex, worksheetColumnIndex, headerStyleIndex);
                    }
                    worksheetColumnIndex++;
                }

                // for each tuple in a row
                TupleElementType tupleElementType = null;
                for (int tupleIndex = 0; tupleIndex < nColumnsInAcross; tupleIndex++)
                {

                    TupleInterface tuple = tuples[tupleIndex];
                    TupleElementInterface[] elements = tuple.getElements(0, -1);

                    boolean found = false;
                    for (TupleElementInterface element : elements)
                    {
                        if (uniqueLevelNames != null && elements != null && uniqueLevelNames[w] != null && element != null)
                        {
                            tupleElementType = element.getType();
                            // An element matches this header row when it sits on the row's level.
                            // Total and subtotal elements match only on the first row, so their
                            // label lands in the top header row and never in deeper levels.
                            if (uniqueLevelNames[w].equals(element.getUniqueLevelName())
                                || (tupleElementType == TupleElementType.TOTAL && w == 0)
                                || (tupleElementType == TupleElementType.SUBTOTAL && w == 0))
                            {
                                String label = element.getLabel();
                                // Labels are trimmed, and a null label is passed on to the writer
                                // as null.
                                label = (label != null) ? label.trim() : null;
                                if (repeatLabels)
                                {
                                    // write out the label - repeating labels in the column
                                    if (autoSizeColumnHeaders && (writer instanceof SizeColumnToFitHeaderExcelWriter))
                                        ((SizeColumnToFitHeaderExcelWriter) writer).writeToFitHeaderWidth(label,
                                            worksheetRowIndex, worksheetColumnIndex, headerStyleIndex);
                                    else
                                        writer.write(label, worksheetRowIndex, worksheetColumnIndex, headerStyleIndex);

                                    if (sheet != null && autoSizeColumnHeaders)
                                        sheet.autoSizeColumn(worksheetColumnIndex);
                                }
                                else
                                {
                                    // write out the label only where it begins, so
                                    // that nested column labels are not repeated.
                                    if (element.getMinimumCoordinate() == tupleIndex)
                                    {
                                        if (autoSizeColumnHeaders && (writer instanceof SizeColumnToFitHeaderExcelWriter))
                                            ((SizeColumnToFitHeaderExcelWriter) writer).writeToFitHeaderWidth(label,
                                                worksheetRowIndex, worksheetColumnIndex, headerStyleIndex);
                                        else
                                            writer.write(label, worksheetRowIndex, worksheetColumnIndex, headerStyleIndex);

                                        if (sheet != null && autoSizeColumnHeaders)
                                            sheet.autoSizeColumn(worksheetColumnIndex);
                                    }
                                    else
                                    {
                                        // fill out the rest of the column row headers with
                                        // white space.
                                        writer.write("", worksheetRowIndex, worksheetColumnIndex, headerStyleIndex);
                                    }
                                }

                                found = true;
                                // Only the first matching element of a tuple is used, so each
                                // header cell is written at most once.
                                break;
                            }
                        }
                    }
                    if (!found)
                    {
                        // no element of this tuple matches the level; the column header is
                        // not skipped, otherwise the position of the cells would change
                        // from row to row.
                        writer.write("", worksheetRowIndex, worksheetColumnIndex, headerStyleIndex);
                    }
                    // The column advances whether or not a label was found, keeping every header
                    // row aligned with the data columns.
                    worksheetColumnIndex++;
                }
                // Each level consumes one row, so two levels starting at row 3 return 5.
                worksheetRowIndex++;
            }
        }
        catch (OLAPException oe)
        {
            throw new UncheckedException(oe, null);
        }
        return worksheetRowIndex;
    }

    /**
     * Container class for parameters that are needed to write OLAP data to excel sheets.
     * 
     */
    public static class OLAPWriteParameters extends WriteParameters
    {
        // indicates if the parent's path should be repeated with a child label
        private boolean repeatLabels;

        /**
         * Constructor.
         * 
         */
        public OLAPWriteParameters(Object model, OutputStream outputStream, ExcelWriter writer, int startRow, int rowCount,
            boolean isRawData, boolean repeatLabels, Locale locale, String[] headers, String[] footers,
            boolean isAutosizeColumnToFitHeader)
        {
            super(model, outputStream, writer, startRow, rowCount, isRawData, locale, headers, footers,
                isAutosizeColumnToFitHeader);
            setRepeatLabels(repeatLabels);
        }

        /**
         * Sets the repeatLabels flag
         * 
         * @param repeatLabels whether labels should be repeated.
         */
        public void setRepeatLabels(boolean repeatLabels)
        {
            this.repeatLabels = repeatLabels;
        }

        /**
         * Returns the repeatLabels flag.
         * 
         * @return whether labels should be repeated.
         */
        public boolean isRepeatLabels()
        {
            return repeatLabels;
        }

    }

}
