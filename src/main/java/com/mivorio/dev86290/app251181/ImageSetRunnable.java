/*
 * Defers a setImage call on a touch view, passing the holder's bitmap, its matrix and whether to
 * animate.
 */
package com.mivorio.dev86290.app251181;

final class ImageSetRunnable implements Runnable {
	final BitmapHolder image;
	final ImageViewTouchBase view;
	final boolean animate;

	ImageSetRunnable(ImageViewTouchBase imageViewTouchBase, BitmapHolder image, boolean animate) {
		this.view = imageViewTouchBase;
		this.image = image;
		this.animate = animate;
	}

	@Override
	public final void run() {
		this.view.setImage(this.image.bitmap, this.image.getMatrix(), this.animate);
	}
}
