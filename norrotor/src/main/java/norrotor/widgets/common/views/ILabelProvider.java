package norrotor.widgets.common.views;

/**
 * This is a label provider implementation used for updating the widgets in tables. 
 */
public interface ILabelProvider {

	/**
	 * Returns the tool tip of the widget. 
	 * @param row The row of the widget
	 * @param col The column of the widget
	 * @return The tool-tip string
	 */
	String getToolTip(int row, int col);
	
	/**
	 * Returns the label text 
	 * @param row The row of the label
	 * @param col The column of the label
	 * @return The text
	 */
	String getText(int row, int col);

	/**
	 * Returns the value of the column if the button is checked.
	 * 
	 * @param row The row index
	 * @param col The column index		
	 * @return True if the button is checked
	 */
	boolean getBoolValue(int row, int col);
}
