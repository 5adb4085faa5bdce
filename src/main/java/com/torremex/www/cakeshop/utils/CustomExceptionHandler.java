/*
 * Turns an uncaught exception into a relaunch of the Splash screen. The stack trace is printed
 * into a string and sent to Splash as intent extras, along with the class name given to the
 * constructor, and then the current process is killed.
 */
package com.torremex.www.cakeshop.utils;

import android.content.Context;
import android.content.Intent;

import com.torremex.www.cakeshop.Splash;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Context myContext;
    private final Class<?> myActivityClass;
    private String className = "";

    public CustomExceptionHandler(Context context, Class<?> c,String mClassName) {
        myContext = context;
        myActivityClass = c;
        className = mClassName;
    }

    public void uncaughtException(Thread thread, Throwable e) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);

        Intent intent = new Intent(myContext, Splash.class);

        // A space is appended to both extras, so Splash always receives a non-empty string, even
        // for an empty trace or class name.
        intent.putExtra("StackTrace", result.toString()+" ");
        intent.putExtra("ClassName", className+" ");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myContext.startActivity(intent);

        // The process is killed right after startActivity so the crashed state does not stay
        // alive; System.exit is a second way to end it.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);

    }
}
