/*
 * Runnable posted with a delay by EpubMenuDialog to make a tapped view clickable again.
 */
package com.bravano.vvportal.viewer.epub.menu;

import android.view.View;

class ClickReenabler implements Runnable {
	final EpubMenuDialog menu;
	final View view;

	ClickReenabler(EpubMenuDialog menu, View view) {
		this.menu = menu;
		this.view = view;
	}

	@Override
	public void run() {
		view.setClickable(true);
	}
}
