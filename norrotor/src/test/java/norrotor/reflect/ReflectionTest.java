/*
 * Checks that Reflection.createInstance can drive an SWT Button through the IButton interface:
 * calling constructor builds the button on a Shell, and setText and getText then reach that
 * button.
 */
package norrotor.reflect;

import static org.junit.Assert.assertEquals;

import norrotor.TestSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class ReflectionTest {

	public static interface IButton {

		/**
		 * Matched to a Button constructor; the IButton it returns is the one used for the later
		 * calls.
		 */
		public IButton constructor(Shell parent, int style);

		public void setText(String text);

		public String getText();
	}

	@Test
	public void aConstructorTakingAWiderTypeIsFound() throws Exception {
		Shell shell = new Shell(TestSupport.display());
		// Button takes any Composite, so a Shell will do.
		IButton button = Reflection.createInstance(IButton.class, Button.class).constructor(shell, SWT.PUSH);
		button.setText("OK");
		assertEquals("OK", button.getText());
		assertEquals("OK", ((Button) shell.getChildren()[0]).getText());
		shell.dispose();
	}
}
