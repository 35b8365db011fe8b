package wellaza.core;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Writes to the static consoleStream, which only initConsole assigns, so printConsole must have
 * run before this thread starts; otherwise println throws, and throws again in the catch after the
 * trace is printed.
 */
@Deprecated
public class MyThread extends Thread{
	String downExePathString;
	String datString;
	String downOption;
	MessageConsole console = null;
	static MessageConsoleStream consoleStream = null;
	IConsoleManager consoleManager = null;
	final String CONSOLE_NAME = "Download Console";
	
	public MyThread(String downloadExePath, String datfile, String option) {
		downExePathString = downloadExePath;
		datString = datfile;
		downOption = option;
	}
	
	public void run() {	
		try {
			consoleStream.println("download begin:");
			// The three parts are joined with no separator, so any spaces must already be inside
			// the arguments.
			String command = downExePathString + datString + downOption;
			// The output is discarded, so a full pipe cannot stall the downloader before waitFor.
			Process process = new ProcessBuilder(command.trim().split("\\s+")).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			int exitCode = process.waitFor();
				if (exitCode == 0) {
					consoleStream.println("download success");
			} else {
					consoleStream.println("download failure");
			}
		} catch (Exception e) {
			e.printStackTrace();
			consoleStream.println("download failure");
		}
	}

	public void printConsole(){
		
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
