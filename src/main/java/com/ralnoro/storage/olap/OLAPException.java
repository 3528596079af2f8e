package com.ralnoro.storage.olap;

/**
 * Signals a failure while reading an OLAP result set.
 */
public class OLAPException extends Exception {
  private static final long serialVersionUID = 1L;
}
