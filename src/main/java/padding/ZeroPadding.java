/*
 * Declares three fixed padding constants, whose ordinals run 0, 1 and 2 in declaration order.
 */
package padding;

public enum ZeroPadding {
    PAD_ONE_ZERO,
    PAD_TWO_ZERO,
    PAD_THREE_ZERO
}
