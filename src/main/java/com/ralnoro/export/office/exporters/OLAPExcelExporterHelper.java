/*
 * Helpers for laying out OLAP query results in a spreadsheet: they split an axis array into column
 * and row axes, find a cell's measure name from either axis, and produce row-header labels per
 * level. A RowLabelsData built once by createLevelUniqueNamesList is then passed to
 * getRowLabelForColumn for each cell, which records the label for the current row and blanks one
 * that repeats the last non-blank label at that level under the same ancestors. OLAPException is
 * rethrown as UncheckedException.
 */
package com.ralnoro.export.office.exporters;

import com.ralnoro.export.office.ExportUtil;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.util.UncheckedException;

public class OLAPExcelExporterHelper {
	
	/**
	 * Mutable state shared across calls for one result: the unique level name for each row level,
	 * the last non-blank label at each level, and the labels of the row being processed, all
	 * indexed by level.
	 */
	protected static class RowLabelsData {
		
		private String[] levelUniqueNamesForRows;
		private String[] lastNonBlankRowLabels;
		private String[] currentFullRowLabels;

		public void setLevelUniqueNamesForRows(String[] levelUniqueNamesForRows) {
			this.levelUniqueNamesForRows = levelUniqueNamesForRows;
		}

		public String[] getLevelUniqueNamesForRows() {
			return levelUniqueNamesForRows;
		}

		public void setLastNonBlankRowLabels(String[] lastNonBlankRowLabels) {
			this.lastNonBlankRowLabels = lastNonBlankRowLabels;
		}

		public String[] getLastNonBlankRowLabels() {
			return lastNonBlankRowLabels;
		}

		public void setCurrentFullRowLabels(String[] currentFullRowLabels) {
			this.currentFullRowLabels = currentFullRowLabels;
		}

		public String[] getCurrentFullRowLabels() {
			return currentFullRowLabels;
		}
		
	}
	
	
	/**
	 * Holder for the axes picked out by getAxes; either field stays null when no axis with its
	 * number is present.
	 */
	static class Axes {
		
		private AxisInterface columnAxis = null;
		private AxisInterface rowAxis = null;
		
		public void setColumnAxis(AxisInterface columnAxis) {
			this.columnAxis = columnAxis;
		}
		
		public AxisInterface getColumnAxis() {
			return this.columnAxis;
		}
		
		public void setRowAxis(AxisInterface rowAxis) {
			this.rowAxis = rowAxis;
		}
		
		public AxisInterface getRowAxis() {
			return this.rowAxis;
		}
		
	}
	
	
	/**
	 * Determines if the <code>rowLabel</code> at <code>level</code> is a repeat of the last non blank label at the same level.
	 * A matching label only counts as a repeat if every ancestor label in the last non blank labels equals the
	 * corresponding label in <code>currentFullRowLabels</code>.
	 */
	public static boolean isRepeatedRowLabel(String rowLabel, int level, RowLabelsData rowLabelsData) {
		
		boolean isRepeatedRowLabel = false;
		
		if ((rowLabel != null) && (level >= 0) && (rowLabelsData != null)) {
			
			String[] lastNonBlankRowLabels = rowLabelsData.getLastNonBlankRowLabels();
			String lastNonBlankRowLabel = lastNonBlankRowLabels[level];
			
			if ((lastNonBlankRowLabel != null) && (lastNonBlankRowLabel.equals(rowLabel))) {
				
				// Assumed a repeat, then cleared if any ancestor level differs; e.g. at level 2
				// with last labels [A, B, C] and current [A, X, ...], B differs from X so C is not
				// a repeat.
				isRepeatedRowLabel = true;
				
				// Now see if parent/ancestor labels are the same
				String[] currentFullRowLabels = rowLabelsData.getCurrentFullRowLabels();
				
				for (int i = level - 1; i >= 0; i--) {
					
					if (!lastNonBlankRowLabels[i].equals(currentFullRowLabels[i])) {
						isRepeatedRowLabel = false;
						break;
					}
				}
			}
		}
		
		return isRepeatedRowLabel;
	}
	
	
	/**
	 * Records rowLabel at level and resets every deeper level to an empty string, so a child under
	 * a new parent is not taken as a repeat; e.g. [A, B, C] updated with D at level 1 becomes [A,
	 * D, ""]. Null input or a level outside the array changes nothing.
	 */
	public static void updateLastNonBlankRowLabels(String rowLabel, int level, String[] lastNonBlankRowLabels) {
		
		if ((rowLabel != null) && (level >= 0) && (lastNonBlankRowLabels != null)) {
			
			int nLabels = lastNonBlankRowLabels.length;
			
			if (level < nLabels) {
				
				lastNonBlankRowLabels[level] = rowLabel;
				// And all deeper levels at blank
				for (int i = level + 1; i < nLabels; i++) {
					lastNonBlankRowLabels[i] = "";
				}
			}
		}
	}
	
	
	/**
	 * Returns null when rowDepth is not positive or tuples is null. Level names come from the
	 * first tuple's axis, so tuples needs at least one element; both label arrays start as empty
	 * strings so the first row repeats nothing.
	 */
	public static RowLabelsData createLevelUniqueNamesList(int rowDepth, TupleInterface[] tuples) {
		
		RowLabelsData rowLabelsData = null;
		
		if ((rowDepth > 0) && (tuples != null)) {
			
			rowLabelsData = new RowLabelsData();
			
			try {
				rowLabelsData.setLevelUniqueNamesForRows(tuples[0].getAxis().getUniqueLevelNames());
				
			} catch (OLAPException e) {
				throw new UncheckedException(e, null);
			}	
			
			String[] lastNonBlankRowLabels = new String[rowDepth];
			String[] currentFullRowLabels = new String[rowDepth];
			
			for (int i = 0; i < rowDepth; i++) {
				currentFullRowLabels[i] = "";
				lastNonBlankRowLabels[i] = "";
			}
			
			rowLabelsData.setCurrentFullRowLabels(currentFullRowLabels);
			rowLabelsData.setLastNonBlankRowLabels(lastNonBlankRowLabels);
		}
		
		return rowLabelsData;
	}
	
	
	/**
	 * The column axis is asked first and the row axis only when that gives null; a negative index
	 * on either side returns null without any lookup.
	 */
	public static String getMeasureName(int colIndex, int rowIndex, AxisInterface columnAxis, AxisInterface rowAxis) {
		
		String measureName = null;
		
		if ((colIndex >= 0) && (rowIndex >= 0)) {
			
			if (columnAxis != null) {
				measureName = ExportUtil.getMeasureName(columnAxis, colIndex);
			}
			
			if ((measureName == null) && (rowAxis != null)) {
				measureName = ExportUtil.getMeasureName(rowAxis, rowIndex);
			}
		}
		
		return measureName;
	}
	
	
	/**
	 * Axis number 0 goes to columns and 1 to rows, other numbers are ignored, and a later entry
	 * with the same number replaces an earlier one. A null array gives an Axes with both fields
	 * null.
	 */
	protected static Axes getAxes(AxisInterface[] axis) {
		
		Axes axes = new Axes();
		
		if (axis != null) {
		
			int nAxis = axis.length;
			
			try {
			
				for (int i = 0; i < nAxis; i++) {
					
					// The axis array may contain null entries.
					if (axis[i] != null) {
						
						switch (axis[i].getAxisNumber()) {
						
							case 0: // columns
								axes.setColumnAxis(axis[i]);
								break;
								
							case 1: // rows
								axes.setRowAxis(axis[i]);
								break;
								
							default:
								break;
						}
					}
				}
			
			} catch (OLAPException oe) {
				throw new UncheckedException(oe, null);
			}
		}
		
		return axes;
	}
	

	/**
	 * Gets the label at <code>level</code> from the tuple elements of a result row.
	 * Total and subtotal elements supply the label for level 0. Unless <code>repeatLabels</code>
	 * is set, a label repeating the previous row's label at the same level is returned blank.
	 */
	protected static String getRowLabelForColumn(TupleElementInterface[] elements, int level, 
												 boolean repeatLabels, RowLabelsData rowLabelsData) {
		
		String rowLabel = "";
		
		if (elements != null && level >= 0 && rowLabelsData != null) {
			
			int nElements = elements.length;
			
			String[] levelUniqueNamesForRows = rowLabelsData.getLevelUniqueNamesForRows();
			
			TupleElementInterface tupleElement = null;
					
			for (int i = 0; i < nElements; i++) {
			
				tupleElement = elements[i];
			
				String uniqueLevelName;
					
				try {
					uniqueLevelName = tupleElement.getUniqueLevelName();
				} catch (OLAPException oe) {
					throw new UncheckedException(oe, null);
				}
				
				if (uniqueLevelName != null && level < levelUniqueNamesForRows.length) {
					
					TupleElementType tupleElementType = null;
					try {
						tupleElementType = tupleElement.getType();
					} catch ( OLAPException e ) {
						throw new UncheckedException(e, null);
					}
					
					// The first matching element wins; total and subtotal elements match only
					// level 0, so their label lands in the outermost row-header column.
					if (uniqueLevelName.equals(levelUniqueNamesForRows[level]) ||
						(tupleElementType == TupleElementType.TOTAL && level == 0) ||
						(tupleElementType == TupleElementType.SUBTOTAL && level == 0)) {
						
						try {
							rowLabel = tupleElement.getLabel();
							if (rowLabel != null) {
								rowLabel = rowLabel.trim();
							}
							break;
						} catch (OLAPException e) {
							throw new UncheckedException(e, null);
						}
					}
				}
			}
			
			// Stored before any blanking so deeper levels of this row compare ancestors against
			// the real label; this holds only if a row's levels are processed from 0 upward.
			rowLabelsData.getCurrentFullRowLabels()[level] = rowLabel;
			
			if (!repeatLabels && rowLabel != null && !rowLabel.equalsIgnoreCase("")) {
				
				if (isRepeatedRowLabel(rowLabel, level, rowLabelsData)) {
					rowLabel = "";
				}
			}
			// Only a shown, new label updates the last non-blank labels. E.g. rows (A, X) then (A,
			// Y): the second A is blanked and skipped, while Y differs from X and replaces it at
			// level 1.
			if ((rowLabel != null) && (!rowLabel.equalsIgnoreCase("") && !isRepeatedRowLabel(rowLabel, level, rowLabelsData))) {
				updateLastNonBlankRowLabels(rowLabel, level, rowLabelsData.getLastNonBlankRowLabels());
			}
		}	
		
		return rowLabel;		
	}

}
