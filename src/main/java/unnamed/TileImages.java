/*
 * Provides 32-by-32 translucent fill tiles, built once at class load, along with helpers that
 * repeat a tile over a rectangle and an ARGB gradient generator. Each draw helper passes its tile
 * to tileImage. tileImage limits drawing to the rectangle and restores the caller's clip
 * afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileImages {
   public static Image dimTile = null;
   public static Image shadeTile = null;
   public static Image highlightTile = null;

   static {
      // One 32-by-32 pixel buffer is refilled for each tile, since createRGBImage copies the
      // pixels into the image.
      int[] pixels = new int[1024];

      int i;
      for(i = 0; i < pixels.length; ++i) {
         pixels[i] = 1728053247;
      }

      Image.createRGBImage(pixels, 32, 32, true);

      for(i = 0; i < pixels.length; ++i) {
         pixels[i] = 1711276032;
      }

      dimTile = Image.createRGBImage(pixels, 32, 32, true);

      for(i = 0; i < pixels.length; ++i) {
         pixels[i] = -872415232;
      }

      Image.createRGBImage(pixels, 32, 32, true);

      for(i = 0; i < pixels.length; ++i) {
         pixels[i] = 1426063360;
      }

      shadeTile = Image.createRGBImage(pixels, 32, 32, true);

      for(i = 0; i < pixels.length; ++i) {
         pixels[i] = 1725159903;
      }

      highlightTile = Image.createRGBImage(pixels, 32, 32, true);
   }

   public static final int[] createGradient(int startColor, int endColor, int length) {
      // Lengths of two or less throw, so the result always has at least three entries.
      if(length <= 2) {
         throw new IllegalArgumentException("Length of the gradient must be greater than two.");
      } else {
         int[] gradient = new int[length];
         int startAlpha = startColor >>> 24;
         int startRed = startColor >>> 16 & 255;
         int startGreen = startColor >>> 8 & 255;
         int startBlue = startColor & 255;
         int endAlpha = endColor >>> 24;
         int endRed = endColor >>> 16 & 255;
         int endGreen = endColor >>> 8 & 255;
         int endBlue = endColor & 255;
         gradient[0] = startColor;
         // Each step is the channel difference in 8.8 fixed point divided by length minus one: red
         // going from 0 to 255 over length 4 gives 65280 / 3 = 21760, so the entries hold red 0,
         // 85, 170 and 255.
         int steps = length - 1;
         int alphaStep = (endAlpha - startAlpha << 8) / steps;
         int redStep = (endRed - startRed << 8) / steps;
         int greenStep = (endGreen - startGreen << 8) / steps;
         int blueStep = (endBlue - startBlue << 8) / steps;
         // channels are accumulated in 8.8 fixed point
         int alpha = startAlpha << 8;
         int red = startRed << 8;
         int green = startGreen << 8;
         int blue = startBlue << 8;

         for(int i = 0; i < steps; ++i) {
            alpha += alphaStep;
            red += redStep;
            green += greenStep;
            blue += blueStep;
            // The integer part of each accumulator is shifted into its byte. Because division
            // truncates, red going from 0 to 10 over length 4 steps by 853 and ends at 2559,
            // giving 9 rather than 10 in the last entry.
            gradient[i + 1] = alpha << 16 & -16777216 | red << 8 & 16711680 | green & '\uff00' | blue >>> 8;
         }

         return gradient;
      }
   }

   public static final void tileImage(Graphics g, int x, int y, int width, int height, Image tile) {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      // clipRect intersects with the current clip, so tiles never spill outside the rectangle or
      // the caller's clip, and the last row and column are cut to fit.
      g.clipRect(x, y, width, height);

      int tileX;
      for(tileX = x; tileX < x + width; tileX += 32) {
         for(int tileY = y; tileY < y + height; tileY += 32) {
            g.drawImage(tile, tileX, tileY, 0);
         }
      }

      g.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   public static final void drawDimTiles(Graphics g, int x, int y, int width, int height) {
      tileImage(g, x, y, width, height, dimTile);
   }

   public static final void drawShadeTiles(Graphics g, int x, int y, int width, int height) {
      tileImage(g, x, y, width, height, shadeTile);
   }

   public static final void drawHighlightTiles(Graphics g, int x, int y, int width, int height) {
      tileImage(g, x, y, width, height, highlightTile);
   }
}
