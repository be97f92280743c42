/*
 * Supplies list rows for a list of Video items, each row showing a title, a play button for type-0
 * videos and a rounded thumbnail that a background task loads. Thumbnails come from the video's
 * own thumb URL or, without one, from YouTube image sizes tried in order, and each download is
 * shrunk and stored on external storage under an MD5-derived file name. Built rows and URL
 * thumbnails are also kept in memory under "catID_position" keys. Tapping a thumbnail either opens
 * PlayerActivity with the tube-ID and title lists built by createTubesList or passes the video to
 * the IVideosAdapter listener. The list should be replaced or filtered only through updateList or
 * updateDisableMusic, which rebuild those position-keyed caches and the player lists.
 */
package com.evlelor.game.yoob.models.videos.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.models.hopy.api.Download;
import com.evlelor.game.yoob.framework.grahpic.BitmapGraphics;
import com.evlelor.game.yoob.framework.os.BitmapCache;
import com.evlelor.game.yoob.framework.os.IndexesCache;
import com.evlelor.game.yoob.framework.string.MD5;
import com.evlelor.game.yoob.interfaces.IVideosAdapter;
import com.evlelor.game.yoob.models.videoplayer.activities.PlayerActivity;
import com.evlelor.game.yoob.models.videos.parser.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideosAdapter extends BaseAdapter{

	/**
	 * Used for inflation, the system services, runOnUiThread and starting PlayerActivity.
	 */
	private Activity ctx;
	private List<Video> list;
	private int catID;
	/**
	 * Receives nowPlaying for type-0 videos and startChannelActivity for every other type.
	 */
	IVideosAdapter listener;
	/**
	 * Rounded thumbnails keyed by "catID_position", filled only for videos that have their own
	 * thumb URL.
	 */
	private BitmapCache<Bitmap> bitmapsCache;
	private IndexesCache<View> indexesCache;
	/**
	 * rowHeight and playButtonSize are derived from screenWidth in each constructor and later set
	 * the row and thumbnail sizes.
	 */
	private int screenHeight,screenWidth,rowHeight,playButtonSize;
	/**
	 * getYouTubeThumb tries these image names in this order, from the largest to the smallest.
	 */
	private final String[] thumbSizes = {"maxresdefault","sddefault","hqdefault"};
	/**
	 * Parallel lists: entry k of namesList is the title of the video whose tube ID is entry k of
	 * tubesList.
	 */
	private List<String> tubesList,namesList;
	private Bitmap currentThumb = null;
	/**
	 * thumbPath is the app's folder on external storage where getVideoThumb keeps downloaded
	 * thumbnails.
	 */
	private String packageName,thumbPath;
	private boolean musicList;

	/**
	 * Disabled video IDs as text; each entry must parse as an int, or Integer.parseInt throws.
	 */
	private String[] disabledMusicString;
	
	
	/**
	 * Channel variant: keeps only videos of channelID in a new list, so the caller's list is not
	 * changed, and uses smaller rows.
	 */
	public VideosAdapter(Activity ctx, int catID,List<Video> list, int screenHeight, int screenWidth, IVideosAdapter listener, int channelID) {
		this.ctx = ctx;
		this.list = filterListByChannel(list, channelID);
		this.catID = catID;
		this.listener = listener;
		
		bitmapsCache = new BitmapCache<Bitmap>();
		indexesCache = new IndexesCache<View>();
		
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		
		// For a 1080 px wide screen, rows are (int)(1080*0.23) = 248 px and the play button
		// (int)(248*0.40) = 99 px.
		this.rowHeight = (int) (this.screenWidth * 0.23);
		this.playButtonSize = (int) (rowHeight * 0.40f);
		
		packageName = ctx.getPackageName();
		thumbPath = Environment.getExternalStorageDirectory() + "/Android/data/"+packageName+"/videos/";

		createTubesList();
		
		
	}
	
	
	
	/**
	 * Music variant: keeps the caller's list object itself, so later removals from this.list also
	 * change that list.
	 */
	public VideosAdapter(Activity ctx, int catID,List<Video> list, int screenHeight, int screenWidth, IVideosAdapter listener, boolean musicList) {
		this.ctx = ctx;
		this.list = list;
		this.catID = catID;
		this.listener = listener;
		
		bitmapsCache = new BitmapCache<Bitmap>();
		indexesCache = new IndexesCache<View>();
		
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		
		// Taller rows than the channel variant: on a 1080 px screen, 324 px rows with a 113 px
		// play button.
		this.rowHeight = (int) (this.screenWidth * 0.3);
		this.playButtonSize = (int) (rowHeight * 0.35f);
		
		this.musicList = musicList;
		
		packageName = ctx.getPackageName();
		thumbPath = Environment.getExternalStorageDirectory() + "/Android/data/"+packageName+"/videos/";

		createTubesList();
		
		
	}
	
	/**
	 * Also drops videos whose IDs appear in disabled_music; removals are made in the caller's list
	 * object, which this.list shares.
	 */
	public VideosAdapter(Activity ctx, int catID,List<Video> list, int screenHeight, int screenWidth, IVideosAdapter listener, boolean musicList, String disabled_music) {
		this.ctx = ctx;
		this.list = list;
		this.catID = catID;
		this.listener = listener;
		
		bitmapsCache = new BitmapCache<Bitmap>();
		indexesCache = new IndexesCache<View>();
		
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		
		this.rowHeight = (int) (this.screenWidth * 0.3);
		this.playButtonSize = (int) (rowHeight * 0.35f);
		
		this.musicList = musicList;
		
		packageName = ctx.getPackageName();
		thumbPath = Environment.getExternalStorageDirectory() + "/Android/data/"+packageName+"/videos/";

		
		// An empty string leaves the list unfiltered and disabledMusicString unset.
		if(!disabled_music.equals("")) {
				
		// For example "5,12" gives {"5","12"}; a text without commas gives a one-entry array.
		if(disabled_music.contains(",")) {
			disabledMusicString = disabled_music.split(",");
		} else {
			
			disabledMusicString = new String[1];
			disabledMusicString[0] = disabled_music;
			
		}
		
		// Remove every video whose id is in the disabled list
		for(int i=0;i<list.size();i++) {
			
	
			for(int j=0;j<disabledMusicString.length;j++) {
				
				if(this.list.get(i).getId() == Integer.parseInt(disabledMusicString[j])) {
					list.remove(i);
					// Stepping i back makes the element that moved into slot i get checked too;
					// break stops comparing an index already removed.
					i--;
					break;
				}
			}
			
		
		}
		
		

		
		}
		
		createTubesList();
		
	}
	
	/**
	 * Removes the newly disabled IDs from the current list in place, then rebuilds the caches and
	 * player lists for the shorter list.
	 */
	public void updateDisableMusic(String disabled_music) {
		
		if(!disabled_music.equals("")) {
			
		if(disabled_music.contains(",")) {
			disabledMusicString = disabled_music.split(",");
		} else {
			
			disabledMusicString = new String[1];
			disabledMusicString[0] = disabled_music;
			
		}
		
		// Remove every video whose id is in the disabled list
		for(int i=0;i<list.size();i++) {
			
	
			for(int j=0;j<disabledMusicString.length;j++) {
				
				if(this.list.get(i).getId() == Integer.parseInt(disabledMusicString[j])) {
					list.remove(i);
					i--;
					break;
				}
			}
			
		
		}
		
		
		
		
		}
		
		// rows and thumbnails are kept by position, so they are built again for the shorter list
		indexesCache = new IndexesCache<View>();
		bitmapsCache.clear();
		createTubesList();	
	}
	
	
	/**
	 * Replaces the shown list and category; catID also changes the keys that later rows and
	 * thumbnails are cached under.
	 */
	public void updateList(int catID,List<Video> list) {
		this.catID = catID;
		this.list = list;
		// rows and thumbnails are kept by position, so they are built again for the new list
		indexesCache = new IndexesCache<View>();
		bitmapsCache.clear();
		createTubesList();
	}

	/**
	 * Rebuilds the parallel tube-ID and title lists passed to the player, skipping videos with a
	 * null or empty tube ID, so their indexes can differ from list positions.
	 */
	private void createTubesList() {
		tubesList = new ArrayList<String>();
		namesList = new ArrayList<String>();
		int totalVideos = list.size();
		for(int i=0;i<totalVideos;i++) {
			try {
				Video video = list.get(i);
				String tubeID = video.getTubeID();
				String videoTitle = list.get(i).getTitle();
				if(tubeID != null && !tubeID.equals("")) {
					tubesList.add(tubeID);
					namesList.add(videoTitle);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.gc();
	}
	
	public void cleanCache() {
		bitmapsCache.clear();
		System.gc();
	}
	
	@Override
	public int getCount() {
		// A null list throws inside the try, so the count falls back to 0.
		int total = 0;
		try {
			total = list.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return total;
	}

	@Override
	public Object getItem(int index) {
		// An index out of range is caught and gives null instead of an exception.
		Object object = null;
		try {
			object = list.get(index);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * Builds a row, returns it at once, and lets a background task fill its thumbnail later
	 * through runOnUiThread.
	 */
	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {

		
		try {
			// Rows are cached by catID and position and returned as they are, so convertView is
			// never reused. updateList and updateDisableMusic drop the cached rows.
			View viewByIndex = indexesCache.get(catID+"_"+position);
			if(viewByIndex != null) {
				return viewByIndex;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		final String indexName = catID+"_"+position;
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// Inflated with the parent but not attached, so the list view can add it itself.
		final View rowView = inflater.inflate(R.layout.video_row, parent, false);
		

		try {
			final Video video = list.get(position);
			final FrameLayout thumbContainer = (FrameLayout) rowView.findViewById(R.id.video_thumb_container);
			final ImageView videoThumb = (ImageView) rowView.findViewById(R.id.video_thumb);
			final ImageView playButton = (ImageView) rowView.findViewById(R.id.play_button);
			final View darkScreen = rowView.findViewById(R.id.dark_screen);
			
	
			TextView title = (TextView) rowView.findViewById(R.id.title);
			
		
			AbsListView.LayoutParams thumbContainerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight);
			thumbContainer.setLayoutParams(thumbContainerParams);
			
		
			playButton.getLayoutParams().width = playButtonSize;
			playButton.getLayoutParams().height = playButtonSize;
		
			if(video != null) {
				title.setText(video.getTitle());
			}
			// 0.02 is a fraction of the screen's diagonal-like size, turned into sp by pixelsToSp.
			title.setTextSize(pixelsToSp(0.02f));
			
				darkScreen.setVisibility(View.VISIBLE);
			
				if(video != null) {
				if(video.getType() == 0) {
					playButton.setVisibility(View.VISIBLE);					
				}	
				}
				
			
			
				// Downloads and disk access run here off the main thread, and every view change is
				// posted back with runOnUiThread.
				new AsyncTask<Void, Void, Void>() {
				
				protected Void doInBackground(Void... params) {
					
				
				// A hit means the thumbnail came from the video's own URL before; YouTube
				// thumbnails are never put in this cache.
				final Bitmap vThumb = bitmapsCache.get(indexName);
	
				if(vThumb != null) {
					
					ctx.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							videoThumb.setImageBitmap(vThumb);
						}
					});
					Log.i("myapp", indexName+" - There cache...");
				}else {
					
					boolean noThumb = false;
					
					String videoThumbUrl = video.getThumb();
					// The literal text "null" is treated like a missing URL.
					if(videoThumbUrl != null && !videoThumbUrl.equals("") && !videoThumbUrl.equals("null")) {
						// Radius 15 px; a failed download gives null, which getRoundedCornerBitmap
						// passes through, so the row keeps its empty image.
						final Bitmap thumbBitmap = getRoundedCornerBitmap(getVideoThumb(videoThumbUrl),15);
						if(thumbBitmap != null) {			
							bitmapsCache.put(indexName, thumbBitmap);
							ctx.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									videoThumb.setImageBitmap(thumbBitmap);
								}
							});
						}
					} else {
						
						
						// Without a thumb URL the YouTube images for the tube ID are used, read
						// from the disk cache on later rows.
						String tubeId = video.getTubeID();
						if(tubeId != null) {
							try {
								final Bitmap thumbBitmap = getRoundedCornerBitmap(getYouTubeThumb(video.getTubeID()),15);
								if(thumbBitmap != null) {				
									ctx.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											videoThumb.setImageBitmap(thumbBitmap);
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							
							noThumb = true;	
							
							// No thumbnail source: hide the play button and collapse the thumb area
							ctx.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									playButton.setVisibility(View.GONE);
									
									// A 0x0 size collapses the thumbnail area so the row shows
									// only its title.
									AbsListView.LayoutParams thumbContainerParams = new AbsListView.LayoutParams(0, 0);
									thumbContainer.setLayoutParams(thumbContainerParams);
								}
							});

						}
						
						
						
						
					}
				}
				
				return null;
				
				}
			}.execute();
			// The row is cached before the background task ends; the task still updates the same
			// view objects it captured.
			try {
				indexesCache.put(indexName, rowView);	
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(position != 0 || position != 1) {
				clickListen(thumbContainer, video, position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowView;
	}
	
	/**
	 * Returns the first image that loads, for example sddefault when maxresdefault fails, or null
	 * when all three fail.
	 */
	private Bitmap getYouTubeThumb(String tubeID) {
		Bitmap videoThumb = null;
		int totalThumbSizes = thumbSizes.length;
		for(int i=0;i<totalThumbSizes;i++) {
			videoThumb = getVideoThumb("http://img.youtube.com/vi/"+tubeID+"/"+thumbSizes[i]+".jpg");
			if(videoThumb != null) {
				break;
			}
		}
		return videoThumb;
	}
	
	/**
	 * Returns the thumbnail from the disk cache, or downloads it, shrinks it and overwrites the
	 * file with the smaller copy so later reads skip the resize.
	 */
	private Bitmap getVideoThumb(String thumbUrl) {

		Bitmap thumbBitmap = null;
		// The file name is the MD5 of the URL, so the same URL always maps to the same file; the
		// package name plus URL is the fallback name.
		String thumbName = MD5.encode(thumbUrl);
		if(thumbName == null) {
			thumbName = packageName + thumbUrl;
		}
		File thumbFile = new File(thumbPath+thumbName);
		if(thumbFile.exists()) {
			try {
				thumbBitmap = BitmapGraphics.fromFile(thumbPath+thumbName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Download.file reports success; on failure nothing is written and null is returned.
			boolean downloaded = Download.file(thumbUrl, thumbPath, thumbName);
			if(downloaded) {
				Bitmap bitmap =  BitmapGraphics.fromFile(thumbPath+thumbName);
				
				Log.e("myapp", "rowHieght: " + rowHeight);
				
				
				BitmapFactory.Options options;
				options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				Log.e("videoThumb", "W: " + screenWidth * 0.425 + "H: " + rowHeight * 0.95);
				// Center-cropped to 42.5% of the screen width by 95% of the row height, for
				// example 459 x 235 px on a 1080 px screen with 248 px rows.
				thumbBitmap =  ThumbnailUtils.extractThumbnail(bitmap,(int)(screenWidth * 0.425),(int)(rowHeight * 0.95));
				try {
					thumbFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Written over the just-deleted original, so the next call finds the resized copy
				// at the same path.
				BitmapGraphics.toFile(thumbBitmap, thumbPath+thumbName,10);
			}
		}
		return thumbBitmap;
	}
	
	/**
	 * Keeps the original order and returns a new list, even when no video matches.
	 */
	private List<Video> filterListByChannel(List<Video> list,int channelID) {
		List<Video> filteredList = new ArrayList<Video>();
		for(int i=0;i<list.size();i++) {
			if(list.get(i).getChannelID() == channelID) {
				filteredList.add(list.get(i));
			}
		}
		return filteredList;
	}
	
	/**
	 * Scales px by the square root of the screen's pixel count and divides by scaledDensity; on
	 * 1080x1920 at density 3: sqrt(2073600) = 1440, 0.02*1440 = 28.8 px, 9.6 sp.
	 */
	public float pixelsToSp(float px) {
	    int val = GlobalValues.getScreenHeight() * GlobalValues.getScreenWidth();
	    float size = (float) (px * Math.sqrt(val));
	    float scaledDensity = ctx.getResources().getDisplayMetrics().scaledDensity;
	    return size / scaledDensity;
	}
	
	/**
	 * Returns a same-size ARGB_8888 copy with corners of the given radius made transparent, or
	 * null for a null bitmap.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		Bitmap output;
		if(bitmap == null) {
			output = null;
		} else {
			
			Log.e("myapp", "w: " + bitmap.getWidth() + " h: " + bitmap.getHeight());
			output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(),bitmap.getHeight());
			final RectF rectF = new RectF(rect);
			final float roundPx = pixels;

			paint.setAntiAlias(true);
			// Starts fully transparent, so the corners outside the rounded rectangle stay clear.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			// SRC_IN keeps the source pixels only where the opaque rounded rectangle was drawn,
			// which cuts the corners.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);	
		}
		return output;
	}
	
	/**
	 * Type 0 plays the video in PlayerActivity with the whole playable list; every other type
	 * opens a channel through the listener.
	 */
	public void clickListen(final FrameLayout thumbContainer, final Video video, final int position) {
		thumbContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("videos", "video clicked");
				
				if(video.getType() == 0) {
					listener.nowPlaying(video.getTubeID().toString());
					Intent videoPlayer = new Intent(ctx, PlayerActivity.class);
					videoPlayer.putExtra("tube_id", video.getTubeID());
					// The casts hold because createTubesList builds both lists as ArrayList.
					videoPlayer.putStringArrayListExtra("videos_list", (ArrayList<String>) tubesList);
					videoPlayer.putStringArrayListExtra("videos_titles", (ArrayList<String>) namesList);
					// tubesList leaves out videos without a tube ID, so the index is the video's own
					videoPlayer.putExtra("current_position", tubesList.indexOf(video.getTubeID()));
					ctx.startActivity(videoPlayer);	
				} else {
					listener.startChannelActivity(video.getId(), video.getTitle(), video.getThumb());
				}
			}
		});
	}
	
	/**
	 * Compares numerically, so "07" matches id 7; returns true at the first match.
	 */
	private boolean isDisabled(int id) {
		
		for(int i=0;i<disabledMusicString.length;i++) {
			
			if(Integer.parseInt(disabledMusicString[i]) == id) {
				Log.e("newbutton", "parseint: " + disabledMusicString[i]);
				return true;
			}
			
		}
		
		return false;

	}


	
}
