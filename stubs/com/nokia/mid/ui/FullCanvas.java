/*
 * Stand-in for Nokia's com.nokia.mid.ui.FullCanvas, which no package registry serves: a MIDP
 * Canvas that takes the whole screen. Only what the game uses is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, addCommand here does not throw.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
