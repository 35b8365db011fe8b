/*
 * Checks that WellaZaDiag refuses OK while no path is typed, and that after OK it still answers
 * with the typed path and the chosen options.
 */
package wellaza.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static wellaza.TestSupport.*;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

@SuppressWarnings("deprecation")
public class WellaZaDiagTest {

	@Test
	public void answersThePathAndOptionsChosenBeforeOk() throws Exception {
		WellaZaDiag dialog = new WellaZaDiag(null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		assertEquals("Empty Data File", warningOf(dialog::okPressed));
		assertNotNull(dialog.getShell());
		// By default both DMA and verify are on, in the order mode first, then verify.
		assertArrayEquals(new String[] { " -m dma ", " -v " }, dialog.getOptions());

		find(dialog.getShell(), Text.class).setText("/data/app.hex");
		click(dialog.getShell(), "Use DMA");
		click(dialog.getShell(), "Verify Download");
		dialog.okPressed();
		assertEquals(Window.OK, dialog.getReturnCode());
		// The path and options are still readable after OK has closed the dialog.
		assertEquals("/data/app.hex", dialog.getDownloadFilePath());
		assertArrayEquals(new String[] { " -m direct ", "" }, dialog.getOptions());
	}
}
