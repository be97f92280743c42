/*
 * Checks the queue-based flood fill on an 8x8 page with a closed black square outline: a fill
 * started inside recolours only the 3x3 interior, one started outside recolours every white pixel
 * outside the outline, and a tap on the line, a fill to the same colour or a seed off the page
 * leaves every pixel unchanged.
 */
package com.evlelor.game.yoob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evlelor.game.yoob.models.paint.activities.QueueLinearFloodFiller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueueLinearFloodFillerTest {
	private static final int WHITE = Color.WHITE, BLACK = Color.BLACK, RED = Color.RED;

	// an 8x8 white page with the black outline of the square (1,1)-(5,5)
	private static Bitmap page() {
		Bitmap page = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				// Outline pixels lie in columns 1 or 5, or rows 1 or 5, within 1..5. So (3,1) and
				// (5,4) are black, while (0,0), (6,3) and (7,7) stay white.
				boolean outline = (x == 1 || x == 5) && y >= 1 && y <= 5 || (y == 1 || y == 5) && x >= 1 && x <= 5;
				page.setPixel(x, y, outline ? BLACK : WHITE);
			}
		}
		return page;
	}

	private static boolean inside(int x, int y) {
		// The strict bounds give x and y in 2..4: the nine pixels the outline encloses.
		return x > 1 && x < 5 && y > 1 && y < 5;
	}

	@Test
	public void fillsOnlyTheClosedRegionThatWasTapped() {
		Bitmap page = page();
		// The copy is immutable and taken before the fill, so it gives the expected colour of
		// every pixel outside the interior.
		Bitmap before = page.copy(Bitmap.Config.ARGB_8888, false);
		new QueueLinearFloodFiller(page, WHITE, RED).floodFill(3, 4);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				assertEquals(x + "," + y, inside(x, y) ? RED : before.getPixel(x, y), page.getPixel(x, y));
			}
		}
	}

	@Test
	public void fillFromOutsideReachesEveryBorderOfTheBitmap() {
		Bitmap page = page();
		new QueueLinearFloodFiller(page, WHITE, RED).floodFill(7, 7);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				// The interior stays white because the outline blocks the fill. Outside it, black
				// pixels stay black and all other pixels turn red, including row 7 and column 0.
				int expected = inside(x, y) ? WHITE : page().getPixel(x, y) == BLACK ? BLACK : RED;
				assertEquals(x + "," + y, expected, page.getPixel(x, y));
			}
		}
	}

	@Test
	public void aLineTheSameColourOrAPointOffTheBitmapChangesNothing() {
		Bitmap page = page();
		// a tap on a line: FillDrawingSurface asks for 0xFFFEFFFF instead of black
		new QueueLinearFloodFiller(page, 0xFFFEFFFF, RED).floodFill(1, 3);
		// A replacement equal to the target, and seeds at x=8 or y=-1 just outside 0..7, must all
		// leave the page as page() builds it.
		new QueueLinearFloodFiller(page, WHITE, WHITE).floodFill(3, 3);
		new QueueLinearFloodFiller(page, WHITE, RED).floodFill(8, 3);
		new QueueLinearFloodFiller(page, WHITE, RED).floodFill(3, -1);
		assertTrue(page.sameAs(page()));
	}
}
