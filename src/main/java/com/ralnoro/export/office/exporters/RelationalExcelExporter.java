/*
 * Writes a Swing TableModel to an Excel workbook through an ExcelWriter. writeToStream lays out
 * sheet headers, a column-header row, the selected range of data rows and footers, then saves to
 * the output stream; writeDataRows fills the data cells, writing numbers with Excel formats where
 * the model offers formatted and unformatted values and text otherwise. When more rows are
 * requested than the model reports, a model able to compute its true row count is switched to do
 * so during the write and restored afterwards.
 */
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
import com.ralnoro.storage.jdbc.RawSASNumericValueProvider;
import com.ralnoro.table.FormattedInterface;
import com.ralnoro.table.TrueRowCountCalculatedInterface;
import com.ralnoro.util.transforms.ObjectToStringTransform;

import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;

import javax.swing.table.TableModel;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class RelationalExcelExporter extends ExcelExporter {
	
	
	/**
	 * Only static members are used; construction is refused.
	 */
	private RelationalExcelExporter(){
		throw new AssertionError();
	}
	
	
	public static void writeToStream(RelationalWriteParameters writeParameters){
		
		String[] headers = writeParameters.getHeaders();
		ExcelWriter writer = writeParameters.getWriter();
		
		int startRowIndex = 0;
		
		/*
		 * Streaming writers get their headers before any cell style is reserved;
		 * POI writers get them after the data has been written.
		 */
		
		if(writer instanceof StreamingExcelWriter){
			writeSheetHeaders(startRowIndex, headers, writer);
		}
		
		// The column-header row follows the sheet header lines with one empty row between, e.g.
		// two header lines put it at row 3; with no headers it is row 0.
		startRowIndex = headers!=null ? headers.length + 1 : startRowIndex;
		
		TableModel model = (TableModel)writeParameters.getModel();
		int[] columns = writeParameters.getColumns();
		
		if(columns == null) {
			
			columns = ExportUtil.getColumnIndexes(model);
		}

		// INVALID_STYLE_INDEX is passed when the writer offers no workbook to reserve a style in.
		int headerStyleIndex = ExportUtil.INVALID_STYLE_INDEX;
		if ( writer instanceof WorkbookProvider ){
			
			headerStyleIndex = CellStyleIndexProviderFactory.getCellStyleIndexProvider().getCellStyleIndexFor(CellType.ROW_COLUMN_HEADER,
				 ((WorkbookProvider)writer).getWorkbook());

		}
		Sheet sheet = null;
		if(writer instanceof WorkbookProvider){
			
			Workbook workbook = ((WorkbookProvider)writer).getWorkbook();
			if(workbook!=null){
				
				sheet = workbook.getSheetAt(0);
			}
		}
		boolean autoSizeColumnHeaders = writeParameters.isAutosizeColumnToFitHeader();
		int cc = columns.length;
		for(int i =0;i<cc; i++){

			// The fit-to-header writer sizes the column to its header text; separately, POI
			// auto-sizing runs on the first sheet whenever a workbook exists.
			if(autoSizeColumnHeaders && writer instanceof SizeColumnToFitHeaderExcelWriter){
				((SizeColumnToFitHeaderExcelWriter)writer).writeToFitHeaderWidth( model.getColumnName( columns[i] ),
						startRowIndex, i, headerStyleIndex );
			}else {
				writer.write( model.getColumnName( columns[i] ), startRowIndex, i, headerStyleIndex );
			}

			if(sheet!=null && autoSizeColumnHeaders){
				sheet.autoSizeColumn(i);
			}
		}
		startRowIndex++;
		
		if ( writer instanceof WorkbookProvider ){
			
			CellStyleIndexProviderFactory.getCellStyleIndexProvider()
				.noMoreCellStyleIndexNeeded(((WorkbookProvider)writer).getWorkbook());				
		}
		
		int nAvailableRows = model.getRowCount();
		boolean trueRowCalculated = false;
		// Have the model calculate its true row count when more rows are requested than available
		
		int rowCount = writeParameters.getRowCount();
		boolean rowCountExceedsAvailableRows = rowCount > nAvailableRows;
		
		// The previous flag is kept so the finally block can restore it even when writing fails.
		if(model instanceof TrueRowCountCalculatedInterface && rowCountExceedsAvailableRows) {
			trueRowCalculated = ((TrueRowCountCalculatedInterface)model).isTrueRowCountCalculated();
			((TrueRowCountCalculatedInterface)model).setTrueRowCountCalculated(true);
			nAvailableRows = model.getRowCount();
		}

		int startRow = writeParameters.getStartRow();
		// A start row past the available rows restarts at row 0.
		int i = startRow >= nAvailableRows ? 0: startRow;
		
		int max;
		// A rowCount of -1 means all rows; otherwise the end is capped at the available rows, e.g.
		// 100 available, startRow 90 and rowCount 20 write rows 90 to 99.
		if(rowCount == -1) {
		
			max = nAvailableRows;
			
		} else {
			
			max = startRow + rowCount > nAvailableRows ? nAvailableRows : startRow + rowCount;
		}
		
		try {
			startRowIndex = writeDataRows(model, writer, writeParameters.getLocale(), writeParameters.isRawData(), 
					startRowIndex, columns, i, max);
		
			String[] footers = writeParameters.getFooters();
			writeSheetFooters(startRowIndex, footers, writer);

			// POI writers get the sheet headers only now, at row 0 upward, above the column-header
			// row placed earlier.
			if(writer instanceof POIExcelWriter){
			
				writeSheetHeaders(0, headers, writer);
			}
		
			writer.save(writeParameters.getOutputStream());
		} finally {
			if(model instanceof TrueRowCountCalculatedInterface && rowCountExceedsAvailableRows) {
				((TrueRowCountCalculatedInterface)model).setTrueRowCountCalculated(trueRowCalculated);
			}
		}
	}
	
	
	/**
	 * Writes model rows firstRow inclusive to lastRow exclusive, one sheet row each from
	 * startRowIndex, and returns the next free sheet row index; sheet column c holds model column
	 * columns[c].
	 */
	public static int writeDataRows (TableModel model, ExcelWriter writer, Locale locale, boolean isRawData,
	int startRowIndex, int[] columns, int firstRow, int lastRow) {
		
		ObjectToStringTransform objectTransform;
		if(locale != null) {
			
			objectTransform = new ObjectToStringTransform(locale);	
			
		} else {
			
			objectTransform = ObjectToStringTransform.defaultInstance;
		}
		
		// The returned directives object is passed into the next formatting call, so it carries
		// from cell to cell.
		ExcelDirectives excelDirectives = new ExcelDirectives();
		
		boolean isFormattedDataWanted = false;
		
		// Number formats are applied only for formatted models when raw data was not asked for;
		// otherwise numbers are written with no format.
		if(model instanceof FormattedInterface && !isRawData) {
			
			isFormattedDataWanted = true;
		}
		
		Map<Integer, DataItemExportInfo> columnsInfo = ExportUtil.getColumnsInfo(model, columns, locale);
		
		for (int r =firstRow; r < lastRow; r++){

			int cc = columns.length;
			for (int c =0; c < cc; c++){
				
				Integer columnIndex = columns[c];
				DataItemExportInfo columnInfo = null;
				if(columnsInfo.containsKey(columnIndex)) {
					columnInfo = columnsInfo.get(columnIndex);
				}

				// The numeric path needs both a formatted model and export info for the column;
				// every other cell is written as the transformed, trimmed string.
				if(model instanceof FormattedInterface && columnInfo != null) {
					
					try{
					
						if(columnInfo.dataType == -1) {
							
							Object value = objectTransform.transform(model.getValueAt(r, columns[c]));
							writer.write( value.toString().trim(), startRowIndex, c );
							
						} else {
							
							Object rawValue = null;
							
							// Models supplying raw SAS numeric values use them except for dataType
							// 3, which takes the unformatted value like other models.
							if(model instanceof RawSASNumericValueProvider) {
								
								if(columnInfo.dataType == 3) {

									rawValue = ((FormattedInterface)model).getUnformattedValueAt(r, columns[c]);
									
								} else {
									rawValue = ((RawSASNumericValueProvider)model).getRawSASNumericValue(r, columns[c]);
									
								}
									
								
							} else {
								
								rawValue = ((FormattedInterface)model).getUnformattedValueAt(r, columns[c]);
							}
							
							

							excelDirectives = ExportUtil.getExcelXMLNumericFormattingDirective(
									rawValue, columnInfo.format, columnInfo.dataType, locale,
									((FormattedInterface)model).getFormattedValueAt(r, columns[c]),
									columnInfo.exportAsTextIfCustomFormatted, columnInfo.excelFormat, excelDirectives); 


							// A null or missing directive leaves the cell empty, as does a NaN
							// value with no formula.
							if (excelDirectives != null && !excelDirectives.missing) {
								
								if(excelDirectives.treatAsText){
									
									Object value = objectTransform.transform(model.getValueAt(r, columns[c]));
									writer.write( value.toString().trim(), startRowIndex, c );

								} else {
									
									if(excelDirectives.formula != null) {
										
										writer.writeFormula(excelDirectives.formula, startRowIndex, c);
										
									} else if(!Double.isNaN(excelDirectives.value)) {
										
										if(isFormattedDataWanted && excelDirectives.format != null) {
											// We know there is a format to be applied
											writer.write(excelDirectives.value, startRowIndex, c, excelDirectives.format);
										
										} else {
											// We know that the value has no formatting to apply
											writer.write(excelDirectives.value, startRowIndex, c, null);
										}
									}
								}
							}
						}
					} catch(Exception e) {

						// Any failure in the numeric path falls back to writing the cell as text.
						Object value = objectTransform.transform(model.getValueAt(r, columns[c]));
						writer.write( value.toString().trim(), startRowIndex, c );
					}
					

				} else {

					Object value = objectTransform.transform(model.getValueAt(r, columns[c]));
					writer.write( value.toString().trim(), startRowIndex, c );
				}
			}

			// Advanced once per model row, even when some cells were left empty.
			startRowIndex++;
		}
		
		return startRowIndex;
	}
	
	
	
	/**
	 * Adds a selection of model column indexes to the shared write parameters; null makes
	 * writeToStream export every column returned by ExportUtil.getColumnIndexes.
	 */
	public static class RelationalWriteParameters extends WriteParameters{
		
		private int[] columns = null;
		
		public RelationalWriteParameters(Object model,OutputStream outputStream, ExcelWriter writer,
			int startRow, int rowCount, int columns[],boolean isRawData, Locale locale,
			String headers[],String footers[],boolean isAutosizeColumnToFitHeader){
			
			super(model, outputStream, writer, startRow, rowCount, isRawData, locale, headers, footers, 
				isAutosizeColumnToFitHeader);
			
			setColumns(columns);
		}
		
		public void setColumns(int[] columns){
			this.columns = columns;
		}
		
		public int[] getColumns(){
			return this.columns;
		}
	}

	

}
