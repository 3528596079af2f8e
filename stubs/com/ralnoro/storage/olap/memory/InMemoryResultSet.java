/*
 * Stand-in for the result set that an OLAP server hands its caller: the library exports such a
 * result set, but no OLAP server can be had here. This one holds its axes, tuples and cells in
 * memory, as its maker builds them.
 */
package com.ralnoro.storage.olap.memory;

import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.ResultSetInterface;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;
import com.ralnoro.storage.olap.TupleInterface;

import java.util.Arrays;

/**
 * An OLAP result set held in memory: its axes, and a grid of raw and formatted cells, a row of
 * the grid per row tuple (one row when there is no row axis) and a column per column tuple.
 */
public class InMemoryResultSet implements ResultSetInterface, ResultSetMetadataInterface, BusinessQueryProviderInterface {
  private final BusinessQuery businessQuery;
  private final Axis[] axes;
  private final Object[][] cells;
  private final Object[][] formattedCells;

  /**
   * Create a result set.
   * @param businessQuery the business query whose data items describe the measures, may be null
   * @param cells the raw cells, indexed by row tuple and column tuple
   * @param formattedCells the formatted cells, parallel to the raw cells
   * @param axes the axes
   */
  public InMemoryResultSet(BusinessQuery businessQuery, Object[][] cells, Object[][] formattedCells, Axis... axes) {
    this.businessQuery = businessQuery;
    this.cells = cells;
    this.formattedCells = formattedCells;
    this.axes = axes;
  }

  /**
   * Get the business query.
   * @return the business query, may be null
   */
  public BusinessQuery getBusinessQuery() {
    return businessQuery;
  }

  /**
   * Get the metadata, which is this result set itself.
   * @return the metadata
   */
  public ResultSetMetadataInterface getResultSetMetadata() {
    return this;
  }

  /**
   * Get the raw cells in the specified ordinal range.
   * @param firstOrdinal the first ordinal
   * @param lastOrdinal the last ordinal, inclusive
   * @return the raw cells
   */
  public Object[] getCells(long firstOrdinal, long lastOrdinal) {
    return range(cells, firstOrdinal, lastOrdinal);
  }

  /**
   * Get the formatted cells in the specified ordinal range.
   * @param firstOrdinal the first ordinal
   * @param lastOrdinal the last ordinal, inclusive
   * @return the formatted cells
   */
  public Object[] getFormattedCells(long firstOrdinal, long lastOrdinal) {
    return range(formattedCells, firstOrdinal, lastOrdinal);
  }

  private static Object[] range(Object[][] grid, long firstOrdinal, long lastOrdinal) {
    int nColumns = grid[0].length;
    Object[] range = new Object[(int) (lastOrdinal - firstOrdinal + 1)];
    for (int i = 0; i < range.length; i++) {
      long ordinal = firstOrdinal + i;
      range[i] = grid[(int) (ordinal / nColumns)][(int) (ordinal % nColumns)];
    }
    return range;
  }

  /**
   * Get the specified range of axes.
   * @param first the index of the first axis
   * @param count the number of axes, or -1 for all
   * @return the axes
   */
  public AxisInterface[] getAxes(int first, int count) {
    return Arrays.copyOfRange(axes, first, (count < 0) ? axes.length : first + count, AxisInterface[].class);
  }

  /**
   * Get the axis with the specified number.
   * @param axisNumber the axis number
   * @return the axis, or null if there is none with that number
   */
  public AxisInterface getAxis(int axisNumber) {
    AxisInterface found = null;
    for (Axis axis : axes) {
      if (axis.axisNumber == axisNumber) {
        found = axis;
      }
    }
    return found;
  }

  /**
   * An axis: its captions, the unique names of its levels, and its tuples.
   */
  public static class Axis implements AxisInterface {
    private final int axisNumber;
    private final String[] headers;
    private final String[] uniqueLevelNames;
    private final Tuple[] tuples;

    /**
     * Create an axis. Each element of a tuple spans, as its minimum coordinate, back to the first
     * tuple of the run in which the same members stand at its level and above.
     * @param axisNumber 0 for columns, 1 for rows
     * @param headers the caption of each level
     * @param uniqueLevelNames the unique name of each level
     * @param tuples the members of each tuple, one per level
     */
    public Axis(int axisNumber, String[] headers, String[] uniqueLevelNames, Element[]... tuples) {
      this.axisNumber = axisNumber;
      this.headers = headers;
      this.uniqueLevelNames = uniqueLevelNames;
      this.tuples = new Tuple[tuples.length];
      for (int t = 0; t < tuples.length; t++) {
        Element[] elements = new Element[tuples[t].length];
        boolean sameRun = t > 0;
        for (int level = 0; level < elements.length; level++) {
          Element member = tuples[t][level];
          sameRun = sameRun && (level < tuples[t - 1].length) && member.name.equals(tuples[t - 1][level].name);
          int minimumCoordinate = sameRun ? this.tuples[t - 1].elements[level].minimumCoordinate : t;
          elements[level] = new Element(member.name, member.label, member.uniqueLevelName, member.type, minimumCoordinate);
        }
        this.tuples[t] = new Tuple(this, elements);
      }
    }

    /**
     * Get the axis number.
     * @return the axis number
     */
    public int getAxisNumber() {
      return axisNumber;
    }

    /**
     * Get the number of tuples.
     * @return the tuple count
     */
    public int getTupleCount() {
      return tuples.length;
    }

    /**
     * Get the tuple at the specified index.
     * @param index the tuple index
     * @return the tuple
     */
    public TupleInterface getTuple(int index) {
      return tuples[index];
    }

    /**
     * Get the specified range of tuples.
     * @param first the index of the first tuple
     * @param count the number of tuples, or -1 for all
     * @return the tuples
     */
    public TupleInterface[] getTuples(int first, int count) {
      return Arrays.copyOfRange(tuples, first, (count < 0) ? tuples.length : first + count, TupleInterface[].class);
    }

    /**
     * Get the caption of each level.
     * @return the axis headers
     */
    public String[] getAxisHeaders() {
      return headers;
    }

    /**
     * Get the unique name of each level.
     * @return the unique level names
     */
    public String[] getUniqueLevelNames() {
      return uniqueLevelNames;
    }
  }

  /**
   * A tuple: one element per level of its axis.
   */
  public static class Tuple implements TupleInterface {
    private final Axis axis;
    private final Element[] elements;

    Tuple(Axis axis, Element[] elements) {
      this.axis = axis;
      this.elements = elements;
    }

    /**
     * Get the specified range of elements.
     * @param first the index of the first element
     * @param count the number of elements, or -1 for all
     * @return the elements
     */
    public TupleElementInterface[] getElements(int first, int count) {
      return Arrays.copyOfRange(elements, first, (count < 0) ? elements.length : first + count, TupleElementInterface[].class);
    }

    /**
     * Get the axis of this tuple.
     * @return the axis
     */
    public AxisInterface getAxis() {
      return axis;
    }
  }

  /**
   * A member, measure or total of a tuple.
   */
  public static class Element implements TupleElementInterface {
    private final String name;
    private final String label;
    private final String uniqueLevelName;
    private final TupleElementType type;
    private final int minimumCoordinate;

    /**
     * Create an element, to be placed in the tuples of an axis.
     * @param name the name
     * @param label the label
     * @param uniqueLevelName the unique name of its level
     * @param type the type
     */
    public Element(String name, String label, String uniqueLevelName, TupleElementType type) {
      this(name, label, uniqueLevelName, type, 0);
    }

    private Element(String name, String label, String uniqueLevelName, TupleElementType type, int minimumCoordinate) {
      this.name = name;
      this.label = label;
      this.uniqueLevelName = uniqueLevelName;
      this.type = type;
      this.minimumCoordinate = minimumCoordinate;
    }

    /**
     * Get the type.
     * @return the type
     */
    public TupleElementType getType() {
      return type;
    }

    /**
     * Get the name.
     * @return the name
     */
    public String getName() {
      return name;
    }

    /**
     * Get the label.
     * @return the label
     */
    public String getLabel() {
      return label;
    }

    /**
     * Get the unique name of the level.
     * @return the unique level name
     */
    public String getUniqueLevelName() {
      return uniqueLevelName;
    }

    /**
     * Get the index of the first tuple of the run this element spans.
     * @return the minimum coordinate
     */
    public int getMinimumCoordinate() {
      return minimumCoordinate;
    }
  }
}
