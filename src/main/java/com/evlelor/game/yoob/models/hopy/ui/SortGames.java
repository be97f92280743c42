/*
 * Groups a category's games into Row objects for GamesGrid. filter keeps only games with a png
 * thumbnail in Config.appFolder. withFeaturedLines or withoutFeaturedLines then rebuilds rowsList
 * and returns its size in grid rows, and getRows hands that list out. A featured row holds one
 * featured game and then up to featuredSize times (columnsInRow minus featuredSize) regular games
 * in list order, with sides alternating through leftLine. The leftover games are packed
 * columnsInRow to a row. Both builders reset totalRows and rowsList, but changes to leftLine and
 * games remain after a call.
 */
package com.evlelor.game.yoob.models.hopy.ui;

import com.evlelor.game.yoob.Config;
import com.evlelor.game.yoob.framework.app.Logs;
import com.evlelor.game.yoob.models.hopy.objects.Category;
import com.evlelor.game.yoob.models.hopy.objects.Game;
import com.evlelor.game.yoob.models.hopy.objects.Row;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SortGames {
    private static final String TAG = "hopyModelSortGames";
    private Category category;
    private List<Game> games, featured;
    private int totalRows, columnsInRow, featuredSize;
    /**
     * Null until withFeaturedLines or withoutFeaturedLines runs.
     */
    private LinkedList rowsList;
    private boolean leftLine;

    public SortGames(Category category, int columnsInRow, int featuredSize, boolean leftLine) {
        this.category = category;
        this.columnsInRow = columnsInRow;
        this.featuredSize = featuredSize;
        this.leftLine = leftLine;
        this.featured = category.getFeaturedsList();
        this.games = category.getGamesList();
    }


    // -----------------------------------------------------------------------------------------------------
    //  Filter games list - only keeping games that have a matching thumb (icon) image.
    // -----------------------------------------------------------------------------------------------------
    public void filter() {
        List<Game> newGamesList = new ArrayList();
        for (Game game : this.games) {
            try {
                String thumbUrl = Config.appFolder + game.getSlug() + ".png";
                File thumb = new File(thumbUrl);
                if (thumb.exists()) {
                    newGamesList.add(game);
                } else {
                    Logs.e(TAG, "Missing thumb " + thumb + ", Game slug: " + game.getSlug());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logs.e(TAG, e.getMessage());
            }
        }
        this.games = newGamesList;
    }

    // -----------------------------------------------------------------------------------------------------
    //  Create a list of featured lines (might be left or right aligned)
    // -----------------------------------------------------------------------------------------------------
    public int withFeaturedLines() {
        this.totalRows = 0;
        rowsList = new LinkedList();

        int totalFeatured = category.getFeaturedListSize();
        int totalGames = category.getGamesListSize();
        // With 5 columns and featuredSize 2, three columns sit beside the big tile, so a featured
        // row takes up to 6 games.
        int columnsInFeatureRow = columnsInRow - this.featuredSize;
        // Carried across all featured rows, so each regular game goes into only one of them.
        int gamesListPosition = 0; // we need to assign games sequentially between featured rows.

        /*****************************
         * Add featured rows
         ****************************/

        for (int i = 0; i < totalFeatured; i++) {
            try {
                Row row = new Row(true);
                row.setLeftFeatured(leftLine); // indicates if the feature image is on left or right of the screen (so we can draw the rows only once)
                row.add(featured.get(i));       // add featured

                // fill the row with games
                for (int j = 0; j < (this.featuredSize * columnsInFeatureRow) && j < totalGames; j++) {
                    try {
                        row.add(this.games.get(gamesListPosition));
                        gamesListPosition++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                this.rowsList.add(row);
                // A featured row fills featuredSize grid rows.
                totalRows += this.featuredSize;
                leftLine = !leftLine; // change feature-position in next row
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /*****************************
         * Add remaining regular rows
         ****************************/

        for (int i = gamesListPosition; i < totalGames; i += columnsInRow) { // add games
            Row row = new Row(false);
            for (int j = i; j < (i + columnsInRow) && j < totalGames; j++) {
                try {
                    row.add(this.games.get(j));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Rows without games are neither kept nor counted.
            if (row.getGamesCount() > 0) {
                this.rowsList.add(row);
                totalRows++;
            }
        }
        return this.totalRows;
    }

    // -----------------------------------------------------------------------------------------------------
    //  Create a list of rows
    //  Adds the featured games into one flat list of games.
    // -----------------------------------------------------------------------------------------------------
    public int withoutFeaturedLines() {
        this.totalRows = 0;
        rowsList = new LinkedList();

        // The featured games go after the regular ones: 10 games plus 2 featured with 4 columns
        // give rows of 4, 4 and 4.
        this.games.addAll(featured);
        int totalGames = category.getFeaturedListSize() + category.getGamesListSize();

        for (int i = 0; i < totalGames; i += columnsInRow) { // add games
            Row row = new Row(false);
            for (int j = i; j < (i + columnsInRow) && j < totalGames; j++) {
                try {
                    row.add(this.games.get(j));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (row.getGamesCount() > 0) {
                this.rowsList.add(row);
                this.totalRows++;
            }
        }
        return this.totalRows;
    }

    public int getTotalRows() {
        return this.totalRows;
    }

    /**
     * Returns the list that the last builder call filled.
     */
    public LinkedList<Row> getRows() {
        return this.rowsList;
    }
}
