package app.media;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;

/**
 * Splits a name into tokens for sorting (pinyin4j): each Chinese character becomes one token
 * holding its upper-case pinyin without tone, and each run of other characters one token holding
 * that run as it is. Example: "Tom张三" gives "Tom", "ZHANG", "SAN".
 */
public class PinyinHelper {
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private static class InstanceHolder {
        private static final PinyinHelper instance = new PinyinHelper();
    }

    public static PinyinHelper getInstance() {
        return InstanceHolder.instance;
    }

    public static class Token {
        public final String text;

        Token(String text) {
            this.text = text;
        }
    }

    public ArrayList<Token> getTokens(String name) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (name == null) {
            return tokens;
        }
        StringBuilder other = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            String[] pinyin = null;
            try {
                pinyin = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                // not convertible: kept as it is
            }
            if (pinyin != null && pinyin.length > 0) {
                if (other.length() > 0) {
                    tokens.add(new Token(other.toString()));
                    other.setLength(0);
                }
                tokens.add(new Token(pinyin[0]));
            } else {
                other.append(c);
            }
        }
        if (other.length() > 0) {
            tokens.add(new Token(other.toString()));
        }
        return tokens;
    }
}
