/*
 * Requests category data through API and turns the JSON reply into Category objects that carry
 * their videos. getCategories passes startAge and endRange to the request. On success it parses
 * the raw reply, hands the list to the listener and only then stores the raw string in the cache
 * under cacheIndex. A null parse result or any exception leads to listener.onFailed instead.
 * Request failures are forwarded to the listener on the activity's UI thread.
 */
package com.evlelor.game.yoob.models.videos.parser;

import android.app.Activity;

import com.evlelor.game.yoob.api.API;
import com.evlelor.game.yoob.api.ConnectionStatus;
import com.evlelor.game.yoob.api.IApi;
import com.evlelor.game.yoob.cache.CacheManager;
import com.evlelor.game.yoob.interfaces.IApiResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Parser 
{
	private Activity ctx;
	
	public Parser(Activity ctx)
	{
		this.ctx = ctx;
	}
	
	public void getCategories(final CacheManager cacheManager, final String cacheIndex, final IApiResult listener, int startAge, int endRange)
	{
		Map<Integer, Integer> result = new HashMap<Integer, Integer>();				
		API api = new API(ctx);
		
		api.getCategories(new IApi(){
			
			public void onSuccess(String response) 
			{
				// With no listener, nothing is parsed or cached.
				if(listener != null)
				{					
					try 
					{					
						List<Category> filteredList = parseJson(response);
						
						// parseJson gives null when the top-level status is not "OK".
						if(filteredList != null)
						{						
							listener.onSuccess(filteredList);				
							// The cache is written after the listener returns. If
							// listener.onSuccess throws, the catch below calls onFailed and the
							// response is never cached.
							cacheManager.setCache(cacheIndex, response);
						}
						else
						{
							try
							{
								listener.onFailed();								
							}
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						}
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						
						try
						{
							listener.onFailed();							
						}
						catch (Exception ex) 
						{
							ex.printStackTrace();
						}
					}
					
				}
			}
			
			public void onFailed(ConnectionStatus status) 
			{				
				// A failed request is reported from the request's worker thread; the screens answer it with their views.
				ctx.runOnUiThread(new Runnable() {
					public void run() {
						try
						{
							if(listener != null)
							{						
								listener.onFailed();
							}
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}	
					}
				});
			}
		}, startAge, endRange);
				
	}	
	
	
	
	/**
	 * Returns null unless status is exactly "OK". A missing status, results, categories or videos
	 * key, or a value of the wrong type, throws to the caller, while errors in single entries are
	 * caught inside the loops.
	 */
	public LinkedList<Category> parseJson(String result) throws Exception
	{
		LinkedList<Category> resultList = null;
		// Holds titles seen across all categories, so a later video with the same title is dropped
		// even when it belongs to a different category.
		HashSet<String> titles = new HashSet<String>();
		// Keyed by each category's own id field, not its JSON key, so a later entry with a
		// repeated id replaces the earlier one.
		Map<Integer, Category> categories = new HashMap<Integer, Category>();
		JSONObject responseObject = new JSONObject(result);		
		String status = responseObject.getString("status");		
		if (status.equals("OK"))
		{
			JSONObject results = (JSONObject) responseObject.get("results");
			JSONObject resultCategories = (JSONObject) results.get("categories");
			JSONArray resultVideos = (JSONArray) results.get("videos");
	
			//process categories
			Iterator<?> iter = resultCategories.keys();			
			while (iter.hasNext())
			{
				try
				{
					JSONObject cat = (JSONObject) resultCategories.get((String) iter.next());
					
				
					categories.put(cat.getInt("id"), new Category(ctx, cat.getInt("id"), cat.getString("sThumb"), cat.getString("uThumb"), cat.getInt("type")));
				}
				catch (Exception e) 
				{
					// A malformed category entry is skipped and the remaining ones still load.
					e.printStackTrace();
				}	
			}
			
			
			//process videos, skipping duplicate titles
			int arrayLength = resultVideos.length();
			
			for (int i = 0; i < arrayLength; i++)
			{
				try
				{
					JSONObject vid = (JSONObject) resultVideos.get(i);
					
					int catId = vid.getInt("catId");
					String title = vid.getString("title");
					
					if(!titles.contains(title))
					{
						// If catId matches no parsed category, get returns null and the resulting
						// exception is caught below. That video is skipped, and because titles.add
						// comes after, its title stays free for a later video.
						categories.get(catId).addVideo(new Video(
							vid.getInt("id"), 
							vid.getInt("catId"), 
							title, 
							vid.getString("thumb"), 
							vid.getString("tubeId"), 
							vid.getInt("status"),
							vid.getInt("type"),
							vid.getInt("channelID")
						));		
						
						titles.add(title);
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		
			//collect categories
			resultList = new LinkedList<Category>();
			
			// Order follows HashMap iteration, not JSON or id order. Categories with no videos are
			// still included.
			Set<Integer> keys = categories.keySet();
			for (int key : keys) 
			{
				try 
				{					
					resultList.add(categories.get(key));
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		
		return resultList;
	}
	

	

}
