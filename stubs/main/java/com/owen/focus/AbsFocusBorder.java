// Stand-in for com.owen.focus.AbsFocusBorder of a TV focus-border library: here only the animation
// mode the screens pass to FocusBorder.Builder.animMode (the border and the scale move together).
package com.owen.focus;

public abstract class AbsFocusBorder {

    public enum Mode {
        TOGETHER
    }
}
