/*
 * Downloads a URL into a file under a given folder, creating the folder first, and reports success
 * as a boolean instead of throwing. The whole response body is collected in memory and then
 * written to disk in one write; any exception in any step is printed and turned into false.
 */
package com.evlelor.game.yoob.models.hopy.api;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Download {

  public static boolean file(String url, String exportPath, String exportFileName){

    boolean ok;

    try {

      // Paths are joined by plain concatenation, so a trailing slash is added first: "cache" plus
      // "a.zip" becomes "cache/a.zip".
      if(!exportPath.endsWith("/")){
        exportPath += "/";
      }

      File exportFolder = new File(exportPath);
      if(!exportFolder.exists()){
        exportFolder.mkdirs();
      }

      File noMedia = new File(exportPath + ".nomedia");
      if(!noMedia.exists()){
        noMedia.mkdir();
      }

      File exportFile = new File(exportPath + exportFileName);

      URL serverUrl = new URL(url);

      URLConnection conn = serverUrl.openConnection();
      // The length only presizes the buffer below; the body itself is fetched through a separate
      // openStream call.
      int filesize = conn.getContentLength();

      DataInputStream stream = new DataInputStream(serverUrl.openStream());

      // The length is -1 when the server does not send it (chunked), so the body is read to its end.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.max(filesize, 0));
      byte[] chunk = new byte[8192];
      for (int n; (n = stream.read(chunk)) != -1; ) {
        bytes.write(chunk, 0, n);
      }
      stream.close();
      byte[] buffer = bytes.toByteArray();

      DataOutputStream fos = new DataOutputStream(new FileOutputStream(exportFile));
      fos.write(buffer);
      fos.flush();
      fos.close();

      ok = true;

    }catch (Exception e){
      e.printStackTrace();
      ok = false;
    }
    return ok;
  }
}
