/*
 * A drawn color swatch: a black outline inset by border pixels, filled with an owned color that
 * setColor replaces. Its preferred size is 32 by 12 pixels.
 */
package norrotor.widgets.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows a colored box.
 * 
 */
public class ColorWidget extends BasicControl {

	/**
	 * Owned by this widget; freed when replaced through setColor and in dispose.
	 */
	private Color color;

	/**
	 * A system color, not owned by this widget, so dispose leaves it alone.
	 */
	private Color black;
	
	private int border = 5;

	public ColorWidget(final Composite parent, final int style) {
		super(parent, style);
		this.black = getDisplay().getSystemColor(SWT.COLOR_BLACK);
	}
	
	/**
	 * Bestimmt die jeweilige Farbe
	 * 
	 * @param r
	 *            Rotwert (0-255)
	 * @param g
	 *            Gruenwert (0-255)
	 * @param b
	 *            Blauwert (0-255)
	 */
	public void setColor(final int r, final int g, final int b) {
		if (this.color != null) {
			this.color.dispose();
		}
		this.color = new Color(getDisplay(), r, g, b);
	}

	public void setColor(final Color color) {
		if (this.color != null) {
			this.color.dispose();
		}
		// A new Color is built from the argument's RGB, so the caller keeps ownership of the Color
		// it passed.
		this.color = new Color(getDisplay(), color.getRGB());
	}
	
	/**
	 * Setzt den Rand. Default ist 5 Pixel.
	 * 
	 * @param border
	 *            the border
	 */
	public void setBorder(final int border) {
		this.border = border;
	}

	public Color getColor() {
		return this.color;
	}

	protected void paintControl(PaintEvent e) {
		GC gc = e.gc;
		Point size = getSize();
		gc.setForeground(this.black);
		gc.setBackground(this.color);
		// Example: at 32 by 12 with border 5, the outline spans x 5 to 27 and y 5 to 7, and the
		// fill is a 21 by 1 strip starting at (6, 6).
		gc.drawRectangle(this.border, this.border, size.x - 2 * this.border, size.y - 2 * this.border);
		gc.fillRectangle(this.border + 1, this.border + 1, size.x - 2 * this.border - 1, size.y - 2 * this.border - 1);
	}

	public Point computeSize(final int wHint, final int hHint, final boolean changed) {
		// A height hint without a width hint is ignored and gives 32 by 12. A width hint alone
		// keeps the height at 12.
		if (wHint == SWT.DEFAULT && hHint == SWT.DEFAULT) {
			return new Point(32, 12);
		} else if (wHint == SWT.DEFAULT) {
			return new Point(32, 12);
		} else if (hHint == SWT.DEFAULT) {
			return new Point(wHint, 12);
		}
		return new Point(wHint, hHint);
	}

	/**
	 * Also reached through BasicControl's Dispose listener, for example when a parent is disposed.
	 */
	public void dispose() {
		if (this.color != null) {
			this.color.dispose();
		}
		super.dispose();
	}

	
}
