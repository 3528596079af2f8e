package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.StructureOfData;

import java.util.Locale;

/**
 * A business model: the structure of its data and the locale its data is in.
 */
public class BusinessModel {
  private final StructureOfData structure;
  private final Locale dataLocale;

  /**
   * Create a business model.
   * @param structure the structure of the data
   * @param dataLocale the locale of the data, may be null
   */
  public BusinessModel(StructureOfData structure, Locale dataLocale) {
    this.structure = structure;
    this.dataLocale = dataLocale;
  }

  /**
   * Get the structure of the data.
   * @return the structure
   */
  public StructureOfData getStructure() {
    return structure;
  }

  /**
   * Get the locale of the data.
   * @return the data locale, may be null
   */
  public Locale getDataLocale() {
    return dataLocale;
  }
}
