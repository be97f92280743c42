/*
 * Static helpers that read and write image files and round bitmap corners. Failures are printed
 * and reported through the return value, null or false, and are never thrown.
 */
package com.evlelor.game.yoob.framework.grahpic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evlelor.game.yoob.models.videos.adapter.VideosAdapter;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapGraphics {

	/**
	 * Decodes the image file at path. A missing or unreadable file gives null.
	 */
	public static Bitmap fromFile(String path) {
		Bitmap bitmap = null;
		try {
			// decodeFile is only tried for a file that exists.
			if(new File(path).exists()) {
				bitmap = BitmapFactory.decodeFile(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Writes the bitmap to path, creating its folder. A bitmap with transparency is written as PNG,
	 * any other as JPEG with the given quality. A null bitmap writes nothing and gives false.
	 */
	public static boolean toFile(Bitmap bitmap, String path, int quality) {
		if(bitmap == null) {
			return false;
		}
		boolean ok = false;
		FileOutputStream out = null;
		try {
			File file = new File(path);
			File folder = file.getParentFile();
			if(folder != null && !folder.exists()) {
				// If the folder cannot be made, the stream below throws, and the method returns
				// false.
				folder.mkdirs();
			}
			out = new FileOutputStream(file);
			if(bitmap.hasAlpha()) {
				// PNG keeps the transparency, and the quality argument is not used for it.
				ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} else {
				ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			}
			// Flushed inside the try, so a write error still turns ok to false.
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
		} finally {
			try {
				// Closed in finally, so the file is released on every path, even after a failed
				// compress.
				if(out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ok;
	}

	/**
	 * Rounds the corners by the given radius in pixels; a null bitmap gives null.
	 * The one routine is VideosAdapter's, which every caller shares.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		return VideosAdapter.getRoundedCornerBitmap(bitmap, pixels);
	}
}
