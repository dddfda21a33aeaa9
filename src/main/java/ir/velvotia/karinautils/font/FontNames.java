package ir.velvotia.karinautils.font;

/**
 * The typefaces FontCorrector can put a text in.
 */
public enum FontNames {
    YEKAN
}
