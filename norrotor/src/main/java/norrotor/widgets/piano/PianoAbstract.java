package norrotor.widgets.piano;

import norrotor.Config;
import norrotor.keyboard.KeyboardPainterManager;
import norrotor.midi.MySequence;
import norrotor.widgets.common.BasicControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * 
 * PianoAbstract - abstract class for all piano painting class
 *
 */
public abstract class PianoAbstract extends BasicControl {
	
	/**
	 * default color
	 */
	private static Color defaultColor = 
		new Color(Display.getDefault(), 
				Config.xmlConfig.getInt("InputColor.red", 30),
				Config.xmlConfig.getInt("InputColor.green", 144),
				Config.xmlConfig.getInt("InputColor.blue", 255) );
	
	/**
	 * track color array
	 */	
	private static Color[] trackColors = new Color[256];
	static {
		// Every slot starts as the same default Color object.
		for (int i = 0; i < trackColors.length; i++) {
			trackColors[i] = defaultColor;
		}
	}
	
	
	public PianoAbstract(Composite parent, int style) {
		super(parent, style);
		
		addListener(SWT.Resize, new Listener() {
			// Starts at -1 so the first resize always passes. Later resizes that change only the
			// height are ignored.
			private int oldWidth = -1;
			
			@Override
			public void handleEvent(Event event) {
				Point size = getSize();
				if(size.x != oldWidth) {
					oldWidth = size.x;
					KeyboardPainterManager.setKeyboardSize(size.x, size.y);
				}
			}
		});
	}
	
	/**
	 * shrink keyboard to proper size (based on the sequence's note range)
	 * @param sequence
	 */
	public static void shrinkKeyboard(MySequence sequence) {
		if(sequence == null) {
			// With no sequence, the full 88-key range is used, MIDI notes 21 to 108.
			KeyboardPainterManager.setKeyRange(21, 108);
		} else {
			KeyboardPainterManager.setKeyRange(sequence.getMinNote(), sequence.getMaxNote());
		}
	}
	
	/**
	 * get the color of the track
	 * @param trackNum track no.
	 * @return
	 */
	public static Color getTrackColor(int trackNum) {
		// Out-of-range numbers, including -1, fall back to the default color instead of throwing.
		if(trackNum >= 0 && trackNum < trackColors.length) {
			return trackColors[trackNum];
		} else {
			return defaultColor;
		}
	}
	
	/**
	 * Set track color
	 * @param color color to be set
	 * @param trackNum track no.
	 */
	public static void setTrackColor(Color color, int trackNum) {
		try {
			// -1 replaces the default color and stores its RGB in the config. Other indices
			// outside 0..255 throw inside the try and are only logged.
			if(trackNum == -1) { // use default color
				// Tracks without a colour of their own follow the new default.
				for (int i = 0; i < trackColors.length; i++) {
					if (trackColors[i] == defaultColor)
						trackColors[i] = color;
				}
				defaultColor.dispose();
				defaultColor = color;
				
				Config.xmlConfig.setProperty("InputColor.red", color.getRed());
				Config.xmlConfig.setProperty("InputColor.green", color.getGreen());
				Config.xmlConfig.setProperty("InputColor.blue", color.getBlue());
			} else {
				trackColors[trackNum] = color;
			}
		} catch (Exception e) {
			System.out.println("PianoAbstract.setTrackColor(): trackNum = " + trackNum + " out of range");
		}
	}

}
