package norrotor.widgets.common;

import org.eclipse.swt.widgets.Listener;

/**
 * Gemeinsame Schnittstelle fuer verschiedene Arten von Slidern, die als
 * Fortschrittsbalken genutzt werden.
 * 
 */
public interface IProgressBar {

	/**
	 * PlayerProgressBar picks an implementation by platform and forwards all of these calls to it.
	 */
	public void setSelection(int value);

	public int getSelection();

	public void setMinimum(int minimum);

	public int getMinimum();

	public void setMaximum(int maximum);

	public int getMaximum();

	public void setPageIncrement(int pageIncrement);

	public int getPageIncrement();

	public void addSelectionListener(Listener listener);

}
