/*
 * Builds and parses origin strings that record where an insertion came from. Each string is a
 * prefix joined to a pack id, channel id or mood name, or it is one of the fixed Name constants.
 * The for* methods write these strings and the get* methods strip the matching prefix back off.
 * valid accepts a non-null string that any of the parsers or Name recognises.
 */
package com.fenravio.library;

import android.support.annotation.Keep;

import com.fenravio.library.api.model.Pack;

import java.util.HashSet;
import java.util.Set;

public class InsertionOrigin {
  public static class ContainerId {
    public static final ContainerId EMPTY = new ContainerId(null, null);
    public String container;
    public String id;

    public ContainerId(String container, String id) {
      this.container = container;
      this.id = id;
    }
  }

  /**
   * Prefixes recognised by getContainerId. None is a prefix of another, so at most one can match
   * whatever order the HashSet iterates in.
   */
  private static Set<String> containers = new HashSet<String>() {{
     add("sticker_pack_");
     add("channel_");
     add("emotion_");
   }};

  private InsertionOrigin() {
  }
  
  @Keep
  public static String forPack(Pack pack) {
    return forPack(pack.id);
  }

  @Keep
  public static String forPack(int packId) {
    return "sticker_pack_" + packId;
  }

  @Keep
  public static String forChannel(int channelId) {
    return "channel_" + channelId;
  }

  @Keep
  public static String forMood(String moodName) {
    return "emotion_" + moodName;
  }

  /**
   * Returns null when the prefix is missing or the rest is not an int. For example,
   * "sticker_pack_42" gives 42 and "sticker_pack_x" gives null.
   */
  @Keep
  public static Integer getPackId(String origin) {
    if (origin.startsWith("sticker_pack_")) {
      try {
        return Integer.parseInt(origin.substring("sticker_pack_".length()));
      } catch (NumberFormatException nfe) {
        return null;
      }
    } else {
      return null;
    }
  }

  @Keep
  public static Integer getChannelId(String origin) {
    if (origin.startsWith("channel_")) {
      try {
        return Integer.parseInt(origin.substring("channel_".length()));
      } catch (NumberFormatException nfe) {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Any suffix, even an empty one, counts as a mood name, so every string starting with "emotion_"
   * is valid.
   */
  @Keep
  public static String getMoodName(String origin) {
    if (origin.startsWith("emotion_")) {
      return origin.substring("emotion_".length());
    } else {
      return null;
    }
  }

  @Keep
  public static boolean valid(String origin) {
    return origin != null && (
        getPackId(origin) != null ||
            getChannelId(origin) != null ||
            getMoodName(origin) != null ||
            Name.valueOfOrNull(origin) != null);
  }

  /**
   * The container is the prefix without its trailing underscore, so "channel_12" gives container
   * "channel" and id "12". When no prefix matches, the shared EMPTY instance with null fields is
   * returned.
   */
  @Keep
  public static ContainerId getContainerId(String origin) {
    for (String container : containers) {
      if (origin.startsWith(container))
        return new ContainerId(origin.substring(0, container.length() - 1), origin.substring(container.length()));
    }
    return ContainerId.EMPTY;
  }
  
  public static enum Name {
    recent,
    popular,
    suggestions,
    gallery_home,
    gallery_details,
    picker,
    search,
    unknown,
    push;

    static Name valueOfOrNull(String str) {
      Name res;
      try {
        res = valueOf(str);
      } catch (IllegalArgumentException iae) {
        res = null;
      }
      return res;
    }
  }

}
