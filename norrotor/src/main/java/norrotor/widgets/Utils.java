package norrotor.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class Utils {

	/**
	 * Outside win32, moves focus from the control to the shell, so the window keeps the keys.
	 */
	public static void disableFocus(final Control control) {
		control.addListener(SWT.FocusIn, new Listener() {
			@Override
			public void handleEvent(Event e) {
				if (!SWT.getPlatform().equals("win32")) {
					control.getShell().setFocus();
				}
			}
		});
	}
}
