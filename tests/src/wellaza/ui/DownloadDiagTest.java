/*
 * Checks downloadDiag. It covers the projects its combo offers, the image path and option strings
 * it derives for the chosen project, its refusal of OK without an image, and its memory of the
 * last confirmed project.
 */
package wellaza.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static wellaza.TestSupport.*;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Combo;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DownloadDiagTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@After
	public void cleanUp() throws Exception {
		wellaza.TestSupport.cleanUp();
	}

	private static downloadDiag open() {
		downloadDiag dialog = new downloadDiag(null);
		// Without blocking, open returns at once, so the test can drive the dialog's widgets from
		// its own thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	@Test
	public void offersTheProjectsTheirImagesAndTheOptions() throws Exception {
		IProject alpha = project("alpha", null, "app.hex", HEX, ".settings/com.qx.utils.prefs", "chip=28004x\n");
		// alpha-bootloader is not offered in the combo. gamma's project lives inside the temporary
		// folder, and its image sits beside the project folder rather than in it.
		project("alpha-bootloader", null, "boot.hex", HEX);
		File parent = temp.newFolder();
		Files.writeString(new File(parent, "image.hex").toPath(), HEX);
		project("gamma", new File(parent, "gamma"), ".settings/com.qx.utils.prefs", "chip=9999x\n");
		downloadDiag dialog = open();
		Combo combo = find(dialog.getShell(), Combo.class);
		assertArrayEquals(new String[] { "alpha", "gamma" }, combo.getItems());

		select(combo, "alpha");
		assertEquals(alpha.getFile("app.hex").getLocation().toOSString(), dialog.getDownloadFilePath());
		// The options come in a fixed order: transfer mode, verify, BootRAM update and chip type.
		// By default DMA and the update are on and verify is off.
		assertArrayEquals(new String[] { " -m dma ", "", " -u ", " --chip-type  qxs320f28004x " }, dialog.getOptions());
		click(dialog.getShell(), "Use DMA");
		click(dialog.getShell(), "Verify Download");
		click(dialog.getShell(), "update BootRAM");
		// Each click toggles one box: the mode turns to direct, verify is added and the update
		// option empties.
		assertArrayEquals(new String[] { " -m direct ", " -v ", "", " --chip-type  qxs320f28004x " }, dialog.getOptions());

		select(combo, "gamma");
		// gamma's image path comes from its parent folder, and its chip id 9999x gives an empty
		// chip option.
		assertEquals(new File(parent, "image.hex").getPath(), dialog.getDownloadFilePath());
		assertEquals("", dialog.getOptions()[3]);
		dialog.close();
	}

	@Test
	public void refusesOkWithoutImageAndOffersTheConfirmedProjectNextTime() throws Exception {
		project("alpha", null);
		project("beta", null, "app.hex", HEX);
		downloadDiag dialog = open();
		select(find(dialog.getShell(), Combo.class), "alpha");
		// alpha has no image, so OK warns "Empty Flash image" and the dialog stays open.
		assertEquals("Empty Flash image", warningOf(dialog::okPressed));
		assertNotNull(dialog.getShell());

		select(find(dialog.getShell(), Combo.class), "beta");
		dialog.okPressed();
		assertEquals(Window.OK, dialog.getReturnCode());
		// A new dialog preselects beta, the project confirmed with OK.
		dialog = open();
		assertEquals("beta", find(dialog.getShell(), Combo.class).getText());
		dialog.close();
	}
}
