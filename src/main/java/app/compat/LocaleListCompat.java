package app.compat;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Wrapper around either LocaleList (API &gt;=24) or an array of Locales (API &lt; 24).
 */
public final class LocaleListCompat {
  public final LocaleListInterface localeList;
  /**
   * Built by create() with no locales. forLanguageTags returns this shared instance for null or
   * empty input.
   */
  public static final LocaleListCompat EMPTY = create();

  /**
   * Create a new immutable LocaleListCompat based on the provided locales array.
   *
   * @param localeList the locales to be included in the list
   * @return a new {@link LocaleListCompat} which includes the provided locales
   * @see Api24Impl
   */
  public static final LocaleListCompat create(final Locale... localeList) {
    // API 24 and up wrap a platform LocaleList; older levels wrap the array itself.
    if (Build.VERSION.SDK_INT >= 24) {
      return new LocaleListCompat(new LocaleListPlatformWrapper(Api24Impl.create(localeList)));
    }
    return new LocaleListCompat(new LocaleListLegacyWrapper(localeList));
  }

  /** Helper class for creating compat instances of {@link LocaleList}. */
  public static final class Api24Impl {
    public static final LocaleList create(Locale... localeList) {
      return new LocaleList(localeList);
    }

    public static final LocaleList getDefault() {
      return LocaleList.getDefault();
    }

    public static final LocaleList getAdjustedDefault() {
      return LocaleList.getAdjustedDefault();
    }
  }

  /**
   * Parses a single language tag, split by "-" or "_", into a Locale.
   *
   * @throws IllegalArgumentException if the tag can not be parsed
   */
  public static Locale parseLanguageTag(String tag) {
    // "-" wins over "_": a tag containing "-" is split only on "-". Parts past the third are
    // ignored, e.g. "de-DE-POSIX-x" gives ("de", "DE", "POSIX"). tag must be non-null.
    if (tag.contains("-")) {
      // Limit -1 keeps trailing empty parts, so "en-" gives ("en", "").
      String[] parts = tag.split("-", -1);
      if (parts.length > 2) {
        return new Locale(parts[0], parts[1], parts[2]);
      }
      if (parts.length > 1) {
        return new Locale(parts[0], parts[1]);
      }
      if (parts.length == 1) {
        return new Locale(parts[0]);
      }
    } else {
      if (!tag.contains("_")) {
        return new Locale(tag);
      }
      String[] parts = tag.split("_", -1);
      if (parts.length > 2) {
        return new Locale(parts[0], parts[1], parts[2]);
      }
      if (parts.length > 1) {
        return new Locale(parts[0], parts[1]);
      }
      if (parts.length == 1) {
        return new Locale(parts[0]);
      }
    }
    throw new IllegalArgumentException("Can not parse language tag: [" + tag + "]");
  }

  /**
   * Parses a comma-separated list of language tags into a {@link LocaleListCompat}.
   *
   * @param list the language tags, separated by commas
   * @return the parsed list, or {@link #EMPTY} if the input is null or empty
   */
  public static final LocaleListCompat forLanguageTags(final String list) {
    if (list == null || list.isEmpty()) {
      return EMPTY;
    }
    // Empty entries are kept and entries are not trimmed, so "en, fr" passes " fr" on unchanged.
    String[] tags = list.split(",", -1);
    Locale[] localeArray = new Locale[tags.length];
    for (int i = 0; i < localeArray.length; i++) {
      // Locale.forLanguageTag takes "-" separated BCP 47 tags; below API 21, parseLanguageTag also
      // accepts "_".
      localeArray[i] =
          Build.VERSION.SDK_INT >= 21
              ? Api21Impl.forLanguageTag(tags[i])
              : parseLanguageTag(tags[i]);
    }
    return create(localeArray);
  }

  public LocaleListCompat(LocaleListInterface localeList) {
    super();
    this.localeList = localeList;
  }

  /**
   * Retrieve the Locale at the specified index.
   *
   * @param index The position to retrieve.
   */
  public final Locale get(int index) {
    return this.localeList.get(index);
  }

  @Override // java.lang.Object
  public final boolean equals(Object that) {
    // Also false for null, so the cast below only sees another LocaleListCompat.
    if (!(that instanceof LocaleListCompat)) {
      return false;
    }
    LocaleListInterface list = ((LocaleListCompat) that).localeList;
    return this.localeList.equals(list);
  }

  @Override // java.lang.Object
  public final int hashCode() {
    return this.localeList.hashCode();
  }

  @Override // java.lang.Object
  public final String toString() {
    return this.localeList.toString();
  }

  /**
   * Compat helper methods for {@link Locale}.
   */
  public static final class Api21Impl {
    /**
     * The Android pseudo-locales en-XA and ar-XB.
     */
    public static final Locale[] PSEUDO_LOCALES = new Locale[] {new Locale("en", "XA"), new Locale("ar", "XB")};

    public static final Locale forLanguageTag(String languageTag) {
      return Locale.forLanguageTag(languageTag);
    }

    /**
     * Returns a boolean value denoting if the given locales are the same. This means that the
     * languages, script and region codes are the same.
     * @param a first locale to compare
     * @param b second locale to compare with the first
     * @return a boolean which is true if both locales are the same
     */
    public static final boolean isSameLocale(Locale a, Locale b) {
      // Equal locales match; a different language never does; a pseudo-locale on either side
      // matches only itself.
      if (a.equals(b)) {
        return true;
      }
      if (!a.getLanguage().equals(b.getLanguage())) {
        return false;
      }
      boolean isBPseudo = false;
      for (int i = 0; i < PSEUDO_LOCALES.length; i++) {
        if (PSEUDO_LOCALES[i].equals(a)) {
          isBPseudo = true;
          break;
        }
      }
      if (isBPseudo) {
        return false;
      }
      isBPseudo = false;
      for (int i = 0; i < PSEUDO_LOCALES.length; i++) {
        if (PSEUDO_LOCALES[i].equals(b)) {
          isBPseudo = true;
          break;
        }
      }
      if (isBPseudo) {
        return false;
      }
      String aExtscript = e0.a_2.a(a);
      // When e0.a_2.a(a) is empty, regions decide, and an empty region on a matches any region:
      // ("en", "") against ("en", "GB") is true, ("en", "US") against ("en", "GB") is false.
      if (aExtscript.isEmpty()) {
        String aRegion = a.getCountry();
        return aRegion.isEmpty() || aRegion.equals(b.getCountry());
      }

      // Otherwise only the two e0.a_2.a values are compared, and regions are ignored.
      String bScript = e0.a_2.a(b);
      return aExtscript.equals(bScript);
    }
  }
}
