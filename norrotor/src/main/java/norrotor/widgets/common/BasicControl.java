/*
 * Base canvas that hands painting to the abstract paintControl and handles disposal through a
 * Dispose listener. That listener sets disposeSent and calls dispose again. Subclass dispose
 * overrides therefore run and release their resources, while the guard skips a second
 * super.dispose.
 */
package norrotor.widgets.common;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public abstract class BasicControl extends Canvas {

	/**
	 * Set by the Dispose event, so the dispose overrides it calls do not release the widget again.
	 */
	private boolean disposeSent;

	public BasicControl(Composite parent, int style) {
		super(parent, style);

		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				BasicControl.this.paintControl(e);
			}
		});

		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(final DisposeEvent e) {
				disposeSent = true;
				BasicControl.this.dispose();
			}
		});
	}

	@Override
	public void dispose() {
		if (!disposeSent)
			super.dispose();
	}

	protected abstract void paintControl(PaintEvent e);

}
