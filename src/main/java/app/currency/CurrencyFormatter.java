/*
 * Formats a float amount as money in one fixed currency, picking a display locale from a lazily
 * built table that maps currency codes to language or language-country tags. The table is built on
 * first use, dropped after any formatting error, and rebuilt on the next call. Codes missing from
 * the table use Locale.US, and when formatting fails the plain code and number are joined instead.
 */
package app.currency;

import android.text.TextUtils;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

public class CurrencyFormatter {

    private HashMap<String, String> cache;
    private String currencyCode;

    public CurrencyFormatter(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    private void clearCache() {
        if (cache != null) {
            cache.clear();
            cache = null;
        }
    }

    /**
     * Keys are currency codes and values are a language tag with an optional hyphen and country,
     * such as 'pt-BR' or 'ru'.
     */
    private void populateCache() {
        if (cache == null) {
            cache = new HashMap<>();
            cache.put("USD", "en-US");
            cache.put("AED", "ar-AE");
            cache.put("AFN", "fa");
            cache.put("ALL", "sq");
            cache.put("AMD", "hy");
            cache.put("ARS", "es");
            cache.put("AUD", "en-AU");
            cache.put("AZN", "az");
            cache.put("BAM", "bs");
            cache.put("BGN", "bg");
            cache.put("BRL", "pt-BR");
            cache.put("CAD", "en-CA");
            cache.put("CNY", "zh-CN");
            cache.put("COP", "es-CO");
            cache.put("COU", "es-CO");
            cache.put("CRC", "es");
            cache.put("CUC", "es");
            cache.put("CUP", "es");
            cache.put("CZK", "cs");
            cache.put("EGP", "ar");
            cache.put("HKD", "zh-HK");
            cache.put("IDR", "id");
            cache.put("JPY", "ja-JP");
            cache.put("KPW", "ko");
            cache.put("MOP", "zh-MO");
            cache.put("MXN", "es");
            cache.put("MYR", "ms-MY");
            cache.put("PLN", "pl");
            cache.put("RUB", "ru");
            cache.put("SAR", "ar-SA");
            cache.put("TWD", "zh-TW");
            cache.put("VND", "vi");
        }
    }

    public String formatAmount(float amount) {
        String result;
        populateCache();
        try {
            String localeDef = cache.get(currencyCode);
            Locale locale;
            // A null or empty lookup, meaning a code not in the table, falls back to US
            // formatting.
            if (TextUtils.isEmpty(localeDef)) {
                locale = Locale.US;
            } else {
                // Splits at the first hyphen: 'zh-HK' gives language 'zh' and country 'HK', while
                // 'ru' has no hyphen and becomes a language-only locale.
                int separatorIdx = localeDef.indexOf("-");
                if (separatorIdx == -1) {
                    locale = new Locale(localeDef);
                } else {
                    String language = localeDef.substring(0, separatorIdx);
                    String country = localeDef.substring(separatorIdx + 1);
                    locale = new Locale(language, country);
                }
            }
            // Currency.getInstance throws for codes that are not ISO 4217, which sends control to
            // the fallback below.
            Currency currency = Currency.getInstance(currencyCode);
            NumberFormat formatter = NumberFormat.getCurrencyInstance(locale);
            formatter.setCurrency(currency);
            result = formatter.format(amount);
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback has no separator, so code 'ABC' and 12.5f give 'ABC12.5'.
            result = currencyCode + amount;
            clearCache();
        }
        return result;
    }
}
