/*
 * Holds four integer resource identifiers as compile-time constants that code can refer to by
 * these names.
 */
package app.resids;

public final class IconResIds {

    public static final int resIconFirst = 2131230904;
    public static final int resIconSecond = 2131231069;
    public static final int resIconThird = 2131231118;
    public static final int resIconFourth = 2131231213;
}
