/*
 * Works out grid sizes from the activity's display, and its getters return zeros until
 * setParameters runs. setParameters reads the screen size and orientation and estimates pixels per
 * inch from DisplayMetrics. It then picks columnsInRow from the body width, adjusted for
 * orientation and ppiRatio, and splits the body into columns and gaps. getOrientation reads the
 * current orientation, while getLastOrientation gives the one stored by the last setParameters, so
 * comparing the two shows whether it has changed since.
 */
package com.evlelor.game.yoob.models.hopy.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.evlelor.game.yoob.framework.hardware.Screen;

public class UserInterface {
    private Activity ctx;
    /**
     * leftMargin is a fraction of the screen width taken from each side, 2.5% per side.
     */
    private float  leftMargin = 0.025f, bodyWidth;

    // Screen
    private int columnsInRow, columnSize, columnSpace, screenHeight, screenWidth, orientation;
    private double ppi, ppiRatio;

    final private float BODY_SPACE = 0.1f;

    public UserInterface(Activity activity) {
        this.ctx = activity;
    }

    public void setParameters() {
        // Calculate padding between columnes (vertical)
        screenHeight = Screen.height(ctx);
        screenWidth = Screen.width(ctx);
        orientation = ctx.getResources().getConfiguration().orientation;


        DisplayMetrics dm = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The physical diagonal in inches, from pixel counts divided by dpi; ppi is Screen's pixel
        // diagonal divided by it.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        ppi = ((Math.sqrt((Math.pow(screenHeight, 2) + Math.pow(screenWidth, 2)))) / screenInches);


        // The screen width in inches.
        ppiRatio = (double) screenWidth / ppi;


        // A 1080 px width gives bodyWidth 1080 - 54 = 1026.
        bodyWidth = screenWidth - (screenWidth * (leftMargin * 2));
        setColumnsInRow();
        // 10% of the body is shared among the columnsInRow - 1 gaps. With 1026 and 5 columns the
        // gap is 25, bodyWidth drops to 926 and columnSize is 185. setColumnsInRow always leaves
        // at least 4 columns, so the divisor is never zero.
        columnSpace = (int) (((bodyWidth * BODY_SPACE) / (this.columnsInRow - 1)));
        bodyWidth -= (columnSpace * (this.columnsInRow - 1));
        columnSize = (int) (bodyWidth / columnsInRow);
    }

    private void setColumnsInRow() {
        if (bodyWidth <= 480) {
            this.columnsInRow = 4;
        } else if (bodyWidth <= 800) {
            this.columnsInRow = 4;
        } else if (bodyWidth <= 1080) {
            this.columnsInRow = 5;
        } else if (bodyWidth <= 1600) {
            this.columnsInRow = 6;
        } else {
            this.columnsInRow = 7;
        }


        // Width-based counts of 5 or more lose one column in portrait when ppiRatio is at least
        // 2.3.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (this.columnsInRow >= 5 && ppiRatio >= 2.3) {
                this.columnsInRow--;
            } else if (this.columnsInRow >= 5 && ppiRatio >= 4) {
                this.columnsInRow += 2;
            }
        } else {
            if (this.columnsInRow >= 5) {
                if (ppiRatio <= 2.2) {
                    // Since screenWidth / ppi equals ppiRatio, this adds round(ppiRatio) columns:
                    // a ppiRatio of 2.0 adds 2.
                    this.columnsInRow += (int) Math.round(screenWidth / ppi);
                } else if (this.columnsInRow > 5 && ppiRatio > 4 && ppiRatio < 6.5) {
                    this.columnsInRow--;
                } else if (this.columnsInRow >= 5 && ppiRatio > 4.5 && ppiRatio < 6.5) {
                    this.columnsInRow += 2;
                } else if (this.columnsInRow >= 6 && ppiRatio > 6.5) {
                    this.columnsInRow += 2;
                }
            } else if (this.columnsInRow == 4 && ppiRatio <= 3.7) {
                this.columnsInRow++;
            }
        }

    }
    // -----------------------------------------------------------------------------------------------------
    //  Getters
    // -----------------------------------------------------------------------------------------------------

    public int getScreenHeight () {
        return screenHeight;
    }

    public int getScreenWidth () {
        return screenWidth;
    }

    /**
     * Returns the margin in pixels, not the fraction.
     */
    public float getLeftMargin() {
        return screenWidth * leftMargin;
    }

    public int getColumnsInRow() {
        return columnsInRow;
    }

    public int getColumnSpace() {
        return columnSpace;
    }

    public int getColumnSize() {
        return columnSize;
    }

    public float getBodyWidth () {
        return bodyWidth;
    }
    public int getOrientation() {
        return this.ctx.getResources().getConfiguration().orientation;
    }
    public int getLastOrientation() {
        return this.orientation;
    }
}
