package renvanix;

import java.io.File;

/**
 * Entry point for the PNM viewer.
 */
public class Main { 
	/**
	 * main for PNM viewer
	 * 
	 * @param args provide one parameter, the file name of the File
	 * to be read into the viewer at start up.  All other parameters
	 * are ignored.
	 */
    public static void main(String[] args) {
        Viewer  v = new Viewer();
        // Only the first argument is used, and it is loaded before the window appears.
        if (args.length != 0) 
			v.openFile(new File(args[0]));
        v.show();
    }
}
