/*
 * Shows and sizes an activity's header and footer, sets their text, and routes footer button
 * clicks to an IFooterButtons listener. Heights and text size come from GlobalValues and are
 * applied in a Runnable posted to the view, so they run later on the UI thread.
 * updateFooterByDirection only reorders the left and right arguments by GlobalValues.isRTL before
 * calling updateFooter. Most failures are caught and printed, not thrown.
 */
package com.evlelor.game.yoob.ui;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.ui.interfaces.IFooterButtons;

public class UpdateUI {

	/**
	 * Passed to IFooterButtons so the listener knows which footer button was clicked.
	 */
	public enum Side {
		LEFT, RIGHT
	}

	/**
	 * A false isHeaderVisible returns at once and leaves the header as it is; it doesn't hide it.
	 */
	public static void update(Activity ctx, boolean isHeaderVisible, String header) {
		if (isHeaderVisible) {
			try {
				final View headerView = ctx.findViewById(R.id.header_container);
				final TextView headerTitle = (TextView) ctx.findViewById(R.id.header_title);
				headerView.setVisibility(View.VISIBLE);
				headerView.post(new Runnable() {
					public void run() {
						try {
							headerView.getLayoutParams().height = GlobalValues.getHeaderHeight();
							headerTitle.setTextSize(GlobalValues.getHeaderTitleSize());
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
				// A null header keeps whatever title the layout already shows.
				if (header != null) {
					headerTitle.setText(header);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void updateFooterByDirection(Activity ctx,
			final IFooterButtons listener, boolean isFooterVisible,
			boolean isLeftButtonVisible, boolean isRightButtonVisible,
			String leftButtonText, String rightButtonText) {
		// In RTL the arguments pass through unchanged; otherwise left and right swap, so with
		// isRTL false the left text goes to the right button.
		if (GlobalValues.isRTL()) {
			//right to left
			updateFooter(ctx, listener, isFooterVisible,
					isLeftButtonVisible, isRightButtonVisible, leftButtonText,
					rightButtonText);
		} else {
			//left to right
			updateFooter(ctx, listener, isFooterVisible, isRightButtonVisible,
					isLeftButtonVisible, rightButtonText, leftButtonText);
		}
	}

	public static void updateFooter(Activity ctx,
			final IFooterButtons listener, boolean isFooterVisible,
			boolean isLeftButtonVisible, boolean isRightButtonVisible,
			String leftButtonText, String rightButtonText) {
		if (isFooterVisible) {

			try {
				final View footerContainer = ctx.findViewById(R.id.footer_container);
				footerContainer.setVisibility(View.VISIBLE);
				footerContainer.post(new Runnable() {
					public void run() {
						footerContainer.getLayoutParams().height = GlobalValues.getFooterHeight();
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// A true flag sets text and a click listener but never sets the button back to VISIBLE
			// after an earlier call made it GONE.
			if (isLeftButtonVisible == false) {
				try {
					ctx.findViewById(R.id.footer_left_button).setVisibility(View.GONE);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				if (leftButtonText != null) {
					((TextView) ctx.findViewById(R.id.footer_left_button_text)).setText(leftButtonText);
				}
				ctx.findViewById(R.id.footer_left_button).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							// With a null listener, clicks do nothing.
							if (listener != null) {
								listener.onFooterButtonClicked(Side.LEFT);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}

			if (isRightButtonVisible == false) {
				try {
					ctx.findViewById(R.id.footer_right_button).setVisibility(View.GONE);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				if (rightButtonText != null) {
					((TextView) ctx.findViewById(R.id.footer_right_button_text)).setText(rightButtonText);
				}
				ctx.findViewById(R.id.footer_right_button).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							if (listener != null) {
								listener.onFooterButtonClicked(Side.RIGHT);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}
		}
	}
	
    public static void setAlpha(View view, int alpha) {
    	try {
    	 	// View.setAlpha needs API 11 (HONEYCOMB), so older devices use a 1 ms AlphaAnimation
    	 	// whose fillAfter keeps the alpha after it ends, e.g. 0 stays hidden.
    	 	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB ) 
    	 	{
    	 	     final AlphaAnimation animation = new AlphaAnimation(alpha, alpha); 
    	 	     animation.setDuration(1);
    	 	     animation.setFillAfter( true );
    	 	     view.startAnimation(animation);
    	 	} 
    	 	else 
    	 	{
    	 	     view.setAlpha(alpha);
    	 	}
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	}
 	 	
    }
	
}
