/*
 * Opens the book held by the shared EpubPagerHolder on a worker thread, then reports success or
 * failure to the viewer activity on the UI thread. On success it clamps the saved section, records
 * the section count in the book state, and turns to the saved position. On failure it releases the
 * holder. The result is kept, so an activity attached after completion, such as a recreated one,
 * still receives it.
 */
package com.bravano.vvportal.viewer.epub;

import android.os.AsyncTask;

import com.bravano.vvportal.viewer.activity.EpubActivity;
import com.bravano.vvportal.viewer.epub.model.EpubChapter;
import com.bravano.vvportal.viewer.epub.engine.EpubPagerHolder;
import com.bravano.vvportal.viewer.epub.state.ViewerEpubState;

public class EpubLoadTask extends AsyncTask<Void, Void, Boolean> {

	EpubActivity activity;
	private boolean finished;
	private Boolean result;

	public EpubLoadTask(EpubActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return loadEpub(params);
		
	}
	@Override
	protected void onPostExecute(Boolean result) {
		storeResult(result);
	}
	
	protected Boolean loadEpub(Void[] params){
		EpubPagerHolder holder = EpubPagerHolder.getInstance();
		ViewerEpubState bookState = holder.getSettings();
		// Without a book state the holder is never opened and the task reports failure.
		if(bookState == null)
			return false;
		
		boolean opened = holder.open();
		if(opened){
			holder.addTocItems2();
			bookState.readSection = holder.clampSection(bookState.readSection);
			EpubChapter page = holder.getScaledRange(bookState.readSection, bookState.readProgressInSection);
			int section = holder.getSectionCount();
			
			bookState.totalSection = section;
			holder.turnPage(page, 3);
			return true;
		}else{
			holder.release();
			return false;
		}		
	}
	
	
	public void attachActivity(EpubActivity activity) {
		this.activity = activity;
		if (finished) {
			notifyActivity();
		}
	}
	
	
	protected void storeResult(Boolean result) {
		this.result = result;
		finished = true;
		notifyActivity();
	}

	
	private void notifyActivity() {
		if (activity != null) {
			activity.setViewerOpen(result);
		}
	}


	


}
