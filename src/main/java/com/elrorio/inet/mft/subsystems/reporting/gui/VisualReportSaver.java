/*
 * Stores a report off the event thread with a StoreReportTask. save keeps the report and listener
 * and calls start; run shows an indeterminate progress message, runs the task for the configured
 * context and domain, and rethrows a reported error as an Exception so the base class takes the
 * error path. On completion the listener gets the same report object back, which lets it add that
 * report to a view; cancellation and error are also forwarded.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.StoreReportTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;

public class VisualReportSaver extends BackgroundTask implements ReportSaver {
	
	private final EventContext context;
	private final String domainName;
	
	/**
	 * Set on each save call and used by run and taskCompleted, so a later call replaces it.
	 */
	private Report report;
	private ReportSaver.Listener listener;
	
    private static final String progressMessage = unscramble(scrambleChars(""));
    	
	public VisualReportSaver(BackgroundTaskView view,EventContext context,String domainName) {
		super(view);
		Assert.notNull(context);
		this.context = context;
		
		Assert.notNull(domainName);
		this.domainName = domainName;
		
	}
	
    public void save(Report report,ReportSaver.Listener listener) {
		
		Assert.notNull(report);
		this.report = report;
	
		Assert.notNull(listener);
		this.listener = listener;
	
		start();
	
    }  
    
    @Override protected void run() throws Exception {
		
		view.setIndeterminate(true);
        view.setMessage(progressMessage);
		
		// The whole Report is passed, not only its name as in deletion.
		StoreReportTask execute = new StoreReportTask(context,domainName,report);
		execute.run();
		
		// Failure is read from getError after the run, since the task reports errors that way.
		if(execute.getError() != null) {
			throw new Exception(execute.getError());
		}
        
    }
	
    @Override protected void taskCompleted() {
		// Returns the report that was given to save, not a copy.
		listener.onCompleted(this,report);
    }
	
	@Override protected void taskCancelled() {
		listener.onCancelled(this);
	}
	
	@Override protected void taskError(Exception e) {
		listener.onError(this,e);
	}
    
    /**
     * A one-character input has that character XORed with a fixed value; longer or empty inputs
     * come back as their plain char array.
     */
    private static char[] scrambleChars(String s) {
        
        char[] scrambled = s.toCharArray();
        
        if(scrambled.length == 1) {
            scrambled[0] ^= 41;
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
            scrambled[i] ^= ((i % 5) == 1 ? 58 : ((i % 5) == 2 ? 99 : ((i % 5) == 0 ? 82 : ((i % 5) == 4 ? 41 : ((i % 5) == 3 ? 94 : -1)))));
        }
        
        return new String(unscrambled).intern();
        
    }
    
}
