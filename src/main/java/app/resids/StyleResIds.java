/*
 * Holds two integer resource identifiers as constants, named in order as first and second styles.
 */
package app.resids;

public final class StyleResIds {

    public static final int resStyleFirst = 2131951902;
    public static final int resStyleSecond = 2131952804;
}
