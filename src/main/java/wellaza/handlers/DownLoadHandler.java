/*
 * Runs the flash downloader for a file chosen in a dialog. On OK, execute schedules a background
 * Job that starts a 150 s watchdog timer, builds and runs the downloader command, and cancels the
 * timer when the process ends. If the timer fires while the job still runs, it cancels the job,
 * and the job's canceling hook kills the downloader by executable name, which lets waitFor return.
 * Output from both process streams is copied to a shared "Download Console" that is created
 * lazily.
 */
package wellaza.handlers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

import wellaza.core.Utils;
import wellaza.ui.downloadDiag;

import qxtools.QXTOOLS;

public class DownLoadHandler extends AbstractHandler{
	
	/** 下载文件路径 */
	private String downloadFilePath;
	private String downloaderPath;
	/**
	 * execute replaces this array with the dialog's; DownLoad reads indices 0 to 3, so the
	 * dialog's array must hold at least four entries.
	 */
	private String[] options = new String[3];

	/** 完整下载命令 */
	private String command; 
	
	static final String LinuxDownloadProgramName = "program_flash.bin";
	static final String WindowsDownloadProgramName = "program_flash.exe";
	
	/**
	 * 下载超时时间 150 s
	 */
	static final int TIME_OUT_MS = 150000;
	/**
	 * Holds the most recent watchdog, and each job run replaces it.
	 */
	private Timer timer;
	
	private Job downloadJob;

	MessageConsole console = null;
	/**
	 * Static so that the static printMessage reader threads can write to it; only initConsole sets
	 * it.
	 */
	static MessageConsoleStream consoleStream = null;	
	IConsoleManager consoleManager = null;
	final String CONSOLE_NAME = "Download Console";

	/**
	 * 执行流程：弹出下载对话框，确认后在后台任务中执行下载。
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Display display = Display.getCurrent();
		// Serves as a temporary parent for the dialog and is disposed right after it closes,
		// whether or not a download was scheduled; the job does not use it.
		Shell shell = new Shell(display);
		downloadDiag dialog = new downloadDiag(shell);
		if(dialog.open() == Window.OK) {
			downloadFilePath = dialog.getDownloadFilePath();
			options = dialog.getOptions();

			downloadJob = new Job("Download Job") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					startTimer();
					// Keeps this run's own timer so the cancel below stops it even if a later run
					// has replaced the field.
					Timer jobTimer = timer;
					DownLoad(downloadFilePath, options);
					jobTimer.cancel();
					return Status.OK_STATUS;
				}

				@Override
				protected void canceling() {
					// Job.cancel on a running job calls this hook; killing the process makes
					// waitFor return a nonzero code, so the console reports failure.
					downloadJobInterrupt();
					cancelTimer();
				}

			};
			downloadJob.schedule();
		}
		shell.dispose();
		return null;
	}

	/**
	 * 开始计时器
	 */
	private void startTimer() {
		// 如果非空，先取消，避免出现多个Timer同时在计时的情况
		if (timer != null) {
			cancelTimer();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 超过TIME_OUT_MS毫秒后，job任然未结束，强制结束
				if (downloadJob.getState() == Job.RUNNING) {
					downloadJob.cancel();
					System.out.println("timer:run kill downloadJob");
				}
			}
		}, TIME_OUT_MS);
		System.out.println("timer:start");
	}

	/**
	 * 停止计时器
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}
		System.out.println("timer:cancel");
	}

	private void downloadJobInterrupt() {
		// Matching is by executable name, so every running instance of the downloader is killed,
		// not only this job's process.
		String downloadProgramName = isLinux()?LinuxDownloadProgramName:WindowsDownloadProgramName;
		String killCommand;
		if(isLinux())
			killCommand="pkill -f " + downloadProgramName;
		else
			killCommand="taskkill /F /IM " + downloadProgramName;
		try {
			Runtime.getRuntime().exec(killCommand);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean isLinux() {
        String os = Platform.getOS();
        return Platform.OS_LINUX.equals(os);
	}

	private void execCommandrmmod(){
		
		boolean isLinuxOS = isLinux();
		if (isLinuxOS)
		{
			// sudo -n fails instead of prompting for a password, and the second rmmod runs only if
			// the first succeeded. "|| true" makes the shell exit 0 either way, so the exit value
			// logged below is normally 0.
			String rmmodCommands = "sudo -n rmmod ftdi_sio > /dev/null 2>&1 && sudo -n rmmod usbserial > /dev/null 2>&1 || true";
			String[] cmdArr = {"/bin/bash", "-c", rmmodCommands};
			Process process = null;
			try {
				process = Runtime.getRuntime().exec(cmdArr,null);
				int exitValue = process.waitFor();
				System.out.println("Command executed with exit value: " + exitValue);
			} catch (IOException e) {
				e.printStackTrace();
				System.err.println("IO异常，无法执行命令");
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt(); // 标记中断状态，以便外部可以检查线程是否被中断
				System.err.println("线程中断异常");
			} finally {
				if (process != null) {
					process.destroy(); // 清理资源
				}
			}
		}
	}

	protected void DownLoad(String downloadFilePath, String[] options) {
		printConsole();
		consoleStream.println("Start Download");
		String toolchainPath = QXTOOLS.gettoolchainPath();

		boolean isLinuxOS = isLinux();
		execCommandrmmod();
		String downloadProgramName = isLinuxOS?LinuxDownloadProgramName:WindowsDownloadProgramName;
		// toolchainPath is joined without a separator, so it must end with one; "/opt/tc/" gives
		// "/opt/tc/3slot_320f/bin/program_flash.bin" on Linux.
		downloaderPath = toolchainPath + "3slot_320f" + File.separator + "bin" + File.separator + downloadProgramName;
		consoleStream.println("Downloader:" + downloaderPath);
		// The four options are appended with nothing between them, so any spacing must come from
		// the option strings themselves.
		this.command = downloaderPath + " " + "download " + downloadFilePath + " 0x30000000" + " " + options[0] + options[1]
				+ options[2] + options[3];
		String fileType = Utils.isTextFile(downloadFilePath)?"Text image":"Other FileType";
		consoleStream.println("DownloadFile:" + downloadFilePath);
		consoleStream.println("DownloadFileType:" + fileType);
		consoleStream.println("Full Command:" + command);
		Runtime runtime = Runtime.getRuntime();
		try
		{
			// exec(String) splits the command on whitespace, so the paths must not contain spaces
			// or they become separate arguments.
			Process downloadProcess = runtime.exec(command);
			// Each stream is read on its own thread so neither pipe fills and stalls the process
			// while waitFor blocks. Those threads are not joined, so lines can still appear after
			// the result message.
			printMessage(downloadProcess.getInputStream());
			printMessage(downloadProcess.getErrorStream());
			int exitCode = downloadProcess.waitFor();
			if (exitCode == 0) {
				consoleStream.println("download success");
			} else {
				consoleStream.println("download failure");
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			consoleStream.println("download failure");
		} catch (InterruptedException e) {
			e.printStackTrace();
			consoleStream.println("download Interrupted!");
		}
	}


	private static void printMessage(final InputStream input) {
		new Thread(new Runnable() {
			public void run() {
				Reader reader = new InputStreamReader(input);
				BufferedReader bf = new BufferedReader(reader);
				String line = null;
				try {
					while ((line = bf.readLine()) != null) {
						consoleStream.print(line + "\n");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 打开控制台窗口
	 */
	public void printConsole() {
		// The console is created once per handler instance, and each call brings its view to the
		// front.
		if (console == null)
			initConsole();	
		consoleManager.showConsoleView(console);
	}
	
	private void initConsole() {
		console = new MessageConsole(CONSOLE_NAME,null);
		consoleManager = ConsolePlugin.getDefault().getConsoleManager();
		consoleManager.addConsoles(new IConsole[] { console });
		consoleStream = console.newMessageStream();	
	}
}
