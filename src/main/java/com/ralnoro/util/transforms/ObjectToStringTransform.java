package com.ralnoro.util.transforms;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Transforms objects into their display strings for a locale.
 */
public class ObjectToStringTransform {
  /**
   * A shared transform for the default locale.
   */
  public static final ObjectToStringTransform defaultInstance = new ObjectToStringTransform(Locale.getDefault());

  private final Locale locale;

  /**
   * Create a transform for the specified locale.
   * @param locale the locale whose number and date formats are used
   */
  public ObjectToStringTransform(Locale locale) {
    this.locale = locale;
  }

  /**
   * Transform the specified object into a string.
   * <p>
   * Null gives an empty string, a number the locale's number format, a date the locale's date and
   * time format, and anything else its <code>String.valueOf</code>.
   * @param value the object to transform, may be null
   * @return the non-null string for the object
   */
  public Object transform(Object value) {
    String text;
    if (value == null) {
      text = "";
    } else if (value instanceof Number) {
      text = NumberFormat.getInstance(locale).format(value);
    } else if (value instanceof Date) {
      text = DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, locale).format((Date) value);
    } else {
      text = String.valueOf(value);
    }
    return text;
  }
}
