/*
 * Feeds a fixed number of positions into a small pool of DialogContainers. views and positions are
 * parallel lists. populate creates up to three cards, fewer if capacity is smaller, binds
 * positions 0, 1 and 2, and stops each card. releaseView drops a dismissed card and rebinds it to
 * the next unused position, or detaches it when none remains.
 */
package com.dalvinix.groupchat.window;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class FrameAdapter {

	List<DialogContainer> views;
	List<Integer> positions;
	int capacity, initialCount;
	
	public FrameAdapter(int size) {
		capacity = size;
		initialCount = 3;
		views = new ArrayList<DialogContainer>();
		positions = new ArrayList<Integer>();
	}
	
	abstract void bindView(int position, DialogContainer view);
	
	final void populate(CardPopupWindow host, ViewGroup container) {
		for (int i = 0; i < initialCount && i < capacity; i++) {
			DialogContainer dialog = new DialogContainer(host.context);
			views.add(dialog);
			positions.add(i);
			bindView(i, dialog);
			dialog.adapter = this;
			dialog.host = host;
			container.addView(dialog);
			dialog.stop();
		}
	}
	
	final boolean releaseView(DialogContainer dialog) {
		if (views.contains(dialog)) {
			// Taken before removal. Example: capacity 5, positions [0, 1, 2], dismissing the card
			// at 0 gives next 3 and leaves [1, 2, 3]. It returns false only after every position
			// is gone.
			final int nextPosition = positions.get(positions.size() - 1) + 1;
			positions.remove(views.indexOf(dialog));
			views.remove(dialog);
			if (nextPosition < capacity) {
				dialog.clearFrames(false);
				views.add(dialog);
				positions.add(nextPosition);
				bindView(nextPosition, dialog);
			} else {
				dialog.adapter = null;
				dialog.clearFrames(true);
			}
		}
		return positions.size() > 0;
	}
	
}
