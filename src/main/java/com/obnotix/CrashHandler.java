/*
 * Process-wide uncaught-exception handler, kept as a lazy singleton that GameBoxApp creates, gives
 * a context and installs. On a crash it starts ErrorToastThread and gathers the app version and
 * every Build field into one Properties object. saveCrashReport writes these, with the stack
 * traces, to a crash-<millis>.cr file in the app's files dir. The handler then deletes the other
 * .cr files, waits three seconds and kills the process. context must be set before any crash,
 * because the toast, the package lookup and the file writes all use it.
 */
package com.obnotix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeSet;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	private static final String TAG = "CrashHandler";
	
	private static CrashHandler instance;
	
	private CrashHandler(){};
	
	public static CrashHandler getInstance(){
		if(instance==null){
			instance = new CrashHandler();
		}
		return instance;
	}
	
	public Context context;
	
	/**
	 * uncaughtException fills this, and saveCrashReport writes it out whole.
	 */
	private Properties properties = new Properties();
    
    private String saveCrashReport(Throwable ex){
    	Throwable cause = ex;  
        StringWriter stringWriter = new StringWriter();  
        PrintWriter printWriter = new PrintWriter(stringWriter);  
        // Prints ex and then each of its causes in turn, so a RuntimeException wrapping an
        // IOException yields both traces one after the other.
        do {  
            cause.printStackTrace(printWriter);  
            cause = cause.getCause();  
        } while (cause != null);  

        String result = stringWriter.toString();  
        printWriter.close();  
        
    	properties.put("STACK_TRACE", result);
       	try{
	        String fileName = "crash-" + System.currentTimeMillis() + CrashFileFilter.FILE_NAME_SUFFIX;
	        FileOutputStream trace = context.openFileOutput(fileName, Context.MODE_PRIVATE);
	    	properties.store(trace, "");
            trace.flush();
            trace.close();
            // The caller keeps the file with this name while deleting the others; null means the
            // write failed, and then every .cr file is deleted.
            return fileName;  
       }catch (Exception e) { 
    	   	Log.e(TAG,"an error occured while writing report file...", e);
       }
	       return null;
    }
    
    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {  
    	// A null Throwable skips the report but still pauses and kills the process.
    	if(ex!=null){
    		ErrorToastThread errorToastThread = new ErrorToastThread(this,ex.getLocalizedMessage());
    		errorToastThread.start();
	        Log.e(TAG, "程序出现未捕获的异常");
        	Context context = this.context;
        	try {  
                PackageManager pm = context.getPackageManager();  
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);  
                if (pi != null) {  
                    String versionName = pi.versionName == null ? "not set" : pi.versionName;  
                    int versionCode = pi.versionCode;  
                    properties.put("versionName", versionName);
        		    properties.put("versionCode", String.valueOf(versionCode));
                }  
            } catch (PackageManager.NameNotFoundException e) {  
                // If the lookup fails, the version keys are left out of the report.
                Log.e(TAG, "Error while collect package info",e);  
            }  
            // Records every static field of Build by reflection, as text, since Properties stores
            // only strings. A field that cannot be read is logged and skipped.
            Field[] fields= Build.class.getDeclaredFields();
       	    for (Field field :fields){
       	    	try{
       	    		field.setAccessible(true);  
       	    		properties.put(field.getName(),String.valueOf(field.get(null)));  
       	    		Log.d(TAG, field.getName() + " : " + field.get(null));
       	    	}catch(Exception e){
	       	    	Log.e(TAG,"Error while collect crash info", e);
       	    	}
		    }
        	// This runs after all properties are collected, because the file is written from the
        	// whole Properties object.
        	String saved = saveCrashReport(ex);
        	Context ctx = context;
    	    File dir = ctx.getFilesDir();
    	    String[] crFiles = dir.list(new CrashFileFilter(this));    
            if (crFiles != null && crFiles.length > 0) {  
            	// The TreeSet sorts the names. Given the crash-<millis> pattern, that is oldest
            	// first. Every report but the one just saved is deleted.
            	TreeSet<String> files = new TreeSet<String>();
                files.addAll(Arrays.asList(crFiles));
        		for (String fileName : files) {
                    File cr = new File(ctx.getFilesDir(), fileName);  
                    // Example: with crash-100.cr and crash-200.cr present and saved equal to
                    // crash-200.cr, only crash-100.cr is deleted.
                    if (!fileName.equals(saved)) {
                        cr.delete();
                    }
                }  
            }
    	}
		   try {
			   	// The pause gives the toast thread time to show its message before the process is
			   	// killed.
			   	Thread.sleep(3000);
		   } catch (InterruptedException e) {
			  Log.e(TAG,"Error : ", e); 
		   }  
		   
		   android.os.Process.killProcess(android.os.Process.myPid());
		   // This is reached only if killProcess returns, and it exits with status 10.
		   System.exit(10);
    }
}
