/*
 * Shows the playback position in one four-column grid row: current time, a slash, total time and a
 * slider. The slider is an SWTJSlider on win32 and an SWTScale elsewhere, used through
 * IProgressBar and, for layout data, through ILayoutFunctions. setCurrentTime and setSongTime each
 * update a label together with the slider's selection or maximum. The other IProgressBar methods
 * pass straight to the slider.
 */
package norrotor.widgets.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class PlayerProgressBar extends Composite implements IProgressBar {

	private Label currentTime;
	private Label songTime;
	private IProgressBar progressBar;

	public PlayerProgressBar(Composite parent, int style) {
		super(parent, style);

		setLayout(new GridLayout(4, false));

		this.currentTime = new Label(this, SWT.NULL);
		new Label(this, SWT.NULL).setText("/");
		this.songTime = new Label(this, SWT.NULL);

		if (SWT.getPlatform().equals("win32")) {
			this.progressBar = new SWTJSlider(this, SWT.NULL);
		} else {
			this.progressBar = new SWTScale(this, SWT.NULL);
		}

		((ILayoutFunctions) this.progressBar).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		this.progressBar.setPageIncrement(1);
		this.progressBar.setMinimum(0);

		// Starts at 0:00 / 0:00 with a slider range of 0 to 0.
		setCurrentTime(0);
		setSongTime(0);
	}

	public void setCurrentTime(int time) {
		this.currentTime.setText(getString(time));
		this.progressBar.setSelection(time);
	}

	public void setSongTime(int time) {
		this.songTime.setText(getString(time));
		this.progressBar.setMaximum(time);
	}

	/**
	 * Goes through addListener below, so the listener ends up on the inner slider.
	 */
	public void addSelectionListener(final Listener listener) {
		addListener(SWT.Selection, listener);
	}

	/**
	 * Selection listeners are added to the inner slider, wrapped so that event.widget is this
	 * composite rather than the slider. Other event types register on the composite itself.
	 */
	public void addListener(final int eventType, final Listener listener) {
		if (eventType == SWT.Selection) {
			this.progressBar.addSelectionListener(new Listener() {
				@Override
				public void handleEvent(Event event) {
					event.widget = PlayerProgressBar.this;
					listener.handleEvent(event);
				}
			});
		} else {
			super.addListener(eventType, listener);
		}
	}

	@Override
	public int getMaximum() {
		return this.progressBar.getMaximum();
	}

	@Override
	public int getMinimum() {
		return this.progressBar.getMinimum();
	}

	@Override
	public int getPageIncrement() {
		return this.progressBar.getPageIncrement();
	}

	@Override
	public int getSelection() {
		return this.progressBar.getSelection();
	}

	@Override
	public void setMaximum(int maximum) {
		this.progressBar.setMaximum(maximum);
	}

	@Override
	public void setMinimum(int minimum) {
		this.progressBar.setMinimum(minimum);
	}

	@Override
	public void setPageIncrement(int pageIncrement) {
		this.progressBar.setPageIncrement(pageIncrement);
	}

	@Override
	public void setSelection(int value) {
		this.progressBar.setSelection(value);
	}

	/**
	 * Formats seconds as m:ss and pads single-digit seconds, so 125 gives "2:05" and 600 gives
	 * "10:00".
	 */
	private String getString(int value) {
		String m = value/60 + "";
		String s = value%60 + "";

		return m + ":" + (s.length() > 1 ? s : ("0" + s));
	}

}
