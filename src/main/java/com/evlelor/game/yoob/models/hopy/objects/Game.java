/*
 * Immutable record of one game's display data, link, featured flag and unlock price. The featured
 * flag is kept as a string and read as a boolean by isFeatured, and the price decides isLocked.
 */
package com.evlelor.game.yoob.models.hopy.objects;

public class Game {
	private String title, slug, thumb, url, featured;

	// metadata
	private int amount = 500;
	private boolean whiteLabel = false, crossWalkSupport = true;

	public Game(String title, String slug, String thumb, String url,
			String featured, boolean whiteLabel, boolean crossWalkSupport,
			int amount) {
		this.title = title;
		this.slug = slug;
		this.thumb = thumb;
		this.url = url;
		this.featured = featured;
		this.whiteLabel = whiteLabel;
		this.crossWalkSupport = crossWalkSupport;
		this.amount = amount;
	}

	public String getTitle() {
		return title;
	}

	public String getSlug() {
		return slug;
	}

	public String getThumb() {
		return thumb;
	}

	public String getUrl() {
		return url;
	}

	public String getFeatured() {
		return featured;
	}

	public boolean isFeatured() {
		// Any value other than exactly "false", such as "true" or "1", counts as featured; a null
		// value throws.
		return !featured.equals("false");
	}

	public boolean getWhiteLabel() {
		return whiteLabel;
	}

	public boolean isCrossWalkSupport() {
		return crossWalkSupport;
	}

	public int getAmount() {
		return amount;
	}

	public boolean isLocked() {
		// Only a positive amount locks a game, so 0 and negative prices are unlocked.
		return (amount > 0);
	}

}
