/*
 * Base for an application's main window. The constructor sets up the shell, an optional menu bar,
 * the wait animation, and a stacked area whose top child is the content that subclasses build in
 * createControl. open runs the event loop until the shell is gone and returns the code passed to
 * close. execTask runs work on a background thread while a darkened copy of the window covers the
 * content, showing a wait label and the animation. When the work ends, it puts the content back on
 * the UI thread. Every switch between content and overlay goes through showOnTop.
 */
package norrotor.widgets.common;

import norrotor.i18n.I18n;

import java.awt.SplashScreen;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

public abstract class AppWindow {

	private Shell shell;
	private int returnCode = 0;
	private Composite composite;
	private Composite area;
	private StackLayout areaLayout;
	private boolean fullScreen = false;
	private Animation animation;

	public AppWindow(final Shell shell, final String title) {
		this(shell, title, App.NONE);
	}

	public AppWindow(final Shell shell, final String title, final int flags) {
		this.shell = shell;
		shell.setText(title);
		shell.setLayout(new FillLayout());
		shell.addListener(SWT.Close, new Listener() {
			public void handleEvent(final Event event) {
				animation.dispose();
				closeShell(event);
			}
		});

		// A bit test, so CREATE_MENU_BAR can be combined with other flag bits. createMenuBar fills
		// the bar before it is attached to the shell.
		if ((flags & App.CREATE_MENU_BAR) == App.CREATE_MENU_BAR) {
			Menu bar = new Menu(shell, SWT.BAR);
			createMenuBar(bar);
			shell.setMenuBar(bar);
		}
		
		this.animation = new Animation(shell.getDisplay(), 48, 48, "data/process-working.png", shell.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		this.area = new Composite(shell, SWT.NONE);
		this.areaLayout = new StackLayout();
		this.area.setLayout(areaLayout);

		// createControl is called from this superclass constructor, so a subclass's field
		// initializers have not run yet when it is called.
		this.composite = new Composite(area, SWT.NONE);
		showOnTop(composite);
		createControl(this.composite);
	}

	/**
	 * Opens the window.
	 * 
	 * @return the return code
	 */
	public int open() {
		Display display = this.shell.getDisplay();
		this.shell.open();
		this.composite.layout();

		display.timerExec(1000, new Runnable() {
			public void run() {
				SplashScreen splash = SplashScreen.getSplashScreen();
				if (splash != null) {
					splash.close();
				}
			}
		});
		
		// Dispatches events until the queue is empty, then sleeps until more arrive. The loop ends
		// once the shell is disposed, whether by close or by the user.
		while (!this.shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return this.returnCode;
	}

	/**
	 * Closes the window.
	 * 
	 * @param returnCode
	 *            the return code
	 */
	public void close(final int returnCode) {
		this.returnCode = returnCode;
		this.shell.close();
	}

	public static void readAndDispatch(final Shell shell) {
		while (!shell.isDisposed() && shell.getDisplay().readAndDispatch()) {
		}
	}

	/**
	 * Returns the shell.
	 * 
	 * @return the shell
	 */
	public Shell getShell() {
		return this.shell;
	}

	/**
	 * Gets the display.
	 * 
	 * @return the display
	 */
	public Display getDisplay() {
		return this.shell.getDisplay();
	}

	/**
	 * Sets the fullscreen.
	 * 
	 * @param fullScreen
	 *            the new fullscreen
	 */
	public void setFullscreen(final boolean fullScreen) {
		this.fullScreen = fullScreen;
		this.shell.setFullScreen(fullScreen);
	}

	/**
	 * Checks if is fullscreen.
	 * 
	 * @return true, if is fullscreen
	 */
	public boolean isFullscreen() {
		return this.fullScreen;
	}

	public void execTask(final Runnable runnable) {
		// Pending events, paints included, are handled first so the copy below shows the window as
		// it currently looks.
		readAndDispatch(this.shell);

		/* Create new composite for blocking the area. */
		final Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout());

		/* Create current image as background. */
		Image image = new Image(shell.getDisplay(), shell.getSize().x, shell.getSize().y);

		GC gc = new GC(shell);
		gc.copyArea(image, 0, 0);

		ImageData imageData = image.getImageData();
		PaletteData palette = imageData.palette;

		// Halves every color channel to darken the copy; with masks 0xFF0000, 0xFF00 and 0xFF,
		// pixel 0x804020 becomes 0x402010. Masking again after the shift drops the bit that slides
		// into the next channel: green 0x0100 becomes 0x0080 and is cleared rather than read as
		// blue.
		for (int x = 0; x < imageData.width; ++x) {
			for (int y = 0; y < imageData.height; ++y) {
				int pixel = imageData.getPixel(x, y);

				int r = pixel & palette.redMask;
				int g = pixel & palette.greenMask;
				int b = pixel & palette.blueMask;

				r = (r >>> 1) & palette.redMask;
				g = (g >>> 1) & palette.greenMask;
				b = (b >>> 1) & palette.blueMask;

				imageData.setPixel(x, y, r + g + b);
			}
		}

		final Image background = new Image(shell.getDisplay(), imageData);
		gc.dispose();
		image.dispose();

		composite.setBackgroundImage(background);
		Composite box = new Composite(composite, SWT.NONE);
		box.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		box.setLayout(new GridLayout());
		
		final Label label = new Label(box, SWT.CENTER);
		label.setText(I18n.__("Please wait. Loading..."));
		
		final Label aniWidget = new Label(box, SWT.NONE);
		aniWidget.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		// Frame 0 is shown first, then the timer cycles frames 1 to length minus 1; with 8 frames
		// it shows 1 through 7 and wraps back to 1. It reschedules itself every 30 ms only while
		// the label exists.
		aniWidget.setImage(this.animation.getImage(0));
		
		getDisplay().timerExec(30, new Runnable() {
			private final int length = animation.getSize();
			private int pos = 1;

			@Override
			public void run() {
				if (!aniWidget.isDisposed()) {
					if ((pos % length) == 0) {
						pos = 1;
					}
					aniWidget.setImage(animation.getImage(pos++));
					aniWidget.redraw();
					aniWidget.update();
					getDisplay().timerExec(30, this);
				}
			}
		});
		
		showOnTop(composite);

		// The task runs off the UI thread so the event loop keeps painting the animation. Any
		// widget access inside it has to go through syncExec or asyncExec.
		Thread thread = new Thread() {
			public void run() {
				try {
					runnable.run();
				} finally {
					// Sits in the finally block, so the content is put back even if the task
					// throws. syncExec blocks this thread until the UI thread has finished the
					// cleanup.
					syncExec(new Runnable() {

						@Override
						public void run() {
							// Stops the animation, puts the content back on top, then frees the
							// overlay and its image. Hiding the content took the focus from the
							// window, so it is given back for the keys.
							aniWidget.dispose();
							showOnTop(AppWindow.this.composite);
							composite.dispose();
							background.dispose();
							shell.setFocus();
						}

					});
				}
			}
		};
		thread.start();	

	}

	public void syncExec(final Runnable runnable) {
		getDisplay().syncExec(runnable);
	}

	public void asyncExec(final Runnable runnable) {
		getDisplay().asyncExec(runnable);
	}

	protected abstract void createControl(Composite composite);

	protected void createMenuBar(final Menu bar) {
	}

	protected void closeShell(final Event event) {
	}

	/**
	 * A StackLayout shows only topControl. area.layout applies the switch, and shell.layout(true,
	 * true) lays out every descendant again with caches flushed.
	 */
	private void showOnTop(final Composite composite) {
		this.areaLayout.topControl = composite;
		this.area.layout();
		this.shell.layout(true, true);
	}
}
