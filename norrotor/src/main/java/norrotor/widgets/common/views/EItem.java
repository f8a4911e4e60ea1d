package norrotor.widgets.common.views;

/**
 * This defines all table items.
 */
public enum EItem {
	/**
	 * NONE is still placed as an empty label so later columns stay aligned.
	 */
	NONE,				// nothing
	CONTROL,			// a control
	LABEL,				// the label item
	CHECK_BUTTON		// a checkbox item
}
