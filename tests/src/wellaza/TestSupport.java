package wellaza;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.console.MessageConsole;

/** Projects in the test workspace, and the user's actions on open dialogs. */
public class TestSupport {

	public static final String HEX = ":0400000001020304F2\n:00000001FF\n";

	/** An open project at the given location (null: in the workspace) holding path/content pairs. */
	public static IProject project(String name, File location, String... files) throws CoreException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(name);
		IProjectDescription description = workspace.newProjectDescription(name);
		if (location != null) {
			description.setLocation(new Path(location.getPath()));
		}
		project.create(description, null);
		project.open(null);
		for (int i = 0; i < files.length; i += 2) {
			write(project.getFile(files[i]), files[i + 1]);
		}
		return project;
	}

	public static void write(IFile file, String content) throws CoreException {
		IContainer parent = file.getParent();
		if (parent instanceof IFolder && !parent.exists()) {
			((IFolder) parent).create(true, true, null);
		}
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes());
		if (file.exists()) {
			file.setContents(in, true, false, null);
		} else {
			file.create(in, true, null);
		}
	}

	/** Closes the dialogs that a failed test left open and deletes the projects. */
	public static void cleanUp() throws CoreException {
		for (Shell shell : Display.getCurrent().getShells()) {
			if (shell.getData() instanceof Dialog) {
				shell.close();
			}
		}
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			project.delete(true, true, null);
		}
	}

	/** Runs the event loop until the condition holds, for at most a minute. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(20);
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The console's text once it holds all the given pieces. */
	public static String waitFor(MessageConsole console, String... pieces) throws InterruptedException {
		waitUntil(() -> {
			for (String piece : pieces) {
				if (!console.getDocument().get().contains(piece)) {
					return false;
				}
			}
			return true;
		});
		return console.getDocument().get();
	}

	/** Once the event loop runs (inside the next dialog that opens), acts on the open dialog of the type. */
	public static void whenOpen(Class<?> type, Consumer<Shell> action) {
		Display display = Display.getCurrent();
		display.asyncExec(() -> {
			for (Shell shell : display.getShells()) {
				if (type.isInstance(shell.getData())) {
					action.accept(shell);
				}
			}
		});
	}

	public interface Action {
		void run() throws Exception;
	}

	/** The title of the warning that the action opens, which is then closed. */
	public static String warningOf(Action action) throws Exception {
		String[] title = new String[1];
		whenOpen(MessageDialog.class, warning -> {
			title[0] = warning.getText();
			warning.close();
		});
		action.run();
		return title[0];
	}

	public static void pressOk(Shell shell) {
		shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
	}

	/** Clicks the check box with the given label. */
	public static void click(Shell shell, String label) {
		Button button = find(shell, Button.class, label);
		button.setSelection(!button.getSelection());
		button.notifyListeners(SWT.Selection, new Event());
	}

	public static void select(Combo combo, String item) {
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	/** The first control of the type (with the label, if one is given) under the composite. */
	@SuppressWarnings("unchecked")
	public static <T extends Control> T find(Composite composite, Class<T> type, String... label) {
		for (Control control : composite.getChildren()) {
			if (type.isInstance(control)
					&& (label.length == 0 || label[0].equals(((Button) control).getText()))) {
				return (T) control;
			}
			if (control instanceof Composite) {
				T found = find((Composite) control, type, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
