/*
 * Draws text from a glyph-atlas image: a 1024-byte metrics resource gives each of 256 char codes a
 * source x, y, width and height in the atlas. Each glyph is drawn by clipping to its cell and
 * drawing the whole atlas offset so that cell lands at the pen. Extra pages are recolored copies
 * of the first atlas, and the current page is the one drawText paints with. Wrapped drawing and
 * measuring split text at spaces with the same greedy rule, then stack lines lineHeight plus
 * lineGap apart.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    /**
     * Up to three atlas pages; slot 0 is the loaded image and the others are recolored copies of
     * it.
     */
    private Image[] images;
    private Image currentImage;
    /**
     * One row per char code 0 to 255, holding the cell's source x, source y, width and height in
     * the atlas.
     */
    private int[][] glyphMetrics;
    private byte pageCount;
    private byte spaceWidth;
    private byte letterSpacing;
    private byte lineHeight;
    private byte lineGap;
 
    public BitmapFont(String resourcePath, String metricsPath, byte spaceWidth, byte letterSpacing, byte lineGap) {
        this.spaceWidth = spaceWidth;
        this.letterSpacing = 2;
        this.lineGap = 1;
        images = new Image[3];
        images[0] = ImageLoader.load(resourcePath);
        pageCount = 1; 
        currentImage = images[0];
        glyphMetrics = readMetrics(metricsPath);
        // The line height is the height of the 'A' cell; taller glyphs rise above it when drawn.
        lineHeight = (byte) glyphMetrics['A'][3];
    }

    public final boolean addRecoloredPage(int[] from, int[] to) {
        // Slots 1 and 2 are the only free ones, so a third call returns false and leaves the
        // current page unchanged.
        if (pageCount > 2) return false;
        images[pageCount] = recolorImage(images[0], from, to);
        currentImage = images[pageCount];
        ++pageCount;
        return true;
    }

    private static Image recolorImage(Image img, int[] keyColors, int[] meta) {
        int w = img.getWidth(), h = img.getHeight();
        int[] pix = new int[w * h];
        img.getRGB(pix, 0, w, 0, 0, w, h);
        // Each key color is passed through a 1x1 image so it takes the form getRGB gives for atlas
        // pixels; the result is written back into the caller's array.
        for (int i = 0; i < keyColors.length; i++) {
            int one = keyColors[i];
            int[] tmp = new int[] { one };
            Image oneImg = Image.createRGBImage(tmp, 1, 1, false);
            int[] px2 = new int[1];
            oneImg.getRGB(px2, 0, 1, 0, 0, 1, 1);
            keyColors[i] = px2[0];
        }
        for (int i = 0; i < pix.length; i++) {
            for (int k = 0; k < keyColors.length; k++) {
                // Shifting left by 2 drops the top two alpha bits, so a pixel also matches when it
                // differs from the key only in those bits.
                if (pix[i] == keyColors[k] || (pix[i] << 2) == (keyColors[k] << 2)) {
                    // A replaced pixel is not tested against the later key colors.
                    pix[i] = meta[k];
                    break;
                }
            }
        }
        // processAlpha is true, so the alpha in the replacement colors is kept.
        return Image.createRGBImage(pix, w, h, true);
    }

    private static int[][] readMetrics(String resName) {
        int[][] metrics = new int[256][4];
        // The resource is looked up through String's class.
        InputStream fs = new DataInputStream("".getClass().getResourceAsStream(resName));
        byte[] bytes = new byte[1024];
        try {
            ((DataInputStream) fs).readFully(bytes);
            fs.close();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception while reading Font Bin").append(e)
            .toString());
        }
        int idx = 0;
        for (int g = 0; g < 256; g++) {
            for (int f = 0; f < 4; f++) {
                // Masking reads each byte as 0 to 255; a short or failed read leaves the rest of
                // the buffer zero, so those glyphs get zero metrics.
                metrics[g][f] = bytes[idx++] & 0xFF;
            }
        }
        return metrics;
    }

    public final void selectPage(int page) {
        if (page < pageCount) {
            currentImage = images[page];
        } else {
            // A page number at or past pageCount falls back to page 0.
            currentImage = images[0];
        }
    }

    public final int getTextWidth(String text) {
        int totalWidth = 0;
        char xC;
        int totalX = 0;
        for (int i = 0; i < text.length(); ++i) {
            if ((xC = text.charAt(i)) == ' ') {
                totalX += spaceWidth;
                continue;
            }
            // A glyph advances by its width minus one plus the spacing; for example, width 7 with
            // spacing 2 advances 8.
            totalX += glyphMetrics[xC][2] - 1 + letterSpacing;
        }
        return totalX;
    }

    public final int getLineHeight() {
        return glyphMetrics['A'][3];
    }

    public final void drawText(Graphics g, String name, int x, int y, int anchor) {
        int yC = 0;
        char xC;
        int totalX = 0;
        for (int i = 0; i < name.length(); ++i) {
            if ((xC = name.charAt(i)) == ' ') {
                totalX += spaceWidth;
                continue;
            }
            totalX += glyphMetrics[xC][2] - 1 + letterSpacing;
        }
        // These are the MIDP anchor bits: 1 HCENTER, 8 RIGHT, 2 VCENTER, 32 BOTTOM, with left and
        // top otherwise. For example, HCENTER with a 40-pixel width moves x left by 20.
        if ((anchor & 1) != 0) {
            x -= totalX / 2;
        } else if ((anchor & 8) != 0) {
            x -= totalX;
        }
        if ((anchor & 2) != 0) {
            y -= lineHeight / 2;
        }
        if ((anchor & 32) != 0) {
            y -= lineHeight;
        }
        int xOff = 0;
        for (int i = 0; i < name.length(); ++i) {
            if ((xC = name.charAt(i)) == ' ') {
                xOff += spaceWidth;
                continue;
            }
            int sx = glyphMetrics[xC][0];
            int sy = glyphMetrics[xC][1];
            int sw = glyphMetrics[xC][2];
            int sh = glyphMetrics[xC][3];
            try {
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipW = g.getClipWidth();
                int clipH = g.getClipHeight();
                // A glyph wholly outside the current clip is not drawn.
                if (x + xOff + sw < clipX || y + sh < clipY || x + xOff > clipX + clipW || y > clipY + clipH) {
                    // glyphs outside the clip still advance the pen
                    xOff += glyphMetrics[xC][2] - 1 + letterSpacing;
                    continue;
                }
                int yClipBottom = 0;
                if ((anchor & 2) != 0) {
                    // Glyphs are bottom-aligned to the line: with a cell height of 12 and a line
                    // height of 10, y rises 2, or 1 under VCENTER.
                    y -= sh - lineHeight >> 1;
                } else {
                    y -= sh - lineHeight;
                }
                // yC counts the cell rows above the clip and yClipBottom the rows below it, so the
                // glyph clip stays inside the caller's clip.
                if ((yC = clipY - y) < 0) {
                    yC = 0;
                }
                if ((yClipBottom = y + sh - (clipY + clipH)) < 0) {
                    yClipBottom = 0;
                }
                g.clipRect(x + xOff, y + yC, sw, sh - yC - yClipBottom);
                // Anchor 20 is TOP|LEFT; offsetting by -sx and -sy puts the cell's corner at the
                // pen.
                g.drawImage(currentImage, x + xOff - sx, y - sy, 20);
                // clipRect only narrows the clip, so the caller's clip is restored before the next
                // glyph.
                g.setClip(clipX, clipY, clipW, clipH);
                // Undoing the shift keeps y at the line's own position for the next glyph.
                if ((anchor & 2) != 0) {
                    y += sh - lineHeight >> 1;
                } else {
                    y += sh - lineHeight;
                }
                xOff += glyphMetrics[xC][2] - 1 + letterSpacing;
            } catch (Exception same) {
                System.out.println(new StringBuffer().append("Exception while drawing Region of ch").append
                (xC).toString());
            }
        }
    }


    public final int drawWrappedText(Graphics g, String text, int x, int y, int xAlign, int wrapWidth) {
        int totalY = 0;
        try {
            int index = 0;
            int xOff = 0;
            int totalX = 0;
            int indexOld = 0;
            Vector lines = new Vector();
            char xC = 0;
            // xOff holds the width of the word being read, and totalX the width of the line so
            // far, including trailing spaces. For example, with an advance of 8 per letter, a
            // space width of 4 and a wrap width of 20, "ab cd" becomes "ab" and "cd".
            for (int i = 0; i < text.length(); ++i) {
                if ((xC = text.charAt(i)) == ' ') {
                    // A word that overflows a non-empty line ends that line at the previous space;
                    // the space itself is dropped.
                    if (totalX > 0 && totalX + xOff > wrapWidth) {
                        lines.addElement(text.substring(indexOld, index));
                        indexOld = index + 1;
                        totalX = 0;
                    }
                    index = i;
                    totalX += xOff + spaceWidth;
                    xOff = 0;
                    continue;
                }
                xOff += glyphMetrics[xC][2] - 1 + letterSpacing;
            }
            // The last word has no following space, so it is checked here.
            if (totalX > 0 && totalX + xOff > wrapWidth) {
                lines.addElement(text.substring(indexOld, index));
                indexOld = index + 1;
            }
            lines.addElement(text.substring(indexOld, text.length()));
            if ((xAlign & 2) != 0) {
                // The block height is lines times (lineHeight + lineGap) minus one gap; 3 lines of
                // 10 with a gap of 1 give 32.
                y -= (lineHeight + lineGap) * lines.size() - lineGap >> 1;
            }
            if ((xAlign & 32) != 0) {
                y = y - (lineHeight + lineGap) * lines.size() + lineGap;
            }
            // Vertical placement is already applied, so each line gets TOP with HCENTER (17),
            // RIGHT (24) or LEFT (20).
            int anchor = (xAlign & 1) != 0 ? 17 : ((xAlign & 8) != 0 ? 24 : 20);
            for (int i = 0; i < lines.size(); ++i) {
                this.drawText(g, (String) lines.elementAt(i), x, y + i * (lineHeight + lineGap), anchor);
                totalY += lineHeight + lineGap;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("E:").append(e).toString());
        }
        // The result is the block height; empty text still makes one line, so it returns
        // lineHeight.
        totalY -= lineGap;
        return totalY;
    }

    /**
     * Returns the height drawWrappedText would return for the same text and width, without drawing
     * anything.
     */
    public final int measureWrappedHeight(String text, int wrapWidth) {
        int totalY = 0;
        try {
            int index = 0;
            int xOff = 0;
            int totalX = 0;
            int indexOld = 0;
            Vector lines = new Vector();
            char xC = 0;
            for (int i = 0; i < text.length(); ++i) {
                if ((xC = text.charAt(i)) == ' ') {
                    // The same breaks as drawWrappedText.
                    if (totalX > 0 && totalX + xOff > wrapWidth) {
                        lines.addElement(text.substring(indexOld, index));
                        indexOld = index + 1;
                        totalX = 0;
                    }
                    index = i;
                    totalX += xOff + spaceWidth;
                    xOff = 0;
                    continue;
                }
                xOff += glyphMetrics[xC][2] - 1 + letterSpacing;
            }
            if (totalX > 0 && totalX + xOff > wrapWidth) {
                lines.addElement(text.substring(indexOld, index));
                indexOld = index + 1;
            }
            lines.addElement(text.substring(indexOld, text.length()));
            for (int i = 0; i < lines.size(); ++i) {
                lines.elementAt(i);
                totalY += lineHeight + lineGap;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("E:").append(e).toString());
        }
        totalY -= lineGap;
        return totalY;
    }
}
