/*
 * Fluent wrapper around a single GridLayout. Each setter changes that same object and returns the
 * factory for chaining. applyTo and create hand out that object itself, so later setter calls also
 * change layouts already applied. fillDefaults starts with zero spacing and margins, while
 * swtDefaults keeps GridLayout's own values.
 */
package norrotor.widgets.common;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class GridLayoutFactory {

	GridLayout layout;

	public GridLayoutFactory(GridLayout layout) {
		this.layout = layout;
	}

	public void applyTo(Composite composite) {
		composite.setLayout(layout);
	}

	public GridLayout create() {
		return layout;
	}

	public GridLayoutFactory columns(int num) {
		layout.numColumns = num;
		return this;
	}

	public GridLayoutFactory setSpacing(int spacing) {
		layout.horizontalSpacing = spacing;
		layout.verticalSpacing = spacing;
		return this;
	}

	public GridLayoutFactory hSpace(int spacing) {
		layout.horizontalSpacing = spacing;
		return this;
	}

	public GridLayoutFactory vSpace(int spacing) {
		layout.verticalSpacing = spacing;
		return this;
	}

	public static GridLayoutFactory swtDefaults() {
		return new GridLayoutFactory(new GridLayout());
	}

	public static GridLayoutFactory fillDefaults() {
		GridLayout layout = new GridLayout();
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		return new GridLayoutFactory(layout);
	}

}
