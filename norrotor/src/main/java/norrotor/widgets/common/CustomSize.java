/*
 * Holds one child control and sizes it through explicit setSize calls rather than a layout.
 * setControl must run before any size method, since each of them uses the control.
 */
package norrotor.widgets.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class CustomSize extends Composite {

	private Control control;

	public CustomSize(final Composite parent, final int style) {
		super(parent, style);
	}

	public void setControl(Control control) {
		this.control = control;
		this.control.setSize(this.control.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	public void setSize(Point size) {
		this.control.setSize(size);
	}

	public void setSize(int width, int height) {
		this.control.setSize(width, height);
	}

	/**
	 * Keeps the control's preferred height and replaces only the width; setHeight does the same
	 * for the height.
	 */
	public void setWidth(int width) {
		Point size = this.control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		size.x = width;
		this.control.setSize(size);
	}

	public void setHeight(int height) {
		Point size = this.control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		size.y = height;
		this.control.setSize(size);
	}

	/**
	 * Reports the child's preferred size as this composite's own.
	 */
	public Point computeSize(final int wHint, final int hHint) {
		return this.control.computeSize(wHint, hHint);
	}

}
