/* Stand-in for the swipelistview library (not served here): the callbacks of a SwipeListView,
 * each doing nothing until overridden. This list has no dismiss or choice mode and does not
 * report reaching its ends, so onDismiss, onFirstListItem, onLastListItem and onChoice* are
 * never called. */
package com.fortysevendeg.android.swipelistview;

public class BaseSwipeListViewListener {
	public void onOpened(int position, boolean toRight) {
	}

	public void onClosed(int position, boolean fromRight) {
	}

	public void onListChanged() {
	}

	public void onMove(int position, float x) {
	}

	public void onStartOpen(int position, int action, boolean right) {
	}

	public void onStartClose(int position, boolean right) {
	}

	public void onClickFrontView(int position) {
	}

	public void onClickBackView(int position) {
	}

	public void onDismiss(int[] reverseSortedPositions) {
	}

	public void onFirstListItem() {
	}

	public void onLastListItem() {
	}

	public void onChoiceStarted() {
	}

	public void onChoiceEnded() {
	}

	public void onChoiceChanged(int position, boolean selected) {
	}
}
