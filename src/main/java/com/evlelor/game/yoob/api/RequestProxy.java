/*
 * Creates a Volley request queue on the application context rather than on the context passed in.
 */
package com.evlelor.game.yoob.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestProxy {
   private RequestQueue mRequestQueue;

   RequestProxy(Context context) {
      mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
   }

   public void weather() {

   }

   public void login() {

   }
}
