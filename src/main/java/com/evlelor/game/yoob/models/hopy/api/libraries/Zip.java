/*
 * Unpacks a zip stream into a folder in one pass, entry by entry, reusing one 8 KB buffer for
 * every file.
 */
package com.evlelor.game.yoob.models.hopy.api.libraries;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Zip {

	/**
	 * Extracts every entry of the zip stream to folder + entry name (folder ends in "/") and
	 * closes the stream.
	 */
	public static void unzip(InputStream in, String folder) throws IOException {
		ZipInputStream zis = new ZipInputStream(in);
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				// Plain string joining, so the folder must end in "/": "games/" + "a/b.png" gives
				// games/a/b.png.
				File file = new File(folder + entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Parent folders are made because an archive may list a file before, or
					// without, its folder entry.
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					try {
						int read;
						// read returns -1 at the end of the current entry, not of the whole
						// archive, so this loop copies exactly one file.
						while ((read = zis.read(buffer)) > 0) {
							out.write(buffer, 0, read);
						}
					} finally {
						out.close();
					}
				}
				// Moves the stream to the end of this entry so the next getNextEntry starts
				// cleanly.
				zis.closeEntry();
			}
		} finally {
			zis.close();
		}
	}
}
