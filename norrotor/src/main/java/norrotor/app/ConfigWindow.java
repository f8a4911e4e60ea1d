/*
 * Shows a modal dialog for choosing the MIDI input and output devices and whether input is
 * connected to output. Each device button opens a popup menu of device infos grouped by
 * description, and picking an item puts the device name on the button. The checkbox writes its
 * setting as soon as it is toggled, while the device names are copied from the button texts into
 * the configuration only when OK is pressed.
 */
package norrotor.app;

import norrotor.Config;
import norrotor.i18n.I18n;
import norrotor.midi.Device;
import norrotor.widgets.common.AppWindow;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.sound.midi.MidiDevice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class ConfigWindow extends AppWindow {

	public ConfigWindow(Shell parent, String title) {
		super(new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL),
				title);
		getShell().pack();
	}

	@Override
	public void createControl(Composite parent) {
		Label label;
		// Null when nothing is stored; the matching button then keeps empty text until a device is
		// picked.
		final String inName = Config.xmlConfig.getString("config.device.in",
				null);
		final String outName = Config.xmlConfig.getString("config.device.out",
				null);

		final Button inButton;
		final Button outButton;

		parent.setLayout(new GridLayout(2, false));
		label = new Label(parent, SWT.NONE);
		label.setText(I18n.__("MIDI input device: "));
		inButton = new Button(parent, SWT.PUSH);
		createMenuForButton(inButton, inName, Device.getInDevices());

		label = new Label(parent, SWT.NONE);
		label.setText(I18n.__("MIDI output device: "));
		outButton = new Button(parent, SWT.PUSH);
		createMenuForButton(outButton, outName, Device.getOutDevices());

		Button button = new Button(parent, SWT.CHECK);
		button.setText(I18n.__("Connect input to output."));
		button.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 2,
				1));
		button.setSelection(Config.xmlConfig
				.getBoolean("config.device[@redirect]", false));
		button.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Button button = (Button) event.widget;
				Config.xmlConfig.setProperty("config.device[@redirect]",
						button.getSelection());
			}
		});

		// Fills the first grid column so that OK lands in the second column.
		new Label(parent, SWT.NONE); // filler
		button = new Button(parent, SWT.PUSH);
		button.setText("     OK     ");
		button.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		button.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Config.xmlConfig.setProperty("config.device.in",
						inButton.getText());
				Config.xmlConfig.setProperty("config.device.out",
						outButton.getText());
				ConfigWindow.this.close(SWT.OK);
			}
		});
	}

	/**
	 * Groups the devices' infos by description, and labels the button with the saved name when
	 * some device has exactly that name.
	 */
	private void createMenuForButton(final Button button, String savedName,
			List<MidiDevice> devices) {
		final HashMap<String, LinkedList<MidiDevice.Info>> infoMap = new HashMap<String, LinkedList<MidiDevice.Info>>();

		for (MidiDevice d : devices) {
			MidiDevice.Info info = d.getDeviceInfo();
			String desc = info.getDescription();
			LinkedList<MidiDevice.Info> infoList = infoMap.get(desc);
			if (infoList == null) {
				infoList = new LinkedList<MidiDevice.Info>();
				infoMap.put(desc, infoList);
			}
			infoList.add(info);
			if (savedName != null && savedName.equals(info.getName())) {
				button.setText(info.getName());
			}
		}

		button.addListener(SWT.Selection, new Listener() {
			// This field initializer runs when the listener is constructed, so the menu is built
			// from the full map before infoMap.clear below empties it.
			Menu menu = createMenu(button, infoMap);

			public void handleEvent(Event event) {
				// Event coordinates are relative to the button; mapping them to the display places
				// the popup at the click point.
				Point pos = getDisplay().map(button, null, event.x, event.y);
				menu.setLocation(pos);
				menu.setVisible(true);
			}
		});
		infoMap.clear();
	}

	private Menu createMenu(final Button button,
			HashMap<String, LinkedList<MidiDevice.Info>> infoMap) {

		Menu menu = new Menu(getShell(), SWT.POP_UP);
		// With a single description the items go straight into the popup; otherwise each
		// description gets a cascade item with its own submenu, so two devices described X and Y
		// give two cascades.
		if (infoMap.size() == 1) {
			createMenuItems(button, menu, infoMap.values().iterator().next());
			return menu;
		}

		for (String s : infoMap.keySet()) {
			MenuItem item = new MenuItem(menu, SWT.CASCADE);
			item.setText(s);
			Menu subMenu = new Menu(getShell(), SWT.DROP_DOWN);
			item.setMenu(subMenu);
			LinkedList<MidiDevice.Info> infoList = infoMap.get(s);
			createMenuItems(button, subMenu, infoList);
		}

		return menu;
	}

	private void createMenuItems(final Button button, Menu menu,
			LinkedList<MidiDevice.Info> infoList) {
		for (MidiDevice.Info i : infoList) {
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			final String name = i.getName();
			item.setText(name);
			item.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					button.setText(name);
					button.pack(true);
					button.redraw();
					button.update();
					// Repacking the shell resizes the dialog to fit the new, possibly longer
					// button text.
					getShell().pack(true);
					getShell().redraw();
					getShell().update();
				}
			});
		}

	}
}
