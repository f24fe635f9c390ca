/*
 * Shows a bitmap scaled to fit and centred in the view, then lets the user pinch-zoom and drag it,
 * all through one Matrix set as the image matrix. The setImage overrides record the bitmap size.
 * onMeasure rebuilds the fit-centred matrix from that size and stores the margins and fitted size
 * used as pan bounds. Each touch goes first to the scale detector, whose listener changes zoom and
 * corrects the translation. The touch listener then pans or snaps back. touchMode is shared by
 * both listeners.
 */
package com.mivorio.dev86290.app251181;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

	Context context;
    /**
     * scaledWidth and scaledHeight are the fitted image size at zoom 1; the bitmap sizes must be
     * set before the first measure, since onMeasure divides by them.
     */
    float scaledWidth, scaledHeight, bitmapWidth, bitmapHeight;
    float viewWidth, viewHeight, minTranslateX, minTranslateY;
    Matrix matrix = new Matrix(); // Store the resulting transform matrix
    /**
     * Half the empty space left on each side by the fit scale.
     */
    float offsetX, offsetY;

    /**
     * Scratch array reused for every matrix read and write.
     */
    float[] matrixValues;
    int touchMode = NONE;
    PointF lastTouch = new PointF();
    PointF startTouch = new PointF();
    ScaleGestureDetector scaleDetector;
    float minScale = 1f;
    float maxScale = 3f;
    /**
     * Multiplier on top of the fit scale, reset to 1 by each measure.
     */
    float currentZoom = 1f;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int CLICK = 3;

    public TouchImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        super.setClickable(true);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new TouchScaleListener());
        // Overwritten by setScale in onMeasure.
        this.matrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        this.setImageMatrix(this.matrix);
        // MATRIX mode makes the view draw with the image matrix.
        setScaleType(ImageView.ScaleType.MATRIX);

        //touch scrolling handler
        this.setOnTouchListener(new TouchListener());
    }

	/**
	 * Check if horizontal scrolling is possible
	 * @param direction - amount by which the image would be scrolled horizontally
	 * @return true if scrolling is possible, otherwise false
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		// Example: zoomed width 1000, view 600, x 200, direction 1:
		// 199 > 0 and 799 < 1000, so true.
		this.matrix.getValues(this.matrixValues);
		float x = Math.abs(this.matrixValues[Matrix.MTRANS_X]);
		float scaleWidth = Math.round(this.scaledWidth * this.currentZoom);
		// An image narrower than the view never scrolls.
		if (scaleWidth < this.viewWidth)
			return false;
		if (x-direction <= 0)
			return false;
		if (x+this.viewWidth-direction >= scaleWidth)
			return false;
		return true;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Spec sizes, which for an AT_MOST spec are the maximum allowed.
        this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        
        //calculate the scaled dimensions
        float scaleX = this.viewWidth / this.bitmapWidth;
        float scaleY = this.viewHeight / this.bitmapHeight;
        // Example: bitmap 800x600 in a 400x400 view gives scale 0.5, image 400x300, offsetX 0 and
        // offsetY 50.
        float scale = Math.min(scaleX, scaleY);

        // scale the matrix and set the originial state
        this.matrix.setScale(scale, scale);
        setImageMatrix(this.matrix);
        this.currentZoom = 1f;

        //calculate padding to center the image as scaled
        this.offsetY = this.viewHeight - this.bitmapHeight * scale;
        this.offsetX = this.viewWidth - scale * this.bitmapWidth;
        this.offsetY = this.offsetY/2;
        this.offsetX = this.offsetX/2;
        this.matrix.postTranslate(this.offsetX, this.offsetY);

        // In that example, scaledWidth is 400 and scaledHeight is 300.
        this.scaledWidth = this.viewWidth - this.offsetX*2;
        this.scaledHeight = this.viewHeight - this.offsetY*2;
        // With currentZoom 1 these reduce to minus twice the offsets, e.g. minTranslateY -100.
        this.minTranslateX = this.viewWidth*this.currentZoom - this.viewWidth - this.offsetX*2*this.currentZoom;
        this.minTranslateY = this.viewHeight*this.currentZoom - this.viewHeight - this.offsetY*2*this.currentZoom;

        //set this to the image
        setImageMatrix(this.matrix);
	}
	
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // A null bitmap keeps the previous size.
        if (bitmap != null) {
            this.bitmapWidth = bitmap.getWidth();
            this.bitmapHeight = bitmap.getHeight();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Other drawable types leave the recorded size unchanged.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bmp = (BitmapDrawable)drawable;
            if (bmp.getBitmap() != null) {
                this.bitmapWidth = bmp.getBitmap().getWidth();
                this.bitmapHeight = bmp.getBitmap().getHeight();
            }
        }
    }

    @Override
    public void setImageResource(int resId) {
    	// With maxScale below minScale, the clamp in onScale always yields minScale, so zoom stays
    	// 1 until setMaxZoom is called again.
    	this.setMaxZoom(.1f);
        super.setImageResource(resId);
        // Routes the loaded drawable through the override above so its bitmap size is recorded.
        setImageDrawable(getDrawable());
    }
    
    /**
     * Set the max zoom multiplier - default is 3f
     * @param max - max zoom multiplier
     */
    public void setMaxZoom(float max){
    	this.maxScale = max;
    }
    
  
    //inner class to listen for scaling events
    private class TouchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector){
			// ACTION_MOVE checks this mode to allow panning.
			TouchImageView.this.touchMode = TouchImageView.ZOOM;
			return true;
		}
		
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            if (scaleGestureDetector != null) {
               // The detector's factor is the change since its last event: applied to the current
               // zoom and clamped, it gives the new zoom; zoomStep is the step from the current one.
               float newZoom = currentZoom * scaleGestureDetector.getScaleFactor();
               // Example: zoom 2.8 with factor 1.2 gives 3.36, clamped to 3, so zoomStep is 3 /
               // 2.8, about 1.07.
               newZoom = Math.max(minScale, Math.min(newZoom, maxScale));
               float zoomStep = newZoom / currentZoom;
               // Scaling about the focus point keeps the content under the fingers in place.
               matrix.postScale(zoomStep, zoomStep, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
               currentZoom = newZoom;
               // When the image can scroll one way but not the other, it is shifted by the zoomed
               // margin.
               if (canScrollVertically(1)&&!canScrollVertically(-1)){
                  	matrix.postTranslate(0, offsetY * currentZoom);
               }
               else
            	   if (canScrollHorizontally(1)&&!canScrollHorizontally(-1))
                    	matrix.postTranslate(offsetX * currentZoom, 0);
            	
               
               // check if we've traversed too far from the image
               if (currentZoom != 1) {
            	   matrix.getValues(matrixValues);
           			
                   // Later moves then pan the zoomed image.
                   touchMode = DRAG;
                   
                   float scaleWidth = Math.round(scaledWidth*currentZoom);
                   // Too narrow to fill the view, so it is centred: 480 wide in 600 gives x = 60.
                   if (scaleWidth < viewWidth) {
                       matrixValues[Matrix.MTRANS_X] = (viewWidth - scaleWidth)/2;
                   }
                   else if (matrixValues[Matrix.MTRANS_X] >= -offsetX) {
                       matrixValues[Matrix.MTRANS_X] = -(offsetX * currentZoom);
                       matrixValues[Matrix.MTRANS_Y] = -(offsetY * currentZoom);
                   }
                   else if (scaleWidth + matrixValues[Matrix.MTRANS_X] + 0.5f < viewWidth) {
                	   matrixValues[Matrix.MTRANS_X] = viewWidth - scaleWidth;
                       matrixValues[Matrix.MTRANS_Y] = -minTranslateY;
                   }

                   matrix.setValues(matrixValues);
            	   matrix.getValues(matrixValues);
               }
               setImageMatrix(matrix);
            }

            return true;
        }
    }
    
    //inner class to listen for touch events
    private class TouchListener implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			  // The detector sees each event first, so pinch callbacks update touchMode before the
			  // switch.
			  scaleDetector.onTouchEvent(event);

	            // Current translation, used for the bounds checks below.
	            matrix.getValues(matrixValues);

	            // The mask strips the pointer index, so multi-touch actions match these cases.
	            switch (event.getAction() & MotionEvent.ACTION_MASK) {
	                case MotionEvent.ACTION_DOWN:
	                    lastTouch.set(event.getX(), event.getY());
	                    startTouch.set(lastTouch);
	                    touchMode = TouchImageView.CLICK;
	                    
	                    break;
	                case MotionEvent.ACTION_MOVE:
	                    int touchMin = 5;
	                    // Measured from the down point: from (100,100), a move to (108,103) may
	                    // pan, but (108,108) exceeds 5 px on both axes and sets NONE.
	                    if ((int)Math.abs(event.getX() - startTouch.x) > touchMin
	                            && (int)Math.abs(event.getY() - startTouch.y) > touchMin)
	                       touchMode = TouchImageView.NONE;
	                    else if (touchMode == TouchImageView.ZOOM || currentZoom != 1) {
	                        // Only a pinch or a zoom other than 1 enables panning.
	                        touchMode = TouchImageView.DRAG;
	                        float scaleWidth = Math.round(scaledWidth*currentZoom);
	                        float scaleHeight = Math.round(scaledHeight*currentZoom);
	                        float dx, dy;
	                        //if we can scroll vertically, only allow y movement - no x
	                        if (scaleHeight>viewHeight)
	                        	dx = 0;
	                        //otherwise allow x movement
	                        else
	                        	dx = event.getX() - lastTouch.x;
	                        
	                        //if we can scroll horizontally, only allow x movement - no y
	                        if (scaleWidth>viewWidth)
	                        	dy = 0;
	                        //otherwise allow y movement
	                        else
	                        	dy = event.getY() - lastTouch.y;
	                        	
	                        // Candidate translation, checked against the edges before it is
	                        // applied.
	                        float newX = matrixValues[Matrix.MTRANS_X] + dx;
	                        float newY = matrixValues[Matrix.MTRANS_Y] + dy;

	                        // A step that would pull an edge inside the view is dropped for that
	                        // axis, not shortened.
	                        if (newX > -offsetX)
	                        	dx = 0;
	                        else if (scaleWidth + newX < viewWidth)
	                        	dx = 0;
	                        // Same rule vertically, using offsetY and the zoomed height.
	                        if (newY > -offsetY)
	                        	dy = 0;
	                        else if (scaleHeight + newY < viewHeight)
	                        	dy = 0;
	                        
	                        // Only the checked step is applied.
	                        matrix.postTranslate(dx, dy);

	                        // Updated only when a pan step runs, so the next dx and dy are
	                        // measured from here.
	                        lastTouch.set(event.getX(), event.getY());
	                    }
	                    break;
	                case MotionEvent.ACTION_POINTER_UP:
	                case MotionEvent.ACTION_UP:
	                    // A tap that never left CLICK snaps the image back within 10 px of its
	                    // bounds, e.g. offsetX 0 and x -5 give newX 5 > 0, so x becomes 0.
	                    if (touchMode == TouchImageView.CLICK) {
	                        final int delta = 10;
	                        matrix.getValues(matrixValues);
	                        float newX = matrixValues[Matrix.MTRANS_X] + delta;
	                        float newY = matrixValues[Matrix.MTRANS_Y] + delta;
	                        if (newX > offsetX) {
	                            matrixValues[Matrix.MTRANS_X] = offsetX;
	                            touchMode = TouchImageView.NONE;
	                        } else if (scaledWidth*currentZoom + newX < viewWidth) {
	                            matrixValues[Matrix.MTRANS_X] = viewWidth - scaledWidth*currentZoom;
	                            touchMode = TouchImageView.NONE;
	                        }

	                        if (newY > offsetY) {
	                            matrixValues[Matrix.MTRANS_Y] = offsetY;
	                            touchMode = TouchImageView.NONE;
	                        } else if (scaledHeight*currentZoom + newY < viewHeight) {
	                            matrixValues[Matrix.MTRANS_Y] = viewHeight - scaledHeight*currentZoom;
	                            touchMode = TouchImageView.NONE;
	                        }

	                        matrix.setValues(matrixValues);
	                    }
	                
	                // With no break above, both up actions fall through here, so every gesture
	                // ends in NONE.
	                case MotionEvent.ACTION_POINTER_DOWN:
	                case MotionEvent.ACTION_CANCEL:
	                case MotionEvent.ACTION_OUTSIDE:
	                    touchMode = TouchImageView.NONE;
	                    break;
	            }

	            // Applied after every event, even when the matrix has not changed.
	            setImageMatrix(matrix);

	            // indicate event was handled
	            return true;
		}
    	
    }
}
