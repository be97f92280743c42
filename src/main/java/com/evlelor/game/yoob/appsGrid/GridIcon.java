package com.evlelor.game.yoob.appsGrid;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class GridIcon {
	
	private String packageName;
	private Drawable icon;
	private Intent laucnh;
	private String googleLink;
	
	public GridIcon(String pack, Drawable icon, Intent lunch){
				
			this.packageName = pack;
			this.icon = icon;
			this.laucnh=lunch;
			this.googleLink=null;
	}
	
    public GridIcon(String pack, Drawable icon, Intent lunch,String _googleLink){
        
		this.packageName = pack;
		this.icon = icon;
		this.laucnh=lunch;
		this.googleLink=_googleLink;
}
	
	public String getPackageName(){
		return this.packageName;
	}

	public Drawable getIcon(){
		return this.icon;
	}
	
	public Intent getLaucnh(){
		return this.laucnh;
	}
	public String getGoogleLink() {
		return this.googleLink;
	}

}
