package ir.velvotia.karinautils.farsi;

/**
 * Persian text for display. Android joins Persian letters itself, so the text is shown as it is.
 */
public class Farsi {

    public static String Convert(String text) {
        return text;
    }
}
