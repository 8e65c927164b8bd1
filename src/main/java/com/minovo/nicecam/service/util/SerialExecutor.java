/*
 * Executor that runs submitted tasks one after another on a wrapped executor. Each task is queued
 * inside a wrapper whose finally block calls scheduleNext, so the next task starts only after the
 * previous one ends, even if it threw. cancel drops every queued task at the next scheduling
 * point.
 */
package com.minovo.nicecam.service.util;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

public class SerialExecutor implements Executor {
	
    final Queue tasks = new ArrayDeque();
    
    final Executor executor;
    Runnable active;     
    
    boolean isCancel = false;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    public synchronized void execute(final Runnable task) {

    	Log.i("test", "-----------------------------------");
    	Log.i("test", "SerialExecutor size : " + tasks.size());
    	Log.i("test", "-----------------------------------");
    	
        this.tasks.offer(new Runnable() {
            public void run() {
                try {
                    task.run();
                } finally {
                    scheduleNext();
                }
            }
        });
        
        // Starts the chain only when nothing is active; otherwise the running wrapper's finally
        // block picks this task up later.
        if (this.active == null) {
            scheduleNext();
        }
        
    }
    
    public synchronized void cancel() {    	
    	isCancel = true;
    }

    public synchronized void scheduleNext() {  	
    	
    	// Cancellation clears the queue and resets the flag, but it does not interrupt the task
    	// already running.
    	if (isCancel) {
        	Log.i("test", "-----------------------------------");
        	Log.i("test", "SerialExecutor cancel");
        	Log.i("test", "-----------------------------------");
    		isCancel = false;
    		tasks.clear();
    	} else {
	    	if ((this.active = (Runnable) this.tasks.poll()) != null) {
	            executor.execute(active);
	        }
    	}
    }
    
    /**
     * Dequeues the next wrapper into active without running it.
     */
    public boolean hasNext(){  
        return (this.active = (Runnable) this.tasks.poll()) != null;
    }
}
