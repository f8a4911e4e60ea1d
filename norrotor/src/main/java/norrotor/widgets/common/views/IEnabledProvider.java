package norrotor.widgets.common.views;

/**
 * This enabled provider is used to enabled or disable controls in a table view.
 */
public interface IEnabledProvider {

	/**
	 * Indicates whether the control is enabled or not.
	 * @param row The row index
	 * @param col The column index
	 * @return True if enabled
	 */
	boolean getEnabled(int row, int col);
}
