/*
 * Deletes a stored report off the event thread using the BackgroundTask base class. delete keeps
 * the report and listener and calls start; run shows an indeterminate progress message, then runs
 * a DeleteReportTask for the configured context, domain and report name. A reported error is
 * rethrown as an Exception, so the base class takes the error path. Completion, cancellation and
 * error are each forwarded to the listener.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.DeleteReportTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;

public class VisualReportDeleter extends BackgroundTask implements ReportDeleter {
	
	private final EventContext context;
	private final String domainName;
	
	/**
	 * Set on each delete call and read later by run and the callbacks, so a new call replaces the
	 * values of an earlier one.
	 */
	private Report report;
	private ReportDeleter.Listener listener;
	
    private static final String progressMessage = unscramble(scrambleChars(""));
    	
	public VisualReportDeleter(BackgroundTaskView view,EventContext context,String domainName) {
		super(view);
		Assert.notNull(context);
		this.context = context;
		
		Assert.notNull(domainName);
		this.domainName = domainName;
		
	}
	
    public void delete(Report report,ReportDeleter.Listener listener) {
		
		Assert.notNull(report);
		this.report = report;
	
		Assert.notNull(listener);
		this.listener = listener;
	
		start();
	
    }  
    
    /**
     * The task is run synchronously on the background thread; getError is checked afterwards
     * because the task reports failure that way rather than by throwing.
     */
    @Override protected void run() throws Exception {
		
		view.setIndeterminate(true);
        view.setMessage(progressMessage);
		
		DeleteReportTask execute = new DeleteReportTask(context,domainName,report.getName());
		execute.run();
		
		if(execute.getError() != null) {
			// Turning the error into an exception makes the base class call taskError instead of
			// taskCompleted.
			throw new Exception(execute.getError());
		}
        
    }
	
    @Override protected void taskCompleted() {
		// The listener receives this deleter, not the report, so it must remember which report it
		// asked to delete.
		listener.onCompleted(this);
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
            scrambled[0] ^= 58;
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
            scrambled[i] ^= ((i % 5) == 1 ? 15 : ((i % 5) == 2 ? 99 : ((i % 5) == 0 ? 70 : ((i % 5) == 4 ? 58 : ((i % 5) == 3 ? 19 : -1)))));
        }
        
        return new String(unscrambled).intern();
        
    }
    
}
