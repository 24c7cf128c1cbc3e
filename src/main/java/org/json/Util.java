/*
 * Serializes a JSONObject to text, writing Date values as UTC ISO 8601 strings at minute
 * precision. It does this by invoking JSONObject's writeTo through reflection with a stringer that
 * converts dates. If that method is missing or the call fails, the error is logged and plain
 * toString output is returned.
 */
package org.json;

import com.fenravio.analytics.AnalyticsLogger;
import com.fenravio.analytics.Tracker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Util {
  private static final AnalyticsLogger logger = AnalyticsLogger.getLogger();
  public static final String TAG = Tracker.class.getSimpleName();
  private static Method writeTo;

  static {
    try {
      // Looked up once at class load. It stays null when the method does not exist, which makes
      // toJsonString fall back to plain output.
      writeTo = JSONObject.class.getDeclaredMethod("writeTo", JSONStringer.class);
    } catch (NoSuchMethodException e) {
      logger.e(TAG, "Can't reformat dates", e);
    }

  }

  public static String toJsonString(JSONObject obj) {
    if(writeTo == null) {
      return obj.toString();
    } else {
      JSONDateableStringer stringer = new JSONDateableStringer();

      try {
        writeTo.setAccessible(true);
        writeTo.invoke(obj, stringer);
        return stringer.toString();
      } catch (IllegalAccessException e) {
        logger.e(TAG, "Can't reformat dates", e);
      } catch (InvocationTargetException e) {
        logger.e(TAG, "Can't reformat dates", e);
      }

      return obj.toString();
    }
  }

  private static class JSONDateableStringer extends JSONStringer {
    @Override
    public JSONStringer value(Object value) throws JSONException {
      if(value instanceof Date) {
        // Seconds and milliseconds are dropped, so 09:05:42 UTC prints as T09:05Z. The literal Z
        // relies on the UTC zone set next.
        SimpleDateFormat iso8601Date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
        iso8601Date.setTimeZone(TimeZone.getTimeZone("UTC"));
        value = iso8601Date.format((Date)value);
      }

      return super.value(value);
    }
  }
}
