/*
 * Drives DownLoadHandler end to end. The dialog that execute opens is confirmed with OK
 * automatically, and the console is then checked for the full command line, the downloader's
 * report and the outcome. A second case cancels a download whose tool never exits and expects a
 * failure report.
 */
package wellaza.handlers;

import static org.junit.Assert.assertTrue;
import static wellaza.TestSupport.*;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qxtools.QXTOOLS;
import wellaza.TestSupport;
import wellaza.ui.downloadDiag;

public class DownLoadHandlerTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final DownLoadHandler handler = new DownLoadHandler();

	@After
	public void cleanUp() throws Exception {
		TestSupport.cleanUp();
	}

	/**
	 * The OK press is queued before execute so that it runs inside the dialog's event loop. The
	 * wait then holds until the handler has a console to read.
	 */
	private void download() throws Exception {
		whenOpen(downloadDiag.class, TestSupport::pressOk);
		handler.execute(null);
		waitUntil(() -> handler.console != null);
	}

	@Test
	public void downloadsTheImageOfTheChosenProject() throws Exception {
		IProject project = project("board", null, "app.hex", HEX, ".settings/com.qx.utils.prefs", "chip=28004x\n");
		IFile image = project.getFile("app.hex");
		download();
		String text = waitFor(handler.console, "download success", "done");
		// Expects the image path, the flash address and the dialog's options in the command. The
		// chip option is built from "qxs320f" plus the chip id kept in the project's settings.
		assertTrue(text, text.contains("Full Command:" + QXTOOLS.gettoolchainPath() + "3slot_320f/bin/program_flash.bin download "
				+ image.getLocation().toOSString() + " 0x30000000  -m dma  -u  --chip-type  qxs320f28004x \n"));
		assertTrue(text, text.contains("programming 4 bytes of " + image.getLocation().toOSString() + " at 0x30000000"));
		assertTrue(text, text.contains("chip type: qxs320f28004x"));

		// The rewritten image differs from HEX only in its checksum, so the second run on the same
		// console must report a bad checksum and failure.
		write(image, ":0400000001020304F3\n:00000001FF\n");
		download();
		waitFor(handler.console, "bad checksum", "download failure");
	}

	@Test
	public void cancellingAHangingDownloadKillsTheDownloader() throws Exception {
		project("board", null, "app.hex", HEX);
		File downloader = new File(temp.getRoot(), "3slot_320f/bin/program_flash.bin");
		downloader.getParentFile().mkdirs();
		Files.writeString(downloader.toPath(), "#!/bin/sh\nwhile :; do sleep 1; done\n");
		downloader.setExecutable(true);
		String toolchain = System.setProperty("qxtools.toolchain", temp.getRoot() + "/");
		try {
			download();
			waitFor(handler.console, "Full Command:");
			// The pause lets the process start before the "Download Job" job is cancelled, and
			// cancelling must still end in a failure report.
			Thread.sleep(500);
			for (Job job : Job.getJobManager().find(null)) {
				if (job.getName().equals("Download Job")) {
					job.cancel();
				}
			}
			waitFor(handler.console, "download failure");
		} finally {
			System.setProperty("qxtools.toolchain", toolchain);
		}
	}
}
