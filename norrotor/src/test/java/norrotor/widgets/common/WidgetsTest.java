/*
 * Tests two widgets on a Shell that is created anew for each test and disposed after it: a
 * TableView whose rows are filled by a label provider set after the rows were made, and
 * SWTJSlider, a Swing JSlider embedded through SWT_AWT, which must report only the changes made in
 * the Swing control.
 */
package norrotor.widgets.common;

import static norrotor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import norrotor.TestSupport;
import norrotor.widgets.common.views.EItem;
import norrotor.widgets.common.views.ILabelProvider;
import norrotor.widgets.common.views.TableView;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JApplet;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

public class WidgetsTest {

	private final Shell shell = new Shell(TestSupport.display());

	@After
	public void tearDown() {
		shell.dispose();
	}

	@Test
	public void rowsMadeBeforeTheLabelProviderAreFilledByIt() {
		TableView table = new TableView(shell, SWT.NONE, 2);
		// This row has a label in column 0 and a check button in column 1, and it is made before
		// any label provider exists.
		TableView.Item item = table.createItem(EItem.LABEL, EItem.CHECK_BUTTON);
		table.setLabelProvider(new ILabelProvider() {
			public String getToolTip(int row, int col) {
				return null;
			}

			public String getText(int row, int col) {
				// Rows are numbered from 0, so the first row reads Track 0.
				return "Track " + row;
			}

			public boolean getBoolValue(int row, int col) {
				return true;
			}
		});
		assertEquals("Track 0", ((Label) item.getControls()[0]).getText());
		assertTrue(((Button) item.getControls()[1]).getSelection());
	}

	@Test
	public void theSwingSliderPassesOnlyTheUsersChanges() throws Exception {
		final SWTJSlider slider = new SWTJSlider(shell, SWT.NONE);
		final List<Integer> selected = new ArrayList<Integer>();
		slider.addSelectionListener(new Listener() {
			public void handleEvent(Event event) {
				selected.add(slider.getSelection());
			}
		});
		// A setter that changes the slider, then ones that change nothing: none is reported.
		slider.setSelection(20);
		slider.setPageIncrement(1);
		slider.setMaximum(slider.getMaximum());
		slider.setSelection(20);
		// Reaches the JSlider through the AWT frame, whose first child is a JApplet with the
		// slider in its content pane.
		final JSlider user = (JSlider) ((JApplet) SWT_AWT.getFrame(slider).getComponent(0)).getContentPane()
				.getComponent(0);
		// The value is set on the Swing event thread, as Swing requires.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				user.setValue(70);
			}
		});
		// The listener runs on the SWT side after the Swing change, so the test waits until it has
		// recorded something.
		waitFor(() -> !selected.isEmpty());
		// Only the user's 70 is recorded; none of the setter calls before it produced an event.
		assertEquals(List.of(70), selected);
	}
}
