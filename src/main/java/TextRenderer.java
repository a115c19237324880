/*
 * Draws text on a MIDP Graphics context. drawShadowString paints a yellow string over a black copy
 * shifted by one pixel. drawWrappedLines draws a scrolled window of pre-wrapped lines and returns
 * a code telling which scroll limits were hit.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TextRenderer {
    static int drawCount = 0;

    /**
     * index is 1-based, so index 1 selects strings[0]; anchor 17 is HCENTER|TOP.
     */
    public static final void drawShadowString(Graphics g, String[] strings, int x, int y, byte index) {
        // Only the first four calls skip the font change and use whatever font is already set.
        // drawCount stops rising at 4, so every later call sets small bold.
        if (drawCount <= 3) {
            drawCount++;

            g.setColor(0, 0, 0);
            g.drawString(strings[index-1], x + 1, y + 1, 17);
            g.setColor(255, 255, 0);
            g.drawString(strings[index-1], x, y, 17);

            return;
        }

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(0, 0, 0);
        g.drawString(strings[index-1], x + 1, y + 1, 17);
        g.setColor(255, 255, 0);
        g.drawString(strings[index-1], x, y, 17);
    }

    public static final byte drawWrappedLines(Graphics graphics, Vector breaksVector, String text, int screenWidth, int screenHeight, int titleY, int menuHeight, byte lineHeight, int x, int y, int lineStart, int lineCount) {
        int resultCode = 0;
        int lastLine = lineStart + lineCount;
        int firstLine = lineStart;
        // Clamp the visible range and report which scroll limits were reached.
        // Capacity stands in for the line count here, so it must equal the vector's size.
        if (breaksVector.capacity() <= lineCount) {
            lastLine = breaksVector.capacity();
            firstLine = 0;
            resultCode = 1;
        } else if (lastLine >= breaksVector.capacity()) {
            lastLine = breaksVector.capacity();
            resultCode = 8;
        } else if (firstLine <= 0) {
            firstLine = 0;
            lineStart = 0;
            lastLine = lineStart + lineCount;
            resultCode = 2;
        } else
            resultCode = 0;

        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        for (int i = firstLine; i < lastLine; i++) {
            // Rows are placed relative to lineStart, with anchor 20 meaning LEFT|TOP.
            if (i == 0)
                graphics.drawString(text.substring(0, ((Integer) breaksVector.elementAt(i)).intValue()), x, y + (i - lineStart) * lineHeight, 20);
            else
                graphics.drawString(text.substring(((Integer) breaksVector.elementAt(i - 1)).intValue(), ((Integer) breaksVector.elementAt(i)).intValue()), x, y + (i - lineStart) * lineHeight, 20);
        }

        return (byte) resultCode;
    }
}
