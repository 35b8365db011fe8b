/*
 * Gathers workspace projects while skipping any whose name contains an ignore entry, finds the
 * project behind the current single selection, and locates .dat files in a project's Release
 * folder. For .dat files it can return the first file's location, all file names, or all file
 * locations. The three .dat lookups share one walk over the Release folder's direct members,
 * matching files (not folders) by a case-sensitive ".dat" suffix. Each of them shows an error
 * dialog on the active shell and returns null when that folder is missing. isTextFile classifies a
 * path by its probed content type.
 */
package wellaza.core;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class Utils {

    // 需要忽略的项目名
    private static final Set<String> ignoreProjectMatches = new LinkedHashSet<>();
    static{
        // Entries are matched as substrings of the project name, so this one entry also hides
        // names such as "my_bootloader_v2", while "BootLoader" stays because contains is
        // case-sensitive.
        ignoreProjectMatches.add("bootloader");
    }

    /**
     * 获取All Project，且忽略不需要的Project
     * @return 过滤后的Project数组
     */
    public static IProject[] getAllIProjectExceptIgnores() {
        IProject[] allProjects = getAllProject();
        // Catches the null that getAllProject returns after its dialog, so callers get an array
        // here, empty in that case.
        if(allProjects == null) {
            return new IProject[0];
        }
        List<IProject> filteredProjects = new ArrayList<IProject>();
        for (IProject project : allProjects){
            boolean shouldIgnore = false;
            // Stops at the first matching entry; one match is enough to drop the project.
            for (String ignoreMatch : ignoreProjectMatches) {
                if (project.getName().contains(ignoreMatch)) {
                    shouldIgnore = true;
                    break;
                }
            }
            if (!shouldIgnore) {
                filteredProjects.add(project);
            }
        }
        return filteredProjects.toArray(new IProject[0]);
    }

    /**
     * Applies the same substring test as the filter above to one project; getName is called on it,
     * so the project must be non-null.
     */
    public static boolean isIgnoreProject(IProject project){
        for (String ignoreMatch : ignoreProjectMatches) {
            if (project.getName().contains(ignoreMatch)) {
                return true;
            }
        }
        return false;
    }

    public static IProject[] getAllProject() {
		IProject[] projects;
		IWorkspaceRoot workspaceRoot;
		workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		projects = workspaceRoot.getProjects();
		// In this case the user sees an error dialog and the caller gets null rather than an empty
		// array.
		if (projects == null) {
			Display display = PlatformUI.getWorkbench().getDisplay();
			Shell shell = display.getActiveShell();
			MessageDialog.openError(shell, "Warning!", "Current workspace is empty!Please try again!");
			return null;
		}
		return projects;
	}
	
	public static IProject getSelectedProject () {
		IProject project = null;
		IStructuredSelection structuredSelection;
		 //先判断当前活动窗口,如果没有活动窗口，使用Display 对话框提示
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // With no active workbench window, for example when called off the UI thread, an error
        // dialog is shown and null is returned.
        if(window!=null){        	
        	ISelectionService selectionService = window.getSelectionService();
        	ISelection selection = selectionService.getSelection();
        	 //确保当前选中对象不是null ,  并且 只有一个对象， 通过IResource 获得对象（工程） 属性
            if(selection!=null && selection instanceof IStructuredSelection){
            	structuredSelection = (IStructuredSelection) selection; //获取到了选择对象， 并对其强制类型转换。
                // Empty selections and selections of several items fall through to null with no
                // dialog.
                if(structuredSelection.size()==1){ //如果只选中了一个资源 
                	Object obj = structuredSelection.getFirstElement(); //取得第一个对象。
                	if (obj instanceof IAdaptable) {
                		// getAdapter yields null for elements that do not adapt to IProject, so
                		// the result can still be null here.
                		project = ((IAdaptable)obj).getAdapter(IProject.class);
                		return project;
                    }
                }
            }
        }
        else{
        	Display display = PlatformUI.getWorkbench().getDisplay();
			Shell shell = display.getActiveShell();
			MessageDialog.openError(shell, "Warning!", "Current window is empyt!Please try again!");
        }

		return project;
	}

	/**
	 * Returns the location of the first .dat file in member order, not all of them. It returns
	 * null if the project is null, has no Release folder (after an error dialog), no .dat exists,
	 * or members() fails.
	 */
	public static String getExecuteDir(IProject project) throws CoreException {
		IFolder releaseFolder;
        IPath location = null;
		try {
			if(project != null) {
				 releaseFolder = project.getFolder("Release");
				 if(!releaseFolder.exists()) {
					 Display display = PlatformUI.getWorkbench().getDisplay();
					 Shell shell = display.getActiveShell();
					 MessageDialog.openError(shell, "Warning!", "Release folder is not exist!");
					 return null;
				 }
				 IResource[] members = releaseFolder.members();
				// Only direct members are scanned, so files in subfolders of Release are not seen;
				// the first match in members() order wins.
				for (IResource iResource : members) {
					if( iResource.getType()==IResource.FILE && iResource.getName().endsWith(".dat") ) {
						location = iResource.getLocation();
						return location.toString();
					}
				}
			 }
		}catch (CoreException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取指定project下可以download的文件名数组
	 * @param project
	 * @return string[],fileNames
	 * @throws CoreException
	 */
	public static String[] getDatFileNames(IProject project) throws CoreException {
		IFolder releaseFolder;
		List<String> FileNames = new ArrayList<String>();
		try {
			if(project != null) {
				 releaseFolder = project.getFolder("Release");
				 if(!releaseFolder.exists()) {
					 Display display = PlatformUI.getWorkbench().getDisplay();
					 Shell shell = display.getActiveShell();
					 MessageDialog.openError(shell, "Warning!", "Release folder is not exist!");
					 return null;
				 }
				 IResource[] members = releaseFolder.members();
				for (IResource iResource : members) {
					// For a Release folder holding a.dat, b.DAT and sub/c.dat, only "a.dat" is
					// added.
					if( iResource.getType()==IResource.FILE && iResource.getName().endsWith(".dat") ) {
						FileNames.add(iResource.getName());
					}
				}
			 }
		}catch (CoreException e) {}
		// A failing members() call is swallowed, so the caller gets an empty array, just as when
		// no .dat exists or the project is null; only a missing Release folder gives null.
		return FileNames.toArray(new String[0]);
	}
	
	/**
	 * 获取指定project下可以download的文件路径数组
	 * @param project
	 * @return string[],filePaths
	 * @throws CoreException
	 */
	public static String[] getDatFilePaths(IProject project) throws CoreException {
		IFolder releaseFolder;
        IPath location = null;
        List<String> FilePaths = new ArrayList<String>();
		try {
			if(project != null) {
				 releaseFolder = project.getFolder("Release");
				 if(!releaseFolder.exists()) {
					 Display display = PlatformUI.getWorkbench().getDisplay();
					 Shell shell = display.getActiveShell();
					 MessageDialog.openError(shell, "Warning!", "Release folder is not exist!");
					 return null;
				 }
				 IResource[] members = releaseFolder.members();
				for (IResource iResource : members) {
					if( iResource.getType()==IResource.FILE && iResource.getName().endsWith(".dat") ) {
						location = iResource.getLocation();
						FilePaths.add(location.toString());
					}
				}
			 }
		}catch (CoreException e) {
			
		}
		// Paths come from getLocation, so they are file-system locations rather than
		// workspace-relative paths.
		return FilePaths.toArray(new String[0]);
	}

	public static boolean isTextFile(String filePath){
		boolean res = false;
		Path path = Paths.get(filePath);
		try {
			// probeContentType returns null when it cannot decide; only an exact "text/plain"
			// counts, so "text/x-c", null or an IOException all give false.
			String contentType = Files.probeContentType(path);
			if (contentType != null && contentType.equals("text/plain"))
				res = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}
}
