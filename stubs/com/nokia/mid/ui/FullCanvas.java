// Stand-in for the Nokia UI API's FullCanvas (com.nokia.mid.ui), which no registry serves: a MIDP
// Canvas in full-screen mode, so getWidth()/getHeight() give the whole screen and the soft keys
// reach keyPressed as -6 (left) and -7 (right).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands are accepted here, while Nokia's FullCanvas throws on addCommand.
 */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
