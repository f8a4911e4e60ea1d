/*
 * Starts the application on a single SWT Display: it loads the configuration, blocks on a wait
 * window until MIDI devices are initialized, builds the shared color palette and opens the main
 * window. The finally block disposes the colors and the display and then saves the configuration.
 */
package norrotor;

import norrotor.app.MainWindow;
import norrotor.i18n.I18n;
import norrotor.midi.Device;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class Norrotor {

	/**
	 * Eighteen colors, created in main and disposed in its finally block.
	 */
	public static Color[] colors;
	public static MainWindow window;

	public static void main(String[] args) {
		Display display = new Display();
		try {

			Config.create();
			searchForMidiDevices();

			colors = new Color[] { createColor(0xADD82F),
					createColor(0xA020F0),
					createColor(0x90EE90),
					createColor(0xFFC0CB),
					createColor(0xFFA500),
					createColor(0x1E90FF),
					createColor(0xFF0000), createColor(0x800000),
					createColor(0xFFFF00), createColor(0x808000),
					createColor(0xFF00FF), createColor(0x800080),
					createColor(0x00FF00), createColor(0x008000),
					createColor(0x00FFFF), createColor(0x008080),
					createColor(0x0000FF), createColor(0x000080) };

			Shell shell = new Shell(display);
			window = new MainWindow(shell, "Norrotor");
			window.open();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			for (Color c : colors) {
				c.dispose();
			}

			if (!display.isDisposed()) {
				display.dispose();
			}
			Config.close();
		}
	}

	/**
	 * Splits a 0xRRGGBB value into its channels; 0xFFA500 gives red 255, green 165, blue 0.
	 */
	public static Color createColor(final int color) {
		return new Color(Display.getDefault(), (color & 0xff0000) >> 16,
				(color & 0xff00) >> 8, color & 0xff);
	}

	private static void searchForMidiDevices() {
		final Shell shell = new Shell();
		final Display display = shell.getDisplay();
		shell.setLayout(new GridLayout(2, false));
		// Vetoing close leaves disposal by the search thread as the only way to end the event loop
		// below, so main waits until Device.initialize returns.
		shell.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {
				event.doit = false;
			}
		});
		Label label = new Label(shell, SWT.NONE);
		label.setImage(display.getSystemImage(SWT.ICON_WORKING));
		label = new Label(shell, SWT.NONE);
		label.setText(I18n.__("Please wait. Searching for midi devices."));
		Thread thread = new Thread() {
			@Override
			public void run() {
				Device.initialize();
				// The shell is disposed through syncExec because SWT widgets may only be touched
				// on the UI thread.
				display.syncExec(new Runnable() {

					public void run() {
						shell.dispose();
					}
				});
			}
		};
		thread.start();
		shell.pack();
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

	}
}
