/*
 * Slides a full-width panel in from, or out to, the bottom edge of a RelativeLayout and tracks
 * whether it is open. Opening makes the panel bottom-aligned and visible, then slides it up when
 * animated. Closing slides it down with a fade only when it is animated and on screen; otherwise
 * the panel is hidden at once. The slide duration comes from an XML attribute. SavedState carries
 * a single int through a Parcel.
 */
package com.mivorio.dev86290.app251181;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingPanel extends LinearLayout {
	
	/**
	 * Default used until the constructor reads the attribute.
	 */
	private int 		duration = 300;
	private boolean 	isOpen = false;
    private Animation   fadeAnimation = null;
    /**
     * Attached only to the closing slide; the animated close branch never changes visibility
     * itself.
     */
    Animation.AnimationListener animationListener = new SlidingPanelAnimationListener(this);
	
	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		// The duration is in milliseconds, 300 when absent.
		duration = styledAttrs.getInt(R.styleable.SlidingPanel_duration, 300);
		// The TypedArray must be recycled once read.
		styledAttrs.recycle();

        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}

	/**
	 * Calls with bOpen equal to the current state do nothing.
	 */
	public final void setPanelOpen(boolean bOpen, boolean bAnimated) {
		if (bOpen != isOpen) {
            Rect rect = new Rect();
            // True when some part of the panel is on screen; a hidden panel is not animated on
            // close.
            boolean bVisible = getLocalVisibleRect(rect);

            TranslateAnimation translate = null;

            AnimationSet panelAnim = new AnimationSet(true);

            isOpen = bOpen;

            if (isOpen) {
                // RelativeLayout params and the bottom rule only take effect when the parent is a
                // RelativeLayout.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                setLayoutParams(params);
                setVisibility(VISIBLE);
                if (bAnimated) {
                    // Starts one panel height below its place, e.g. 120 px, and moves up to 0; an
                    // unlaid-out panel has height 0 and does not move.
                    translate = new TranslateAnimation(0, 0, getHeight(), 0);
                }
            }
            else if (bAnimated && bVisible) {
                translate = new TranslateAnimation(0, 0, 0, getHeight());
                translate.setAnimationListener(animationListener);
                // The fade joins the slide in one set, so setDuration below applies to both.
                panelAnim.addAnimation(fadeAnimation);
            }
            else {
                setVisibility(GONE);
            }

            // translate is null when not animated or when the panel was hidden at once.
            if (bAnimated && translate != null) {
                panelAnim.addAnimation(translate);
                panelAnim.setDuration(duration);
				panelAnim.setInterpolator(new AccelerateInterpolator(1));
				startAnimation(panelAnim);
			}
		}
	}

	/**
	 * The int is written after the superclass state, and the Parcel constructor reads it back in
	 * that order.
	 */
	static class SavedState extends View.BaseSavedState {
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();
		int value;

		SavedState(Parcel parcel) {
			super(parcel);
			this.value = parcel.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(this.value);
		}
	}
}
