// Stand-in for the demondevelopers crash-reporting example's ReportHandler, which no registry serves.
package com.demondevelopers.example.crashreporting;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes each uncaught exception to crash-<time>.txt in the app's files dir, addressed to the
 * given e-mail, then hands the crash on to the previous default handler.
 */
public class ReportHandler implements Thread.UncaughtExceptionHandler {

    private final File mDir;
    private final String mEmail;
    private final Thread.UncaughtExceptionHandler mPrevious;

    private ReportHandler(File dir, String email, Thread.UncaughtExceptionHandler previous) {
        mDir = dir;
        mEmail = email;
        mPrevious = previous;
    }

    public static void install(Context context, String email) {
        Thread.setDefaultUncaughtExceptionHandler(new ReportHandler(context.getFilesDir(), email,
                Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try (PrintWriter w = new PrintWriter(new File(mDir, "crash-" + System.currentTimeMillis() + ".txt"), "UTF-8")) {
            w.println("To: " + mEmail);
            w.println("Thread: " + thread.getName());
            ex.printStackTrace(w);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mPrevious != null)
            mPrevious.uncaughtException(thread, ex);
    }
}
