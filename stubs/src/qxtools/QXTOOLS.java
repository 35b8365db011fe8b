// Stand-in for the QX toolchain plug-in, which cannot be had: only the member that wellaza calls.
package qxtools;

import java.io.File;

public class QXTOOLS {

	/**
	 * The toolchain folder, from the system property qxtools.toolchain, always ending with a
	 * separator.
	 */
	public static String gettoolchainPath() {
		String path = System.getProperty("qxtools.toolchain", "");
		return path.endsWith(File.separator) ? path : path + File.separator;
	}
}
