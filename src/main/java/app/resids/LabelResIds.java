/*
 * Holds two integer resource identifiers as constants, named in order as first and second labels.
 */
package app.resids;

public final class LabelResIds {

    public static final int resLabelFirst = 2131820545;
    public static final int resLabelSecond = 2131820546;
}
