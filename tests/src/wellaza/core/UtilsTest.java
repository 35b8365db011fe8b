/*
 * Checks the Utils workspace queries. It covers finding .dat files under a project's Release
 * folder and listing projects, where "app-bootloader" is ignored and "app" is not. It also covers
 * reading the project selected in the Project Explorer and telling text files from other files.
 */
package wellaza.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static wellaza.TestSupport.*;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.After;
import org.junit.Test;

public class UtilsTest {

	@After
	public void cleanUp() throws Exception {
		wellaza.TestSupport.cleanUp();
	}

	@Test
	public void findsTheDatFilesOfTheReleaseFolder() throws Exception {
		// b.dat is created before a.dat, yet a comes first in the results, and notes.txt is left
		// out of them.
		IProject project = project("app", null, "Release/b.dat", "", "Release/a.dat", "", "Release/notes.txt", "");
		String a = project.getFile("Release/a.dat").getLocation().toString();
		String b = project.getFile("Release/b.dat").getLocation().toString();
		assertArrayEquals(new String[] { "a.dat", "b.dat" }, Utils.getDatFileNames(project));
		assertArrayEquals(new String[] { a, b }, Utils.getDatFilePaths(project));
		// For this project the execute directory is the full path of the first .dat file, not a
		// folder.
		assertEquals(a, Utils.getExecuteDir(project));

		// This project has no Release folder, so each query opens a "Warning!" dialog and returns
		// null; warningOf closes the dialog so the test can go on.
		IProject empty = project("empty", null);
		assertEquals("Warning!", warningOf(() -> assertNull(Utils.getDatFileNames(empty))));
		assertEquals("Warning!", warningOf(() -> assertNull(Utils.getDatFilePaths(empty))));
		assertEquals("Warning!", warningOf(() -> assertNull(Utils.getExecuteDir(empty))));
		// A null project opens no warning: the two lists come back empty, while the execute
		// directory is null.
		assertArrayEquals(new String[0], Utils.getDatFileNames(null));
		assertArrayEquals(new String[0], Utils.getDatFilePaths(null));
		assertNull(Utils.getExecuteDir(null));
	}

	@Test
	public void answersForTheWorkspaceAndTheSelection() throws Exception {
		IProject app = project("app", null, "notes.txt", "text", "page.html", "<p>", "image.bin", "\0\1");
		IProject boot = project("app-bootloader", null);
		assertArrayEquals(new IProject[] { app, boot }, Utils.getAllProject());
		assertArrayEquals(new IProject[] { app }, Utils.getAllIProjectExceptIgnores());
		assertTrue(Utils.isIgnoreProject(boot));
		assertFalse(Utils.isIgnoreProject(app));

		ISetSelectionTarget explorer = (ISetSelectionTarget) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().showView("org.eclipse.ui.navigator.ProjectExplorer");
		// The selection is set again on every pass, because the explorer may not show the new
		// project at first.
		waitUntil(() -> {
			explorer.selectReveal(new StructuredSelection(boot));
			return boot.equals(Utils.getSelectedProject());
		});

		// Of the three files only notes.txt counts as text; page.html does not, although it holds
		// text.
		assertTrue(Utils.isTextFile(app.getFile("notes.txt").getLocation().toOSString()));
		assertFalse(Utils.isTextFile(app.getFile("page.html").getLocation().toOSString()));
		assertFalse(Utils.isTextFile(app.getFile("image.bin").getLocation().toOSString()));
	}
}
