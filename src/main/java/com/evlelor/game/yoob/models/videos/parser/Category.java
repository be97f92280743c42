/*
 * Holds one category built from parsed JSON: an id, two thumbnail strings, an int type code and a
 * list of videos that the parser appends to. The type code alone chooses both the on/off icon
 * drawable and a short icon name. Types outside 1 to 5 make both getIcon and getIconName return
 * null.
 */
package com.evlelor.game.yoob.models.videos.parser;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evlelor.game.yoob.R;

import java.util.ArrayList;
import java.util.List;

public class Category 
{
	/**
	 * Kept only so getIcon can reach resources to load a drawable.
	 */
	private Context ctx;
	
	private int id;
	private String sThumb, uThumb;
	private int type;
	private List<Video> videos;
	
	public Category(Context ctx, int id, String sThumb, String uThumb, int type)
	{
		this.ctx = ctx;
		this.id = id;
		this.sThumb = sThumb;
		this.uThumb = uThumb;
		this.type = type;
		// Starts empty. addVideo appends in call order with no duplicate check, and getVideos
		// returns this same list object, so changes a caller makes to it show up here.
		videos = new ArrayList<Video>();
	}
	
	public void addVideo(Video video)
	{
		videos.add(video);
	}
	
	/**
	 * @return the videos
	 */
	public List<Video> getVideos() 
	{
		return videos;
	}
	
	public int getTotalVideos()
	{
		return videos.size();
	}
	
	/**
	 * @return the id
	 */
	public int getId() 
	{
		return id;
	}

	

	/**
	 * @return the sThumb
	 */
	public String getSThumb() 
	{
		return sThumb;
	}

	

	/**
	 * @return the uThumb
	 */
	public String getUThumb() 
	{
		return uThumb;
	}

	

	/**
	 * @return the type
	 */
	public int getType() 
	{
		return type;
	}

	/**
	 * Example: type 2 with selected true loads funny_button, while type 7 leaves idImgIcon at 0,
	 * skips loading and returns null. Any exception thrown while loading is printed and also gives
	 * null.
	 */
	public Drawable getIcon(boolean selected)
	{
		Drawable result = null;
		try
		{
			int idImgIcon = 0;
			
			switch (type) 
			{
				case 1: //Movies
					idImgIcon = selected ? R.drawable.movies_button_on : R.drawable.movies_button_off;					
				break;
				case 2: //Funny videos
					idImgIcon = selected ? R.drawable.funny_button : R.drawable.funny_button_off;					
				break;			
				case 3: //Animals
					idImgIcon = selected ? R.drawable.animals_button : R.drawable.animals_button_off;					
				break;
				case 4: //Books
					idImgIcon = selected ? R.drawable.book_button : R.drawable.book_button_off;				
				break;			
				case 5: //Sport videos			
					idImgIcon = selected ? R.drawable.sport_button : R.drawable.sport_button_off;				
				break;
			}
			
			// A value of 0 means the switch matched no type, so no resource lookup is tried.
			if(idImgIcon > 0)
				result = ctx.getResources().getDrawable(idImgIcon);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Uses the same type codes as getIcon; any other type returns null.
	 */
	public String getIconName()
	{
		String result = null;
		switch (type) 
		{
		case 1: //Movies
			result = "movies";		
		break;
		case 2: //Funny videos
			result = "funny";
		break;				
		case 3: //Animals
			result = "animals";				
		break;
		case 4: //Books
			result = "books";				
		break;			
		case 5: //Sport			
			result = "sport";				
		break;
		}
		
		return result;
	}
}
