package norrotor.widgets.common;

/**
 * Flag bits for the AppWindow constructor; combine them with bitwise or.
 */
public interface App {

	/** Use no flags. */
	int NONE = 0;

	/** Create menu bar. */
	int CREATE_MENU_BAR = 0x0001;

}
