/*
 * Checks that WellaZaItemManager starts with the names of the open projects and, once it is
 * registered as a resource listener, drops a project when that project is about to close or be
 * deleted.
 */
package wellaza.core;

import static org.junit.Assert.assertEquals;
import static wellaza.TestSupport.project;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.After;
import org.junit.Test;

@SuppressWarnings("deprecation")
public class WellaZaItemManagerTest {

	@After
	public void cleanUp() throws Exception {
		wellaza.TestSupport.cleanUp();
	}

	@Test
	public void tracksTheOpenProjectsUntilClosedOrDeleted() throws Exception {
		IProject closing = project("a", null);
		IProject deleted = project("b", null);
		// Project c is closed before the manager is built, so it never appears in the list.
		project("c", null).close(null);
		WellaZaItemManager manager = new WellaZaItemManager();
		assertEquals(List.of("a", "b"), manager.getItemList());

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		workspace.addResourceChangeListener(manager, IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
		try {
			closing.close(null);
			assertEquals(List.of("b"), manager.getItemList());
			deleted.delete(true, null);
			assertEquals(List.of(), manager.getItemList());
		} finally {
			// Removing the listener in finally keeps it from seeing later tests' projects even
			// when an assertion fails.
			workspace.removeResourceChangeListener(manager);
		}
	}
}
