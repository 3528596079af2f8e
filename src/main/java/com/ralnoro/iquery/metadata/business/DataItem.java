package com.ralnoro.iquery.metadata.business;

/**
 * A data item of a business query: a column or a measure, with its format.
 */
public class DataItem {
  private final String name;
  private final String label;
  private final String format;
  private final StructureOfDataItem structure;
  private final DataItemActionType usage;
  private final int expressionType;

  /**
   * Create a data item.
   * @param name the name
   * @param label the label
   * @param format the format name, may be null
   * @param structure the structure, may be null
   * @param usage the usage, may be null
   * @param expressionType the expression type
   */
  public DataItem(String name, String label, String format, StructureOfDataItem structure, DataItemActionType usage, int expressionType) {
    this.name = name;
    this.label = label;
    this.format = format;
    this.structure = structure;
    this.usage = usage;
    this.expressionType = expressionType;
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
   * Get the format name.
   * @return the format name, may be null
   */
  public String getFormat() {
    return format;
  }

  /**
   * Get the structure.
   * @return the structure, may be null
   */
  public StructureOfDataItem getStructure() {
    return structure;
  }

  /**
   * Get the usage.
   * @return the usage, may be null
   */
  public DataItemActionType getUsage() {
    return usage;
  }

  /**
   * Get the expression type, whatever formatting is forced on the data item.
   * @return the expression type
   */
  public int getExpressionTypeIgnoringFormattingForced() {
    return expressionType;
  }
}
