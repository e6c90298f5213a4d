package app.media;

import android.icu.text.Transliterator;

/**
 * Latin spellings of names through the platform's ICU transliterator (Android 10 and later):
 * Han characters become pinyin, other scripts are romanized, and the result is upper case.
 * Example: "张三" gives "ZHANG SAN".
 */
public class PhoneticNames {
    private final Transliterator transliterator;

    private PhoneticNames() {
        transliterator = Transliterator.getInstance("Any-Latin; Latin-ASCII; Any-Upper");
    }

    private static class InstanceHolder {
        private static final PhoneticNames instance = new PhoneticNames();
    }

    public static PhoneticNames getInstance() {
        return InstanceHolder.instance;
    }

    public String getPhonetic(String name) {
        return transliterator.transliterate(name);
    }
}
