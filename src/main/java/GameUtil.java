import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared helpers: the string table, squads, the field map, random numbers and the patch-filled
 * panels every screen draws.
 */
public final class GameUtil {

    private static String[] strings = new String[0];
    private static Random random = new Random();

    /**
     * Reads a UTF-8 text resource and splits it into lines; each line is its own String object,
     * so equal texts under two ids still compare unequal by reference.
     */
    private static String[] readLines(String path) {
        Vector lines = new Vector();
        try {
            InputStream in = GameUtil.class.getResourceAsStream(path);
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int n;
            while ((n = in.read(buffer, 0, buffer.length)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            int end;
            while ((end = text.indexOf('\n', start)) >= 0) {
                lines.addElement(text.substring(start, end));
                start = end + 1;
            }
            if (start < text.length()) {
                lines.addElement(text.substring(start));
            }
        } catch (Exception e) {
            System.out.println("Text not loaded: " + path + " " + e);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static void loadStringTable(String path) {
        strings = readLines(path);
    }

    public static String getString(int id) {
        return strings[id];
    }

    /**
     * A squad file holds one player a line: name|batA|batB|bowlA|bowlB|bat R/L|arm R/L|style|captain,
     * where style is F, FM, M, OB or LB. The players come back ready for a match.
     */
    public static Player2[] loadPlayers(String path) {
        String[] lines = readLines(path);
        Player2[] players = new Player2[lines.length];
        for (int i = 0; i < lines.length; i++) {
            players[i] = new Player2(path + "#" + i, lines[i]);
        }
        return players;
    }

    public static int random(int n) {
        if (n <= 0) {
            return 0;
        }
        return random.nextInt(n);
    }

    /**
     * Tiles the patch image over {x, y, width, height}; the caller's clip is put back afterwards.
     */
    public static void drawPatch(Graphics g, int[] rect, Image patch) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.setClip(rect[0], rect[1], rect[2], rect[3]);
        for (int y = rect[1]; y < rect[1] + rect[3]; y += patch.getHeight()) {
            for (int x = rect[0]; x < rect[0] + rect[2]; x += patch.getWidth()) {
                g.drawImage(patch, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * The loading image in the middle of the screen and a bar that fills one step at a time.
     */
    public static void drawLoading(Graphics g, int step, Image loading, Image patch) {
        g.drawImage(loading, 120, 150, Graphics.HCENTER | Graphics.VCENTER);
        g.drawRect(39, 249, 161, 9);
        drawPatch(g, new int[] {40, 250, step * 16, 8}, patch);
    }

    public static void clearScreen(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
    }

    public static boolean inRect(int px, int py, int rx, int ry, int rw, int rh) {
        return px >= rx && px < rx + rw && py >= ry && py < ry + rh;
    }

    /**
     * Reads rows * cols bytes, row by row, into a tile map.
     */
    public static int[][] loadMap(String path, int rows, int cols, boolean unsigned) {
        int[][] map = new int[rows][cols];
        try {
            DataInputStream in = new DataInputStream(GameUtil.class.getResourceAsStream(path));
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    map[r][c] = unsigned ? in.readUnsignedByte() : in.readByte();
                }
            }
            in.close();
        } catch (Exception e) {
            System.out.println("Map not loaded: " + path + " " + e);
        }
        return map;
    }
}
