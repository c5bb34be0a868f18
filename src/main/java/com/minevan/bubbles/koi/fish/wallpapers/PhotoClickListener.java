/*
 * A single-method callback that receives the position of a clicked item.
 */
package com.minevan.bubbles.koi.fish.wallpapers;

public interface PhotoClickListener {
	void onItemClick(int position);
}
