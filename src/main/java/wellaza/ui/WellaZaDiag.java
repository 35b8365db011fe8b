/*
 * Shows a dialog where the user picks a .hex program file, by typing it or by using a file
 * chooser, and sets two download flags with checkboxes. The text field's modify listener copies
 * every change into SelectedFilePathStr, so typed and browsed paths end up in the same place. Each
 * checkbox writes one command-line fragment into a fixed slot of Options. The caller reads
 * getOptions and getDownloadFilePath after the dialog closes, and OK is refused while the path
 * field is empty.
 */
package wellaza.ui;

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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

@Deprecated
public class WellaZaDiag extends Dialog {
	/**
	 * Slot 0 holds the transfer mode (" -m dma " or " -m direct ") and slot 1 holds the verify
	 * flag (" -v " or empty). Both slots stay null until createDialogArea fills in the defaults.
	 */
	private String [] Options=new String[2];
	private Text SelectedFilePath;
	/**
	 * A string copy of the path field, so that getDownloadFilePath can answer without reading the
	 * widget.
	 */
	private String SelectedFilePathStr;
	
	public WellaZaDiag(Shell parentShell) {
		super(parentShell);
		
	}
	public String[] getOptions(){
		return this.Options;
	}
	public String getDownloadFilePath(){
		return this.SelectedFilePathStr;
	}
	
	
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// Five columns: the heading spans all five. The next row is the "Program file:" label (1
		// column), the text field (3) and Browse (1). The two checkboxes then start a new row.
		composite.setLayout(new GridLayout(5, false));

		Label label = new Label(composite, SWT.NONE);
		label.setText("Select a Program to DownLoad:");
		// set the span of label as 5 columns;
		GridData labelData = new GridData();
		labelData.horizontalSpan = 5;
		label.setLayoutData(labelData);

		Label labelProgram = new Label(composite, SWT.NONE);
		labelProgram.setLayoutData(new GridData(SWT.FILL,SWT.CENTER, true, false));
		labelProgram.setText("Program file:");
		
		GridData gd = new GridData (GridData.FILL_HORIZONTAL);
		SelectedFilePath=new Text(composite, SWT.SINGLE|SWT.BORDER);
		
		gd.horizontalSpan=3;
		gd.widthHint=400;
		SelectedFilePath.setLayoutData(gd);
		
		// This fires for typing and for setText from openFileDialog alike, so the string copy
		// always matches the field. Repacking lets the shell grow to fit a long path.
		SelectedFilePath.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e){
				SelectedFilePathStr= SelectedFilePath.getText();	
				getShell().pack();
			} 
		});
		
		
		Button btn_browse = new Button(composite, SWT.NONE);
		btn_browse.setText("Browse...");

		btn_browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openFileDialog();
			}
		});
		
		
		final Button btn_DMA= new Button(composite, SWT.CHECK);
		btn_DMA.setText("Use DMA");
		btn_DMA.setSelection(true);
		btn_DMA.setToolTipText("check to use DMA download (faster), uncheck to use direct download");
		// The selection listener runs only on user clicks, so the initial value is set separately
		// at the end of createDialogArea.
		btn_DMA.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(btn_DMA.getSelection()){
					Options[0]=" -m dma ";
				}else{
					Options[0]=" -m direct ";
				}
			}
		});
		
		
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
		
		// These defaults match the two boxes that start out checked. Without them, getOptions
		// would return nulls until the user clicked a box.
		Options[0]=" -m dma ";
		Options[1]=" -v ";
		return composite;
	}
	
	/**
	 * A cancelled chooser returns null and leaves the field unchanged. Re-reading the field
	 * afterwards keeps SelectedFilePathStr in step in either case.
	 */
	protected void openFileDialog() {
		FileDialog dialog=new FileDialog(getShell(), SWT.OPEN);
		dialog.setFilterExtensions(new String [] {"*.hex"});
		String filePath=dialog.open();
		
		if(filePath!=null){
			SelectedFilePath.setText(filePath);
		}
		SelectedFilePathStr=SelectedFilePath.getText();
		
	}
	
	protected void okPressed() {
		// Only emptiness is checked, not whether the file exists; Cancel still closes the dialog.
		if(SelectedFilePath.getText().isEmpty()){
			MessageDialog.openWarning(getShell(), "Empty Data File", "Please Select a Data File or Refresh Your Project");
		}else{
			super.okPressed();
		}
		
    }
	
    protected void createButtonsForButtonBar(Composite parent) {
       // create OK and Cancel buttons by default
       createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
       createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }  
	

}
