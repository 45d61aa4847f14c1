/*
 * Immutable value of four per-corner radius ints, set once in the constructor. equals, hashCode
 * and toString are all built from the same four fields, so equal instances always hash alike.
 */
package com.solrafen.snappii.config.themes.common;

public final class CornerRadius {
    private int bottomLeft;
    private int topLeft;
    private int bottomRight;
    private int topRight;

    /**
     * The argument order is bottomLeft, topLeft, bottomRight, topRight, which is not clockwise, so
     * callers must pass corners in exactly this sequence.
     */
    public CornerRadius(int bottomLeft, int topLeft, int bottomRight, int topRight) {
        this.bottomLeft = bottomLeft;
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
        this.topRight = topRight;
    }

    public final int getBottomLeft() {
        return bottomLeft;
    }

    public final int getTopLeft() {
        return topLeft;
    }

    public final int getBottomRight() {
        return bottomRight;
    }

    public final int getTopRight() {
        return topRight;
    }

    @Override
    public String toString() {
        return "CornerRadius(bottomLeft=" + this.bottomLeft + ", topLeft=" + this.topLeft + ", bottomRight=" + this.bottomRight + ", topRight=" + this.topRight + ')';
    }

    @Override
    public int hashCode() {
        // A 31-multiplier fold over the fields in declaration order. With all four corners equal
        // to 1 it gives ((1*31+1)*31+1)*31+1 = 30784.
        return ((((Integer.hashCode(this.bottomLeft) * 31 + Integer.hashCode(this.topLeft)) * 31 + Integer.hashCode(this.bottomRight)) * 31 + Integer.hashCode(this.topRight)));
    }

    @Override
    public boolean equals(Object other) {
        // The same reference is equal at once. Otherwise the other object must be a CornerRadius
        // matching all four corners, and null or other types are unequal.
        if (this != other) {
            if (!(other instanceof CornerRadius)) {
                return false;
            } else {
                CornerRadius that = (CornerRadius) other;
                if (this.bottomLeft != that.bottomLeft) {
                    return false;
                } else if (this.topLeft != that.topLeft) {
                    return false;
                } else if (this.bottomRight != that.bottomRight) {
                    return false;
                } else if (this.topRight != that.topRight) {
                    return false;
                }
            }
        }
        return true;
    }
}
