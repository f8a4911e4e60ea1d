/*
 * Starts the whole application with Norrotor.main on the test thread while a helper thread polls
 * every 20 ms until Norrotor.window is set. It then queues a check on the UI thread that the shell
 * is visible and the config file exists, stores a history entry containing a comma, and closes the
 * window. Once main returns, the saved file must hold that comma escaped with a backslash.
 */
package norrotor;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class StartTest {

	private volatile boolean shown;

	@Test
	public void startOpensTheMainWindowAndSavesTheConfigOnExit() throws Exception {
		final File config = new File(System.getProperty("user.home"), ".norrotor/config.xml");
		config.delete();
		new Thread() {
			public void run() {
				while (Norrotor.window == null) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						return;
					}
				}
				Norrotor.window.getDisplay().asyncExec(new Runnable() {
					public void run() {
						shown = Norrotor.window.getShell().isVisible() && config.exists();
						Config.setStringArray("file.history", new String[] { "/songs/a,b.mid" });
						Norrotor.window.close(0);
					}
				});
			}
		}.start();
		Norrotor.main(new String[0]);
		assertTrue(shown);
		assertTrue(Files.readString(config.toPath()).contains("a\\,b.mid"));
	}
}
