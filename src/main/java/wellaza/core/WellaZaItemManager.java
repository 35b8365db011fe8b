/*
 * Builds the names of open workspace projects once, at construction. As a resource change
 * listener, it drops a name whenever an event's resource is that project. Nothing adds names
 * afterwards, and getItemList returns the live list itself.
 */
package wellaza.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;

@Deprecated
public class WellaZaItemManager implements IResourceChangeListener{

	private List<String> itemList;
	
	private void initItemList() {
        IProject projects[] = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for(int i = 0, len = projects.length; i < len; i++) {
			IProject project = projects[i];
			if (!project.isOpen())
				continue;
			String projectName = project.getName();
			itemList.add(projectName);
		}
	}
	
	public WellaZaItemManager() {
		itemList = new ArrayList<String>();
		initItemList();
	}
	
	public List<String> getItemList() {
		return itemList;
	}
	
	public void resourceChanged(IResourceChangeEvent e) {
		// getResource is null for many event types, and instanceof is false for null, so those
		// events are ignored.
		if (e.getResource() instanceof IProject) {
			String projectName = e.getResource().getName();
			if(itemList.contains(projectName))
				itemList.remove(projectName);
		}
	}
}
