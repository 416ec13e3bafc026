/*
 * Adapts a platform LocaleList to LocaleListInterface, so that LocaleListCompat can use one type
 * on every API level. Reads, size, emptiness, hashing, text and tag output all go straight to the
 * wrapped list.
 */
package app.compat;

import android.os.LocaleList;

import androidx.emoji2.text.p_2;

import java.util.Locale;

/** A wrapper class for LocaleListPlatform (API level &gt;= 24). */
public final class LocaleListPlatformWrapper implements LocaleListInterface {
  public final LocaleList localeList;

  public LocaleListPlatformWrapper(Object list) {
    super();
    // The constructor takes Object but casts it at once, so any argument that is not a LocaleList
    // fails here with ClassCastException.
    this.localeList = (LocaleList) list;
  }

  @Override
  public boolean equals(Object that) {
    // Equality is decided by p_2.k, applied to the other wrapper's underlying list and this one's
    // list.
    LocaleListInterface otherLocaleList = (LocaleListInterface) that;
    return p_2.k(otherLocaleList.getLocaleList(), this.localeList);
  }

  @Override
  public Locale get(int index) {
    Locale locale = localeList.get(index);
    return locale;
  }

  @Override
  public int hashCode() {
    return localeList.hashCode();
  }

  @Override
  public boolean isEmpty() {
    return localeList.isEmpty();
  }

  @Override
  public int size() {
    return localeList.size();
  }

  @Override
  public String toString() {
    return localeList.toString();
  }

  @Override
  public String getLanguageTags() {
    return localeList.toLanguageTags();
  }

  @Override
  public Object getLocaleList() {
    return localeList;
  }
}
