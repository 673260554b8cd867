/**
 * Character classes that CLDC's Character lacks. ArticleCanvas uses them to decide where a word
 * may be split with a dash.
 */
public class CharTypes {

    public static boolean isDigit(char ch) {
        return ch >= '0' && ch <= '9';
    }

    public static boolean isLetter(char ch) {
        return Character.isUpperCase(ch) || Character.isLowerCase(ch);
    }

    /**
     * A dash may stand before a letter or a digit, never before punctuation.
     */
    public static boolean isHyphenatable(char ch) {
        return isLetter(ch) || isDigit(ch);
    }
}
