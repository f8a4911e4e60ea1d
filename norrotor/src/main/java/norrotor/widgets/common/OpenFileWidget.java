/*
 * Picks MIDI files through a read-only combo of recently opened files next to an open button. The
 * combo shows file names, while list holds the full paths at the same indexes. Both are filled
 * from the file.history setting, and the list is written back to it. Choosing from the combo or
 * the dialog sets fileName and fires Selection on this composite.
 */
package norrotor.widgets.common;

import norrotor.Config;
import norrotor.i18n.I18n;
import norrotor.widgets.Utils;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;

public class OpenFileWidget extends Composite {

	private Combo combo;
	private Button button;

	private String fileName;

	/**
	 * Capacity 21 fits the 20 kept entries plus the one added before the oldest is dropped.
	 */
	private ArrayList<String> list = new ArrayList<String>(21);

	public OpenFileWidget(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(2, false));

		CustomSize cs = new CustomSize(this, SWT.NONE);
		this.combo = new Combo(cs, SWT.READ_ONLY | SWT.BORDER | SWT.NO_FOCUS | SWT.FLAT);

		combo.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, false));
		combo.setText("                    ");
		combo.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				int index = combo.getSelectionIndex();
				if (index >= 0) {
					fileName = list.get(index);
					notifyListeners(SWT.Selection, event);
				}
			}
		});

		Utils.disableFocus(combo);

		cs.setControl(combo);
		// Fixes the combo at 180 pixels wide while keeping its preferred height.
		cs.setWidth(180);

		String[] history = Config.getPropertyArray("file.history");

		for (String path : history) {
			File file = new File(path);
			// Files that no longer exist are skipped in both combo and list, so their indexes stay
			// aligned.
			if (file.exists()) {
				// The separator is escaped for the regex, so "/music/song.mid" splits and shows
				// "song.mid".
				String[] dirs = path.split("\\" + File.separator);
				combo.add(dirs[dirs.length - 1]);
				list.add(path);
			}
		}

		this.button = new Button(this, SWT.PUSH);
		final Image image = new Image(getDisplay(), "data/document-open.png");
		this.button.setImage(image);
		this.button.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				image.dispose();
			}
		});
		this.button.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				openFileDialog();
			}
		});

		Utils.disableFocus(this.button);
		this.button.setToolTipText(I18n.__("Shortcut: o"));

	}

	public void openFileDialog() {

		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setFilterExtensions(new String[] { "*.mid;*.midi" });
		if (this.fileName != null) {
			dialog.setFileName(this.fileName);
		}

		String file = dialog.open();
		if (file != null) {
			this.fileName = file;
			file = dialog.getFileName();
			// The newest file goes to the front of both the combo and the list. A file opened
			// again is added again rather than moved.
			this.combo.add(file, 0);
			this.combo.select(0);

			this.list.add(0, this.fileName);
			int count = this.combo.getItemCount();
			// At 21 items, the oldest one at index 20 is removed, so the history keeps 20 entries.
			if (count > 20) {
				this.combo.remove(20);
				this.list.remove(20);
			}

			Config.setStringArray("file.history", this.list.toArray(new String[0]));
			this.notifyListeners(SWT.Selection, new Event());
		}
	}

	public String getFileName() {
		return this.fileName;
	}

}
