package renvanix;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * Utility methods
 */
class ImageUtil {

	/**
	 * @returns the dimension of an Image.
	 *          Could provide this in the Image class as a 
	 *          global utility.  Java doesn't.
	 *          If image can't be reliable used null will be
	 *          returned.
	 */
	static Dimension getDimension(Image img) {
		int w = -1; 
		int h = -1; 

		// cobble up an image observer.
		Observer obs = new Observer();

		// try to get both values without wait.
		// if both are okay then final values are got.
		w = img.getWidth(obs);
		h = img.getHeight(obs);
		// A negative value means the size is not known yet. The calls above also register the
		// observer, which ends the wait on ALLBITS or ERROR.
		if (w < 0 || h < 0) {
			// At least one is not okay.
			// Have observer wait for both.
			obs.waitUntilDone();
		}

		// try again.
		w = img.getWidth(obs);
		h = img.getHeight(obs);

		// make sure both are okay otherwise
		// return null.
		if (w < 0 || h < 0) {
			// A negative value here means loading failed or was aborted.
			return null;
		} else {
			return new Dimension(w, h);
		}
	}

	/**
	 * Nested class used to observe whether an image
	 * has had its width and height fixed or is halt-y.
	 */
	private static class Observer implements ImageObserver {

		public Observer() {}

		// Is this done?
		boolean isDone() {
			return done;
		}

		// Wait until done. Call from outside the object.
		synchronized void waitUntilDone() {
			while (!isDone()) {
				try {
					// Interrupts are swallowed, and the loop keeps waiting until done is set.
					wait();
				} catch (InterruptedException e) {}
			}
		}

		// Notify imageUpdate() flags and notify that done.
		public synchronized boolean  imageUpdate(Image img, int infoflags, int x,
			int y, int width, int height) {
			if ((infoflags & ImageObserver.ALLBITS) != 0) {
				done = true;
				notifyAll();
				// Returning false stops further updates for this observer.
				return false;
			}
			if ((infoflags & ImageObserver.ERROR) != 0) {
				done = true;
				notifyAll();
				return false;
			}
			return true;
		}
		
		/** done?  either image is loaded or is aborted. */
		private boolean done = false;
	}
}
