/*
 * Holder that pairs an app's package name, icon and launch intent for one grid entry, with an
 * optional store link. It has no setters, so values are fixed at construction.
 */
package com.evlelor.game.yoob.appsGrid;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class GridIcon {
	
	private String packageName;
	private Drawable icon;
	private Intent launch;
	private String googleLink;
	
	/**
	 * googleLink stays null with this constructor, so readers of getGoogleLink must allow for
	 * null.
	 */
	public GridIcon(String packageName, Drawable icon, Intent launch){
				
			this.packageName = packageName;
			this.icon = icon;
			this.launch=launch;
			this.googleLink=null;
	}
	
    public GridIcon(String packageName, Drawable icon, Intent launch,String googleLink){
        
		this.packageName = packageName;
		this.icon = icon;
		this.launch=launch;
		this.googleLink=googleLink;
}
	
	public String getPackageName(){
		return this.packageName;
	}

	public Drawable getIcon(){
		return this.icon;
	}
	
	public Intent getLaunch(){
		return this.launch;
	}
	public String getGoogleLink() {
		return this.googleLink;
	}

}
