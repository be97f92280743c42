/*
 * Builds an Android GridLayout of game thumbnails for one category and hands it to an IMission
 * listener. create checks the cache folder and the category, then lets SortGames filter and group
 * the games into Row objects, sets the grid's row count and walks the rows. A featured row becomes
 * one FEATURED_SIZE-square tile plus small tiles beside it, and a regular row becomes single tiles
 * along one grid row. Each tile's bitmap loads from Config.appFolder on its own thread, and its
 * view is added to the shared gridLayout through runOnUiThread, so listener.onFinish receives the
 * layout before its tiles arrive, and tiles appear in whatever order their threads finish.
 * Clicking a tile passes its Game to the IGamesGrid listener.
 */
package com.evlelor.game.yoob.models.hopy.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.evlelor.game.yoob.Config;
import com.evlelor.game.yoob.framework.app.Logs;
import com.evlelor.game.yoob.models.hopy.exceptions.CategoryDoesNotExistsException;
import com.evlelor.game.yoob.models.hopy.exceptions.NoRowsException;
import com.evlelor.game.yoob.models.hopy.interfaces.IGamesGrid;
import com.evlelor.game.yoob.models.hopy.interfaces.IMission;
import com.evlelor.game.yoob.models.hopy.libraries.Graphics;
import com.evlelor.game.yoob.models.hopy.objects.Category;
import com.evlelor.game.yoob.models.hopy.objects.Game;
import com.evlelor.game.yoob.models.hopy.objects.Row;
import com.evlelor.game.yoob.models.hopy.parsers.GamesJsonParse;

import java.io.File;
import java.util.List;

public class GamesGrid {
    private static final String TAG = "hopyModel_GamesGrid";
    // Draw controls
    private int drawingRowPosition, columnsInRow, columnSpace, columnSize, roundedCornerSize;
    /**
     * A featured tile spans this many grid rows and columns, and a featured Row moves
     * drawingRowPosition down by the same amount.
     */
    final private int FEATURED_SIZE = 2;
    /**
     * Side of the first featured tile only; SortGames flips the side for each following featured
     * row.
     */
    final private boolean FIRST_FEATURE_LINE_LEFT = true;

    // Screen classes
    private Activity ctx;
    private IGamesGrid gridListener;
    private GridLayout gridLayout;
    private GamesJsonParse gamesParser;
    private UserInterface userInterface;

    public GamesGrid(IGamesGrid listener, Activity ctx, UserInterface userInterface, GamesJsonParse gamesJsonParse) {
        this.ctx = ctx;
        this.gridListener = listener;
        this.gamesParser = gamesJsonParse;
        this.userInterface = userInterface;
        // One GridLayout serves every create call, and views from earlier calls stay in it because
        // nothing here removes them.
        this.gridLayout = new GridLayout(this.ctx);
        // Sizes are copied once, so UserInterface.setParameters must have run first; with a
        // columnSize of 0 the rounded-corner line below throws.
        this.columnsInRow = userInterface.getColumnsInRow();
        this.columnSize = userInterface.getColumnSize();
        this.columnSpace = userInterface.getColumnSpace();

        // (FEATURED_SIZE * columnSize) / columnSize is integer division and yields 2, so this is 10% of
        // columnSize: 200 gives 20. A columnSize of 0 throws ArithmeticException here.
        this.roundedCornerSize = (int) (((FEATURED_SIZE * columnSize) / columnSize) * (columnSize * 0.05)); // 0.05 = 5% from columnSize
    }

    // --------------------------------------------------------------------------------------------------------
    //  Create Grid
    // --------------------------------------------------------------------------------------------------------
    public void create(IMission<GridLayout> listener, boolean featuredLines) {
        // Delegates with GamesJsonParse.NON_CAT_ID as the category id.
        create(listener, GamesJsonParse.NON_CAT_ID, featuredLines);
    }

    /**
     * Exactly one of onFail or onFinish is called on the caller's thread: onFail for an unset
     * cache folder, an unknown category or zero rows, otherwise onFinish with a grid whose tiles
     * are still loading.
     */
    public void create(final IMission<GridLayout> listener, int catID, boolean featuredLines) {
        if (Config.appFolder == null) {
            listener.onFail(new Exception("Path of the cache folder is missing!"));
        } else
        {
            Category category = gamesParser.getCategory(catID);
            if (category == null) {
                listener.onFail(new CategoryDoesNotExistsException());
            } else {
                SortGames sortGames = new SortGames(category, this.columnsInRow, this.FEATURED_SIZE, this
                        .FIRST_FEATURE_LINE_LEFT);
                // Must run before the row builders below, because they read the filtered games
                // list.
                sortGames.filter(); // only games that have thumb


                int totalGridRows = -1;

                if (featuredLines) {
                    totalGridRows = sortGames.withFeaturedLines();
                } else {
                    totalGridRows = sortGames.withoutFeaturedLines();
                }

                // The count is in grid rows, and a featured Row counts FEATURED_SIZE of them: two
                // featured rows and three regular rows give 7.
                if (totalGridRows <= 0) {
                    listener.onFail(new NoRowsException());
                } else {

                    // Set before any child is added, since the tiles' row specs reach up to this
                    // count.
                    this.gridLayout.setRowCount(totalGridRows);
                    List<Row> rows = sortGames.getRows();
                    int totalRows = rows.size();


                    // Reset so each call starts drawing at grid row 0.
                    drawingRowPosition = 0;

                /*****************************
                 * Draw rows
                 ****************************/
                    for (int i = 0; i < totalRows; i++) {
                        Row row = rows.get(i);
                        // A featured Row at row 0 fills rows 0 and 1, so the next Row starts at
                        // row 2.
                        if (row.isFeatured()) {
                            featuredLine(row, drawingRowPosition, row.isLeftFeatured());
                            drawingRowPosition += FEATURED_SIZE;
                        } else {
                            regularLine(row, drawingRowPosition);
                            drawingRowPosition++;
                        }
                    }
                    listener.onFinish(gridLayout);
                }
            }
        }
    }
    // --------------------------------------------------------------------------------------------------------
    //  Draw Rows
    // --------------------------------------------------------------------------------------------------------

    private void featuredLine(Row row, int rowSpec, boolean isLeft) {

        final List<Game> games = row.getGamesList();
        int totalGames = row.getGamesCount();
        // A right-side tile takes the last FEATURED_SIZE columns: with 5 columns it starts at
        // column 3.
        int featuredPosition = isLeft ? 0 : (columnsInRow - FEATURED_SIZE);

        final Game firstGame = games.get(0);
        addFeatured(firstGame, rowSpec, featuredPosition);

        // The small tiles fill the columns beside the big one and wrap to the next grid row. Left
        // with 5 columns puts them at columns 2, 3 and 4, then wraps back to 2. Right with 5
        // columns puts them at 0, 1 and 2, then wraps at featuredPosition 3.
        int startColumn = isLeft ? FEATURED_SIZE : 0;
        int columnPosition = startColumn;
        int rowPosition = rowSpec;
        for (int i = 1; i < totalGames; i++) {
            if (columnPosition >= columnsInRow || (!isLeft && columnPosition >= featuredPosition)) {
                columnPosition = startColumn;
                rowPosition++;
            }

            addColumn(games.get(i), rowPosition, columnPosition);
            columnPosition++;
        }
    }

    private void regularLine(Row row, int rowSpec) {
        List<Game> games = row.getGamesList();
        int totalGames = row.getGamesCount();
        // Games past columnsInRow are not drawn.
        for (int i = 0; i < totalGames && i < columnsInRow; i++) {
            addColumn(games.get(i), rowSpec, i);
        }
    }
    // --------------------------------------------------------------------------------------------------------
    //  Draw Columns
    // --------------------------------------------------------------------------------------------------------

    private void addFeatured(final Game game, final int rowSpec, final int columnSpec) {
        // Requests the bitmap with isFeatured true, so it is sized for the big tile.
        getGameBitmap(new IMission<Bitmap>() {
            @Override
            public void onFinish(Bitmap result) {
                // If rounding throws, the tile keeps the unrounded bitmap.
                try {
                    result = Graphics.getRoundedCornerBitmap(result, roundedCornerSize);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logs.e(TAG, e.getMessage());
                }

                final View gameImage = createColumnView(result);
                final GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                // Covers two columns plus the gap between them: with columnSize 200 and
                // columnSpace 20 this gives 420.
                param.height = (columnSize * FEATURED_SIZE) + columnSpace;
                param.width = (columnSize * FEATURED_SIZE) + columnSpace;
                param.rightMargin = columnSpace;
                param.bottomMargin = columnSpace;
                param.rowSpec = GridLayout.spec(rowSpec, FEATURED_SIZE);
                param.columnSpec = GridLayout.spec(columnSpec, FEATURED_SIZE);

                // Views may only be changed on the UI thread, while this callback runs on the
                // loader thread.
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        param.setGravity(Gravity.CENTER);
                        gameImage.setLayoutParams(param);
                        gridLayout.addView(gameImage);
                        gameImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                gridListener.onGameClicked(game);
                            }
                        });
                    }
                });
            }

            // A failed load leaves the tile's cell empty.
            @Override
            public void onFail(Exception e) {
                return;
            }
        }, game.getSlug(), true);
    }

    private void addColumn(final Game game, final int rowSpec, final int columnSpec) {
        // Requests the bitmap with isFeatured false, so it is sized for a single column.
        getGameBitmap(new IMission<Bitmap>() {
            @Override
            public void onFinish(Bitmap result) {
                final View gameImage = createColumnView(result);
                final GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                param.height = columnSize;
                param.width = columnSize;
                param.rightMargin = columnSpace;
                param.bottomMargin = columnSpace;
                param.columnSpec = GridLayout.spec(columnSpec);
                param.rowSpec = GridLayout.spec(rowSpec);

                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        param.setGravity(Gravity.CENTER);
                        gameImage.setLayoutParams(param);
                        gridLayout.addView(gameImage);
                        gameImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                gridListener.onGameClicked(game);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFail(Exception e) {
                return;
            }
        }, game.getSlug());
    }

    /**
     * FIT_XY stretches the bitmap to fill the tile without keeping its aspect ratio.
     */
    private View createColumnView(Bitmap result) {
        ImageView columnIcon = new ImageView(ctx);
        columnIcon.setImageBitmap(result);
        columnIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        return columnIcon;
    }

    // --------------------------------------------------------------------------------------------------------
    //  Get bitmaps
    // --------------------------------------------------------------------------------------------------------
    private void getGameBitmap(final IMission<Bitmap> listener, String slug) {
        getGameBitmap(listener, slug, false);
    }

    /**
     * Starts a new thread for each call, and the listener is called on that thread, not the UI
     * thread.
     */
    private void getGameBitmap(final IMission<Bitmap> listener, final String slug, final boolean isFeatured) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String filePath = Config.appFolder + slug + ".png";
                final File imgFile = new File(filePath);
                if (imgFile.exists()) {
                    try {
                        // When the target size is over the limit, the file is decoded at full
                        // size. Otherwise extractThumbnail crops and scales it to size by size. A
                        // regular tile with columnSize 120 gets a 120x120 thumbnail, and a
                        // featured tile with columnSize 160 needs 320, which is over 300, so it is
                        // decoded whole.
                        final int maxSize = (!isFeatured) ? 141 : 300;
                        final int size = isFeatured ? (columnSize * FEATURED_SIZE) : columnSize;
                        Bitmap thumb = null;
                        if (size > maxSize) {
                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            thumb = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), opt);
                        } else {
                            thumb = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imgFile
                                .getAbsolutePath()), size, size);
                        }

                        // A file that cannot be decoded leaves thumb null, and the listener then
                        // gets onFail.
                        if (thumb != null) {
                            listener.onFinish(thumb);
                        } else {
                            listener.onFail(new Exception());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logs.e(TAG, e.getMessage());
                        listener.onFail(e);
                        return;
                    }
                } else {
                    listener.onFail(new Exception());
                }
            }
        }).start();
    }
}
