// Stand-in (stubs/): Bukkit's map colours, here a small palette of the stand-in's own. Byte 0 is
// transparent; each other byte is the index of one colour.
package org.bukkit.map;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

public final class MapPalette {
    private static final Color[] COLORS = {new Color(0, 0, 0, 0), Color.WHITE, Color.LIGHT_GRAY, Color.GRAY,
            Color.DARK_GRAY, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    private MapPalette() {
    }

    /**
     * One byte a pixel, row by row: the palette colour nearest to the pixel's.
     */
    public static byte[] imageToBytes(Image image) {
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        BufferedImage argb = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = argb.createGraphics();
        graphics.drawImage(image, 0, 0, null);
        graphics.dispose();
        int[] pixels = argb.getRGB(0, 0, width, height, null, 0, width);
        byte[] bytes = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            bytes[i] = matchColor(new Color(pixels[i], true));
        }
        return bytes;
    }

    private static byte matchColor(Color color) {
        if (color.getAlpha() < 128) {
            return 0;
        }
        int best = 1;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 1; i < COLORS.length; i++) {
            double r = color.getRed() - COLORS[i].getRed();
            double g = color.getGreen() - COLORS[i].getGreen();
            double b = color.getBlue() - COLORS[i].getBlue();
            double distance = r * r + g * g + b * b;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return (byte) best;
    }

    public static Color getColor(byte index) {
        return COLORS[(index & 0xFF) % COLORS.length];
    }
}
