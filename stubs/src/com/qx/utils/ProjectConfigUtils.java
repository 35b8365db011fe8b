// Stand-in for the QX project-settings plug-in, which cannot be had: only the member that wellaza
// calls.
package com.qx.utils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;

public class ProjectConfigUtils {

	/**
	 * The project's chip id (such as 28004x), kept in <project>/.settings/com.qx.utils.prefs as
	 * chip=...; null when unset.
	 */
	public static String getStdSpecifyChip(IProject project) {
		return new ProjectScope(project).getNode("com.qx.utils").get("chip", null);
	}
}
