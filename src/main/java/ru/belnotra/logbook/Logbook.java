package ru.belnotra.logbook;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

/**
 * MIDlet that shows a loading canvas until GameScreen reports full progress, then hands the
 * display to GameScreen.
 */
public class Logbook extends MIDlet {
	private Display     display;

	public static  MIDlet    midlet;
	public  GameScreen mainScreen;

	/**
	 * Creates, initializes, and displays the LCDUI <code>Displayable</code> items.
	 */
	public void startApp() {
		// Only the first call builds the screens; any later call resumes and re-shows the existing
		// GameScreen.
		if (mainScreen == null) {
			// Set first so exitMidlet can reach this instance; exitMidlet cannot be used before
			// startApp has run.
			midlet = this;

			// Get the display for this MIDlet
			display = Display.getDisplay(this);

			// Create the loading canvas
			LoadingCanvas loadingCanvas = new LoadingCanvas();
			// The polling thread starts before mainScreen is assigned; run() skips polling while
			// mainScreen is still null.
			loadingCanvas.start();
			display.setCurrent(loadingCanvas);

			// Each attribute comes from the application descriptor or manifest, and a missing one
			// arrives as null.
			mainScreen = new GameScreen(
					getAppProperty("MIDlet-Version"),
					getAppProperty("Payment-Text"),
					getAppProperty("Code"),
					getAppProperty("Short-Number")
			);
			mainScreen.loadAssets();

		}
		else {
			mainScreen.wake();
			display.setCurrent(mainScreen);
		}
	}

	public void pauseApp() {
		// Requires startApp to have run, since mainScreen is used without a null check.
		mainScreen.suspend();
	}

	/** Destroys the application. */
	public void destroyApp(boolean unconditional) {
		// Clear the current screen
		display.setCurrent(null);
		notifyDestroyed();
	}


	/**
 	 * Exits this MIDlet by notifying the application manager
 	 * that it has been destroyed.
 	 */
	public static void exitMidlet() {
		midlet.notifyDestroyed();
	}


	/** Returns the display of the given MIDlet. */
	public static Display getDisplay(Logbook _midlet)  { return _midlet.display; }

	/**
	 * Simple <code>Canvas</code> that draws a progress bar showing the game loading progress.
	 */
	final class LoadingCanvas extends Canvas implements Runnable {
		public Font font;
		public Image image;
		public boolean running;
		public boolean firstPaint;

		public Thread thread;

		public int screenWidth;
		public int leftOffset;
		public int progress;

		public int barX;
		public int barY;
		public int barHeight;
		public int barWidth;
		public int barFilled;

		private final Logbook owner;

		public LoadingCanvas() {
			owner      = Logbook.this;
			font       = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

			firstPaint = true;
			progress   = 0;

			screenWidth = getWidth();
			leftOffset  = 0;
			// Content is laid out in a 240-pixel column; wider screens center it, so a 320-wide
			// screen gets an offset of 40.
			if (screenWidth > 240) {
				leftOffset = (screenWidth - 240) / 2;
			}
			// A 200-pixel bar centred in that column, halfway down the 320-pixel layout.
			barWidth  = 200;
			barHeight = 10;
			barX      = leftOffset + (240 - barWidth) / 2;
			barY      = (320 - barHeight) / 2;
		}

		public final void start() {
			running = true;
			thread = new Thread(this);
			thread.start();
		}

		private void stop() {
			running = false;
			try {
				// The loading thread itself stops here; only another thread waits for it.
				if (thread != Thread.currentThread()) thread.join();
			} catch (InterruptedException ie) {
				// Ignore
			}
		}

		/**
		 * Polls every 20 ms; at progress 100 or above it starts the game and switches the display
		 * to GameScreen.
		 */
		public final void run() {
			while (running) {
				if (owner.mainScreen != null) {
					progress = owner.mainScreen.loadProgress;
					if (progress >= 100) {
						owner.mainScreen.startGame();
						Logbook.getDisplay(owner).setCurrent(owner.mainScreen);
						stop();
						this.image = null;
					} else {
						repaint();
					}
				}
 				
				try {
					Thread.sleep(20);
				} catch (InterruptedException ie) {
					// Ignore
				}
			}
		}

		/** Draws the loading progress bar. */
		public final void paint(Graphics g) {
			// Background, label and frame are drawn only once; later paints only widen the fill.
			if (firstPaint) {
				g.setFont(this.font);

				g.setColor(0xffffff);
				g.fillRect(leftOffset, 0, 240, 320);

				g.setColor(0x000000);
				g.drawString("Loading...", this.barX, this.barY - this.font.getHeight() - 5, Graphics.TOP | Graphics.LEFT);

				g.setColor(0);
				g.drawRect(this.barX - 2, this.barY - 2, this.barWidth + 3, this.barHeight + 3);

				firstPaint = false;

				if (this.image != null) {
					g.drawImage(this.image, leftOffset, 0, Graphics.TOP | Graphics.LEFT);
				}
			}

			// The fill grows with progress: barWidth 200 at progress 45 fills 90 pixels.
			this.barFilled = progress * this.barWidth / 100;
			g.setColor(0);
			g.fillRect(this.barX, this.barY, this.barFilled, this.barHeight);
		}
	}
}
