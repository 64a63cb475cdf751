/*
 * A RelativeLayout that holds a video surface, inflating its child layout into itself and keeping
 * the mask view so it can be shown or hidden. Every touch goes to a GestureDetector backed by a
 * SurfaceTapListener. Any size change is reported to an optional DismissListener.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravano.vvportal.callback.DismissListener;
import com.zjupress.aHsBsV1.R;

public class VideoSurfaceParent extends RelativeLayout {

	private final View maskView;
	private final GestureDetector gestureDetector;
	
	/**
	 * Package-private, so other classes in this package can read the listener set through the
	 * setter.
	 */
	VideoSurfaceListener gestureListener;
	private DismissListener sizeChangeListener;

	public VideoSurfaceParent(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		View view = View.inflate(context, R.layout.layout_video_surface, this);
		maskView = view.findViewById(R.id.surface_multimedia_mask);

		gestureDetector = new GestureDetector(context, new SurfaceTapListener(this));
			
	}
	
	public void showMask() {
		maskView.setVisibility(View.VISIBLE);
	}

	public void hideMask() {
		// INVISIBLE keeps the mask's layout space, so hiding it does not resize the layout.
		maskView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Fires on every size change, including the first layout, whenever a listener has been
		// set.
		if(sizeChangeListener != null){
			sizeChangeListener.onDismiss();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector's result decides whether the touch is consumed.
		return gestureDetector.onTouchEvent(ev);
	}
	
	public void setOnVideoGroupSizeChangeListener(DismissListener sizeChangeListener){
		this.sizeChangeListener = sizeChangeListener;
	}

	public void setVideoSurfaceGestureListener(VideoSurfaceListener gestureListener) {
		this.gestureListener = gestureListener;
	}
}
