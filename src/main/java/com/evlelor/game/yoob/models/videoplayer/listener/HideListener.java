/*
 * An animation listener that sets its view to GONE once the animation ends. It exposes inProgress,
 * which is set on start and cleared only after hiding, so callers can tell whether the hide is
 * still running.
 */
package com.evlelor.game.yoob.models.videoplayer.listener;

import android.view.View;
import android.view.animation.Animation;

public class HideListener implements Animation.AnimationListener {
	private View element;
	private boolean inProgress = false;
	public HideListener(View element) {
		this.element = element;
	}
	
	public boolean inProgress(){
		return inProgress;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		inProgress = true;
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		try {element.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inProgress = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

}
