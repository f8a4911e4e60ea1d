package norrotor.widgets.common;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * This class represents a popup menu showing buttons for each widget item.
 */
public class WidgetMenu {
	private Shell shell;
	private Control selected;
	private List<Listener> listeners = new ArrayList<Listener>();
		
	/**
	 * Constructor
	 * @param parent The parent shell
	 */
	public WidgetMenu(Shell parent) {
		shell = new Shell(parent, SWT.TOOL);
		// Clicking the menu or losing activation hides the shell without disposing it, so open()
		// can show it again.
		shell.addListener(SWT.MouseDown, new CloseShell());
		shell.addListener(SWT.Deactivate, new CloseShell());
		shell.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		GridLayoutFactory.fillDefaults().setSpacing(2).applyTo(shell);
	}
	
	/**
	 * Opens the menu.
	 */
	public void open() {
		shell.open();
	}
	
	public void addListener(Listener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Adds a widget to the menu.
	 * @param control The widget
	 */
	public void addWidgetItem(final Control control) {
		GridData gData = new GridData(GridData.FILL, GridData.FILL, true, true);
		gData.minimumWidth = 96;
		gData.minimumHeight = 20;
		control.setBackground(shell.getBackground());
		control.setLayoutData(gData);
		// This is registered before the selection listener, so the menu is already hidden when
		// listeners run.
		control.addListener(SWT.MouseDown, new CloseShell());
		control.addListener(SWT.MouseDown, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				// This is set before notifying, so listeners can read it through getSelected().
				selected = control;
				// This iterates over a copy, so a listener may add or remove listeners while being
				// notified.
				for (Listener listener : listeners.toArray(new Listener[0]))
					listener.handleEvent(event);
			}
		});
		control.addListener(SWT.MouseEnter, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				control.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
			}
		});
		control.addListener(SWT.MouseExit, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				control.setBackground(shell.getBackground());
			}
		});
		// The shell is repacked after every added item so it grows to fit.
		shell.pack();
	}
	
	/**
	 * Adjusts the menu location
	 * @param x The left
	 * @param y The top
	 */
	public void setLocation(final int x, final int y) {
		shell.setLocation(x, y);
	}
	
	/**
	 * Returns the current selected control. 
	 * @return The control
	 */
	public Control getSelected() {
		return selected;
	}

	/**
	 * Returns the shell.
	 * @return The shell
	 */
	public Shell getShell() {
		return shell;
	}
	
	private class CloseShell implements Listener {

		@Override
		public void handleEvent(Event event) {
			shell.setVisible(false);
		}
	}
}
