/*
 * floodFill copies the bitmap into an int array and fills the run through the start point with
 * linearFill. It then drains a FIFO queue of filled runs, checking the rows above and below each
 * run and filling any target pixel found there as a new run. All work happens on the array, and
 * the bitmap is written back once at the end.
 */
package com.evlelor.game.yoob.models.paint.activities;

import android.graphics.Bitmap;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Queue-based scanline flood fill. floodFill(x, y) paints, in place in the given mutable bitmap,
 * every pixel of the target colour that is 4-connected to (x, y), with the replacement colour.
 * Any other colour is a border. Nothing changes when (x, y) is outside the bitmap, when its pixel
 * is not the target colour, or when target and replacement are the same colour.
 */
public class QueueLinearFloodFiller {
    private Bitmap image;
    private int width, height;
    private int targetColor, replacementColor;
    private int[] pixels;
    /**
     * Shared by floodFill and linearFill; it is empty again when floodFill returns, because the
     * loop drains it.
     */
    private Queue<int[]> ranges = new LinkedList<int[]>();

    public QueueLinearFloodFiller(Bitmap image, int targetColor, int replacementColor) {
        this.image = image;
        this.width = image.getWidth();
        this.height = image.getHeight();
        this.targetColor = targetColor;
        this.replacementColor = replacementColor;
    }

    public void floodFill(int x, int y) {
        // Checked before the pixels are copied, so a call that changes nothing allocates nothing.
        // Equal colours must stop here, or filled pixels would still match targetColor and be
        // queued again and again.
        if (x < 0 || y < 0 || x >= width || y >= height || targetColor == replacementColor) {
            return;
        }
        // One int per pixel, row by row: pixel (x, y) is at y * width + x, so with width 100, (3,
        // 2) is index 203.
        pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        if (pixels[y * width + x] != targetColor) {
            return;
        }
        linearFill(x, y);
        // each range is {left, right, y}: a filled run whose rows above and below are checked
        int[] range;
        while ((range = ranges.poll()) != null) {
            for (int i = range[0]; i <= range[1]; i++) {
                // Each pixel of the neighbouring row is tested. Once a run there is filled its
                // pixels no longer match, so it is filled only once even when many pixels touch
                // it.
                if (range[2] > 0 && pixels[(range[2] - 1) * width + i] == targetColor) {
                    linearFill(i, range[2] - 1);
                }
                if (range[2] < height - 1 && pixels[(range[2] + 1) * width + i] == targetColor) {
                    linearFill(i, range[2] + 1);
                }
            }
        }
        // The only write to the bitmap, which therefore must be mutable.
        image.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    // fills the run of target pixels through (x, y) in its row and queues it
    private void linearFill(int x, int y) {
        // Example: target pixels from 2 to 7 in the row and x = 4; left walks to 2 and right to 7,
        // six pixels are filled and {2, 7, y} is queued.
        int row = y * width;
        int left = x;
        while (left > 0 && pixels[row + left - 1] == targetColor) {
            left--;
        }
        int right = x;
        while (right < width - 1 && pixels[row + right + 1] == targetColor) {
            right++;
        }
        for (int i = left; i <= right; i++) {
            pixels[row + i] = replacementColor;
        }
        ranges.add(new int[]{left, right, y});
    }
}
