package norrotor.widgets.common;

import org.eclipse.swt.widgets.Layout;

/**
 * Layout-Methoden, die die verschiedenen Arten von Slidern gemeinsam haben.
 * 
 */
public interface ILayoutFunctions {

	/**
	 * Lets PlayerProgressBar set layout data on whichever slider it created, by casting to this
	 * interface.
	 */
	public void setLayout(Layout layout);
	
	public void setLayoutData(Object object);
	
}
