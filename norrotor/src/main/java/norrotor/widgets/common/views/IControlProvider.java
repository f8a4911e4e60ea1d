package norrotor.widgets.common.views;

import org.eclipse.swt.widgets.Control;

/**
 * This class is used for building table views.
 */
public interface IControlProvider {

	/**
	 * Interface for table controls
	 * @param row The row
	 * @param col The column
	 * @return The control
	 */
	Control createInstance(int row, int col);
}
