/*
 * Shows a dialog that picks a workspace project, finds a .hex flash image in that project's
 * directory or its parent, and collects four command-line fragments for a download.
 * InitProjectOption fills the combo and chooses the starting project. notifyDatFileOption then
 * resolves and shows the image path, and updateSpecifyChip turns the project's chip ID into a
 * chip-type argument; selecting another project reruns the last two. Options slots are 0 for mode,
 * 1 for verify, 2 for the boot RAM update and 3 for chip type. The static lastUseProject carries
 * the accepted project over to later instances of the dialog.
 */
package wellaza.ui;

import com.qx.utils.ProjectConfigUtils;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import wellaza.core.Utils;

public class downloadDiag extends Dialog {
	/**
	 * Slot 0 holds the mode, 1 the verify flag, 2 the boot RAM flag and 3 the chip-type argument,
	 * which may be empty.
	 */
	private String[] Options = new String[4];
	private String FlashImagePath;
	private Text flashFileText;
	private Text flashPathText;
	/**
	 * Parallel to the combo items, so a combo index is also an index into this array.
	 */
	private IProject[] Projects;
	private IProject SelectedProject;
	/**
	 * This is the value handed to the caller. It is null when no image was found, and okPressed
	 * rejects that case.
	 */
	private String SelectedFilePath;
	private Combo comboProject;
	/**
	 * Static, so it is shared by every instance of this dialog. It is written only when OK is
	 * accepted.
	 */
	private static IProject lastUseProject=null;
	
	// maps the project's chip id to the --chip-type argument
	private final static Map<String,String> chipParamMap= new HashMap<String,String>();
	private final static String chipTypeparamName = " --chip-type ";
	static{
		// Each value already carries the flag and its surrounding spaces, so it can be appended to
		// the command as is. A chip ID with no entry leads to an empty Options[3].
		chipParamMap.put("m28004x"," --chip-type  qxm320f28004x " );
		chipParamMap.put("28004x"," --chip-type  qxs320f28004x " );
		chipParamMap.put("2833x"," --chip-type  qxs320f2833x " );
		chipParamMap.put("2803x"," --chip-type  qxs320f2803x " );
		chipParamMap.put("2837x"," --chip-type  qxs320f2837x " );
		chipParamMap.put("28P65x"," --chip-type  qxs320f28p65x " );
	}
		
	public downloadDiag(Shell parentShell) {
		super(parentShell);

	}

	public String[] getOptions() {
		return this.Options;
	}

	public String getDownloadFilePath() {
		return this.SelectedFilePath;
	}

	public static boolean isLinux() {  
		String os = Platform.getOS();  
		return Platform.OS_LINUX.equals(os);  
	} 

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// Three columns: the combo (2) and the file name field (1) share one row. Then come the
		// label and the disabled full-path field (2), and finally the three checkboxes on one row.
		composite.setLayout(new GridLayout(3, false));

		Label label = new Label(composite, SWT.NONE);
		label.setText("Select a project:");
		// set the span of label as 3 columns;
		GridData labelData = new GridData();
		labelData.horizontalSpan = 3;
		label.setLayoutData(labelData);

		
		comboProject = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData gridData_project=new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData_project.horizontalSpan = 2;
		gridData_project.widthHint = 300;
		comboProject.setLayoutData(gridData_project);
		// This must run after comboProject exists because it fills the combo. It also sets
		// SelectedProject, which notifyDatFileOption and updateSpecifyChip read further down.
		this.InitProjectOption();
		comboProject.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The direct index works because getProjectsName builds the items in the same
				// order as Projects.
				SelectedProject = Projects[comboProject.getSelectionIndex()];
				notifyDatFileOption() ;
				updateSpecifyChip();
			}
		});


		// flash image file name
		flashFileText = new Text(composite, SWT.READ_ONLY);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.widthHint = 300;
		gridData.horizontalSpan = 1;
		flashFileText.setLayoutData(gridData);
		flashFileText.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e){	
				getShell().pack();
			} 
		});
		flashFileText.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SelectedFilePath = flashFileText.getText();	
			}
		});

		Label imageFilePathLabel = new Label(composite, SWT.NONE);
		GridData gridData_imageFilePathLabel = new GridData();
		gridData_imageFilePathLabel.horizontalSpan = 1;
		imageFilePathLabel.setText("Flash image:");

		flashPathText = new Text(composite, SWT.NONE);
		// Disabled so the path is only shown; it comes solely from getFlashImagePath.
		flashPathText.setEnabled(false);
		GridData gridData_flashPath = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData_flashPath.horizontalSpan = 2;
		flashPathText.setLayoutData(gridData_flashPath);
		flashPathText.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e){
				getShell().pack();
			} 
		});
		
		// This runs only after both text fields exist, since it writes to both of them.
		notifyDatFileOption();


		final Button btn_DMA= new Button(composite, SWT.CHECK);
		btn_DMA.setText("Use DMA");
		btn_DMA.setSelection(true);
		btn_DMA.setToolTipText("check to use DMA download (faster), uncheck to use direct download");
		btn_DMA.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(btn_DMA.getSelection()){
					Options[0]=" -m dma ";
				}else{
					Options[0]=" -m direct ";
				}
			}
		});

		boolean isLinuxOS  = isLinux();
		final Button btn_Verify= new Button(composite, SWT.CHECK);
		btn_Verify.setText("Verify Download");
		btn_Verify.setSelection(true);
		btn_Verify.setToolTipText("Verify flash content after download");
		btn_Verify.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(btn_Verify.getSelection()){
					Options[1]=" -v ";
				}else{
					Options[1]="";
				}
			}
		});
		
		final Button btn_update_bootRam= new Button(composite, SWT.CHECK);
		btn_update_bootRam.setText("update BootRAM");
		btn_update_bootRam.setSelection(true);
		btn_update_bootRam.setToolTipText("update boot ram after write and verify");
		btn_update_bootRam.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(btn_update_bootRam.getSelection()){
					Options[2]=" -u ";
				}else{
					Options[2]="";
				}
			}
		});

		// These defaults match the checked boxes, because the listeners fire only on clicks.
		Options[0] = " -m dma ";
		Options[1] = " -v ";
		Options[2] = " -u ";
		Options[3] = ""; 
		// Fills Options[3] for the starting project, because the combo listener has not fired yet.
		updateSpecifyChip();

		// On Linux the verify box starts unchecked and slot 1 is cleared to match. The user can
		// still check it.
		if(isLinuxOS){
			btn_Verify.setSelection(false);
			Options[1]="";
		}

		getShell().pack();
		return composite;
	}

	/**
	 * For example, the image "/ws/proj/app.hex" shows "app.hex" in the name field and the full
	 * path in the path field. When no image is found, both fields are cleared and SelectedFilePath
	 * becomes null, which blocks OK.
	 */
	private void notifyDatFileOption() {
		FlashImagePath =getFlashImagePath();
		if(FlashImagePath != null) {
			Path flashPath = Paths.get(FlashImagePath);
			flashFileText.setText(flashPath.getFileName().toString());
			flashPathText.setText(FlashImagePath);
			SelectedFilePath = FlashImagePath;
		}else {
			flashFileText.setText("");
			flashPathText.setText("");
			SelectedFilePath = null;
		}		
	}

	
	/**
	 * For example, chip ID "2837x" gives " --chip-type  qxs320f2837x ". No project, or an ID that
	 * is not in the map, gives an empty string.
	 */
	private void updateSpecifyChip() {
		if(SelectedProject==null){
			Options[3] = ""; 
			return;
		}
		String chipID=ProjectConfigUtils.getStdSpecifyChip(SelectedProject);
		String param=chipParamMap.get(chipID);
		Options[3] =  param==null?"":param;
	}
	

	/**
	 * The starting project is chosen in this order: lastUseProject if it is still listed, then the
	 * workspace selection unless it is ignored, then the first project. With no projects it
	 * returns before the combo is filled, so SelectedProject stays unset and no image is found.
	 */
	private void InitProjectOption() {
		 Projects=Utils.getAllIProjectExceptIgnores();
		 if(Projects.length==0) {
			 return;
		 }
		 SelectedProject= Utils.getSelectedProject();
		 if(SelectedProject!=null) {
			 if (Utils.isIgnoreProject(SelectedProject)) {
				 SelectedProject=Projects[0];
			 }
		 }else {
			 SelectedProject=Projects[0];
		 }
		 if(lastUseProject!=null) {
			 boolean contained = Arrays.asList(Projects).contains(lastUseProject);
			 if(contained) {
				 SelectedProject= lastUseProject;
			 }
		 }
		 
		// The position in Projects is also the combo item position, since getProjectsName iterates
		// Projects in order.
		int index = Arrays.asList(Projects).indexOf(SelectedProject);
		comboProject.setItems(getProjectsName());
		comboProject.select(index);
	}
	
	/**
	 * Takes the first name ending in ".hex" from the project directory's listing. If there is
	 * none, it tries the parent directory, so that for example /ws/proj falls back to /ws.
	 * File.list has no defined order, so with several .hex files the one picked depends on the
	 * file system. A null listing, which happens for a missing directory or an I/O error, counts
	 * as no match.
	 */
	public String getFlashImagePath() {
		if(SelectedProject==null) {
			return null;
		}
		IPath rootPath = SelectedProject.getLocation();
		if(rootPath==null) {
			return null;
		}
		File projDir=new File(rootPath.toOSString());
		String [] files=projDir.list((d,name)->{return name.endsWith(".hex");});
		if(files !=null && files.length>0) {
			return projDir +File.separator + files[0];
		}else {
			//check parent
			IPath parentPath=rootPath.removeLastSegments(1);
			String parentDirectory = parentPath.toOSString();
			if(parentDirectory==null) {
				return null;
			}
			projDir=new File(parentDirectory);
			files=projDir.list((d,name)->{return name.endsWith(".hex");});
			if(files !=null && files.length>0) {
				return projDir +File.separator + files[0];
			}else {
				return null;
			}
		}
	}

	private String[] getProjectsName() {
		List<String> items = new ArrayList<String>();
		for(IProject project: Projects) {
			items.add(project.getName());
		}
		return items.toArray(new String[0]);
	}

	/**
	 * lastUseProject is set only on an accepted OK, so Cancel or a rejected OK leaves the
	 * remembered project unchanged.
	 */
	protected void okPressed() {
		if (SelectedFilePath==null) {
			MessageDialog.openWarning(getShell(), "Empty Flash image",
					"Flash image not found in expected path, please build selected project.");
		} else {
			lastUseProject= SelectedProject;
			super.okPressed();
		}

	}

	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons by default
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		
		// Repack after the buttons are added so the shell fits the full button bar.
		getShell().pack();
	}
}
