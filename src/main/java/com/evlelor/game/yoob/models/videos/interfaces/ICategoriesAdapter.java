/*
 * Declares one callback that receives the int index of a selected category.
 */
package com.evlelor.game.yoob.models.videos.interfaces;

public interface ICategoriesAdapter
{
	public void categorySelected(int index);
}
