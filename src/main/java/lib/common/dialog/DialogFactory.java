/*
 * Caches dialog instances in one shared static map, one per combination of caller key, context and
 * dialog class, and builds each one by reflection the first time it is asked for. Every key starts
 * with the context's string form followed by SEPARATOR. Because of that prefix, removeDialog can
 * drop all dialogs tied to one context. getDialog and removeDialog hold the map's lock while they
 * work.
 */
package lib.common.dialog;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DialogFactory {

  private static final String SEPARATOR = "\u2014\u2014";

  private final static Map<String, BaseDialog> DIALOG_MAP = new HashMap<String, BaseDialog>(8);

  /**
   * Builds a key from the context's toString, SEPARATOR, the caller key, an underscore and the
   * class name; for example, a context printing as "Act@1f", key "a" and class X give "Act@1f",
   * then SEPARATOR, then "a_X".
   */
  private static String createKey(String key, Context context, Class<? extends BaseDialog> clazz) {
    return context.toString() + SEPARATOR + key + "_" + clazz.getName();
  }

  public static BaseDialog getDialog(final String key, final Context context,
                                     final Class<? extends BaseDialog> clazz) {
    String dialogKey = createKey(key, context, clazz);
    synchronized (DIALOG_MAP) {
      BaseDialog baseDialog = null;
      if (DIALOG_MAP.containsKey(dialogKey)) {
        baseDialog = DIALOG_MAP.get(dialogKey);
      }
      // On a miss the class is instantiated through its no-arg constructor and cached; if that
      // throws, the error is printed, nothing is cached and null is returned.
      if (baseDialog == null) {
        try {
          baseDialog = clazz.newInstance();
          DIALOG_MAP.put(dialogKey, baseDialog);
        } catch (InstantiationException ex) {
          ex.printStackTrace();
        } catch (IllegalAccessException ex) {
          ex.printStackTrace();
        }
      }
      return baseDialog;
    }
  }

  public static void removeDialog(final Context context) {
    if (context == null) {
      return;
    }
    synchronized (DIALOG_MAP) {
      List<String> removeList = new ArrayList<String>();
      Iterator<String> iterator = DIALOG_MAP.keySet().iterator();
      while(iterator.hasNext()) {
        String key = iterator.next();
        // The separator is part of the prefix, so a context printing as "Act@1" does not match
        // keys belonging to "Act@1f".
        if (key.startsWith(context.toString() + SEPARATOR)) {
          removeList.add(key);
        }
      }
      // Keys are collected first and removed afterwards, because removing from the HashMap while
      // its key-set iterator is still walking would throw ConcurrentModificationException.
      for (String key : removeList) {
        DIALOG_MAP.remove(key);
      }
      removeList.clear();
    }
  }

  public static void clear() {
    DIALOG_MAP.clear();
  }

}
