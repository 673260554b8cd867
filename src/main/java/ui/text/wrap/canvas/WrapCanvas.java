package ui.text.wrap.canvas;

import javax.microedition.lcdui.Canvas;

/**
 * The base of canvases that lay out and wrap their own text.
 */
public abstract class WrapCanvas extends Canvas {
}
