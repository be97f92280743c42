package com.evlelor.game.yoob.models.hopy.api;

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
      int filesize = conn.getContentLength();

      DataInputStream stream = new DataInputStream(serverUrl.openStream());

      byte[] buffer = new byte[filesize];
      stream.readFully(buffer);
      stream.close();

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
