/*
 * Formats a report off the event thread with a wrapped formatter and a FormatterEnvironment.
 * format stores the report and listener and calls start; run shows a progress message, then keeps
 * the formatted text in data. On completion the listener gets that text together with the wrapped
 * formatter's MIME type; cancellation and errors are forwarded as they occur. clearEnvironment
 * releases cached images of files in the working directory before it asks the environment to clear
 * that directory.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.subsystems.reporting.FormatterEnvironment;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;

import java.awt.Toolkit;
import java.io.File;

public class VisualReportFormatter extends BackgroundTask implements ReportFormatter {

	private final com.elrorio.inet.mft.subsystems.reporting.ReportFormatter base;
	private final FormatterEnvironment environment;
	
	private Report report;
	private ReportFormatter.Listener listener;
	
	/**
	 * Written by run on the background thread and read in taskCompleted; it keeps the value of the
	 * last successful format.
	 */
	private String data;
	
    private static final String progressMessage = unscramble(scrambleChars(""));
    	
	public VisualReportFormatter(BackgroundTaskView view,com.elrorio.inet.mft.subsystems.reporting.ReportFormatter base,FormatterEnvironment environment) {
		super(view);
	
		Assert.notNull(base);
		this.base = base;
        
		Assert.notNull(environment);
		this.environment = environment;
		
	}
	
	/**
	 * The report and listener are overwritten on each call, so a second call replaces the values
	 * of the first.
	 */
	public void format(Report report,ReportFormatter.Listener listener) {
		
		Assert.notNull(report);
		this.report = report;
	
		Assert.notNull(listener);
		this.listener = listener;
	
		start();
	
	}
	
	/**
	 * Images are flushed first so that cached image data for files that are about to be removed is
	 * released.
	 */
	public void clearEnvironment() {
		clearImages();
        environment.clearWorkingDirectory();
	}

    @Override protected void run() throws Exception {
		
		view.setIndeterminate(true);
        view.setMessage(progressMessage);
		
		// An exception thrown by the formatter skips this assignment and leads to taskError.
		data = base.format(report,environment);
        
    }
	
    @Override protected void taskCompleted() {
		listener.onCompleted(this,base.getMimeType(),data);
    }
	
	@Override protected void taskCancelled() {
		listener.onCancelled(this);
	}
	
	@Override protected void taskError(Exception e) {
		listener.onError(this,e);
	}
	
	private void clearImages() {
		boolean flushFirstOnly = ReportsPanel.eventCount!=0;
		// listFiles returns null when the path is not a readable directory; in that case nothing
		// is flushed.
		File[] workingDirectoryFiles = environment.getWorkingDirectory().listFiles();
		if(workingDirectoryFiles == null) {
			return;
		}
		for(File file : workingDirectoryFiles) {
			flushImage(file);
			if(flushFirstOnly) {
				break;
			}
		}
	}
	
	/**
	 * Any failure while building the URL or flushing is ignored, so one bad file does not stop the
	 * others.
	 */
	private void flushImage(File file) {
		try {
			Toolkit.getDefaultToolkit().getImage(file.toURL()).flush();
		} catch(Exception ignored) {}
	}
    
    /**
     * A one-character input has that character XORed with a fixed value; longer or empty inputs
     * come back as their plain char array.
     */
    private static char[] scrambleChars(String s) {
        
        char[] scrambled = s.toCharArray();
        
        if(scrambled.length == 1) {
            scrambled[0] ^= 123;
        }
        
        return scrambled;
        
    }
    
    /**
     * XORs each character in place with one of five values chosen by index modulo 5 and returns
     * the interned String.
     */
    private static String unscramble(char[] scrambled) {
        char[] unscrambled = scrambled;
        
        for(int i = 0, l = scrambled.length; i < l; i++) {
            scrambled[i] ^= ((i % 5) == 1 ? 42 : ((i % 5) == 2 ? 111 : ((i % 5) == 0 ? 85 : ((i % 5) == 4 ? 123 : ((i % 5) == 3 ? 110 : -1)))));
        }
        
        return new String(unscrambled).intern();
        
    }
	
}
