/*
 * Holds a floating window's type, position and size, set through a builder. WindowDragHelper reads
 * the package-private fields straight into its window layout parameters.
 */
package com.fenvaro.coplayer.window;

/** Where a floating window goes: its window type, position and size in pixels. */
public class WindowParams {

    /**
     * A WindowManager.LayoutParams window type.
     */
    final int type;
    final int x;
    final int y;
    final int width;
    final int height;

    private WindowParams(Builder builder) {
        type = builder.type;
        x = builder.x;
        y = builder.y;
        width = builder.width;
        height = builder.height;
    }

    /**
     * Any value not set stays 0. build copies the values, so later setter calls do not change an
     * instance already built.
     */
    public static class Builder {
        private int type;
        private int x;
        private int y;
        private int width;
        private int height;

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public WindowParams build() {
            return new WindowParams(this);
        }
    }
}
