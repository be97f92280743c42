/*
 * Holds one video entry and implements Parcelable so it can be passed between Android components.
 * Parsed entries use the full constructor. The single-string constructor builds a local entry from
 * a YouTube id, with fixed category 6, a fixed title, and a thumbnail URL made by putting the id
 * inside a fixed address. writeToParcel and the private Parcel constructor must handle the fields
 * in the same order.
 */
package com.evlelor.game.yoob.models.videos.parser;

import android.os.Parcel;
import android.os.Parcelable;

public class Video implements Parcelable
{
	private int id, categoryID, status, type, channelID;
	private String title, thumb, tubeID;

	/**
	 * Reads in exactly the order writeToParcel writes: id, categoryID, the three strings, then
	 * status, type and channelID. Reordering either side shifts every later field.
	 */
	private Video(Parcel in)
	{
		id = in.readInt();
		categoryID = in.readInt();
		title = in.readString();
		thumb = in.readString();
		tubeID = in.readString();
		status = in.readInt();
		type = in.readInt();
		channelID = in.readInt();
	}
	
	public Video(String youtubeID)
	{
		// Math.random is in [0,1), so this gives 10000 to 19999; two such videos can end up with
		// the same id.
		id = (int)(Math.random() * 10000) + 10000;
		categoryID = 6;
		title = "PARENT'S VIDEO"; 
		thumb = "http://img.youtube.com/vi/" + youtubeID + "/maxresdefault.jpg";
		tubeID = youtubeID;
		status = 1;
		type = 0;
		channelID = 0;		
	}
	
	public Video(int id, int categoryID, String title, String thumb, String tubeID, int status, int type, int channelID)
	{
		this.id = id;
		this.categoryID = categoryID;
		this.title = title;
		this.thumb = thumb;
		this.tubeID = tubeID;
		this.status = status;
		this.type = type;
		this.channelID = channelID;
	}
	
	

	/**
	 * @return the title
	 */
	public String getTitle() 
	{
		return title;
	}

	/**
	 * @return the id
	 */
	public int getId() 
	{
		return id;
	}

	/**
	 * @return the categoryID
	 */
	public int getCategoryID() 
	{
		return categoryID;
	}

	/**
	 * @return the title
	 */
	public String title() 
	{
		return title;
	}

	/**
	 * @return the thumb
	 */
	public String getThumb() 
	{
		return thumb;
	}

	/**
	 * @param thumb the thumb to set
	 */
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	/**
	 * @return the tubeID
	 */
	public String getTubeID() 
	{
		return tubeID;
	}

	/**
	 * @return the status
	 */
	public int getStatus() 
	{
		return status;
	}

	/**
	 * @return the type
	 */
	public int getType() 
	{
		return type;
	}

	/**
	 * @return the channelID
	 */
	public int getChannelID() 
	{
		return channelID;
	}

	@Override
	public int describeContents() 
	{
		// No file descriptors are written, so no special contents are flagged.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeInt(id);
		dest.writeInt(categoryID);
		dest.writeString(title);
		dest.writeString(thumb);
		dest.writeString(tubeID);
		dest.writeInt(status);
		dest.writeInt(type);
		dest.writeInt(channelID);
	}
	
	/**
	 * Android finds this static field by name to rebuild a Video through the private Parcel
	 * constructor; newArray supplies typed arrays.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
	{
        public Video createFromParcel(Parcel source) 
        {            
        	return new Video(source);
        }

        public Video[] newArray(int size) 
        {
            return new Video[size];
        }
	};
}
