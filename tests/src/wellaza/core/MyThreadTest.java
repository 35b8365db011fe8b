/*
 * Checks that MyThread runs a download command made of a prefix, an image path and a suffix, and
 * that it writes the outcome to its own console.
 */
package wellaza.core;

import static wellaza.TestSupport.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qxtools.QXTOOLS;

@SuppressWarnings("deprecation")
public class MyThreadTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private static void download(String datfile, String result) throws Exception {
		MyThread thread = new MyThread(QXTOOLS.gettoolchainPath() + "3slot_320f/bin/program_flash.bin download ", datfile,
				" 0x30000000 -m dma");
		thread.printConsole();
		thread.start();
		// Waits up to a minute for the outcome line that follows the "download begin:" header.
		waitFor(thread.console, "download begin:\n" + result);
	}

	@Test
	public void runsTheCommandAndReportsItsResult() throws Exception {
		File image = temp.newFile("app.hex");
		Files.writeString(image.toPath(), HEX);
		download(image.getPath(), "download success");
		// Adding ".missing" to the path names no file, so the same command must end in failure.
		download(image.getPath() + ".missing", "download failure");
	}
}
