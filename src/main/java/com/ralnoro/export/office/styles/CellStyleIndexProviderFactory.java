package com.ralnoro.export.office.styles;

/**
 * Gives the cell style index provider that the exporters share.
 */
public class CellStyleIndexProviderFactory {
  private static final CellStyleIndexProvider provider = new CellStyleIndexProvider();

  /**
   * Get the shared cell style index provider.
   * @return the provider
   */
  public static CellStyleIndexProvider getCellStyleIndexProvider() {
    return provider;
  }
}
