/*
 * Builds a plain-text crash report for an uncaught exception, saves it under a local directory,
 * may post it, and then either schedules a relaunch of the app's home activity and exits, or
 * passes the exception to the previous default handler. uncaughtException puts the report together
 * from a timestamp, the package and device details from addInformation, and the stack trace.
 * writeToFile and restart are the two places the finished report and control go. The previous
 * default handler is read once, in the constructor.
 */
package com.welrovan.smart.android.beta.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.welrovan.smart.android.beta.SharedValues;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler defaultUEH;
	private final String localPath;
	private final Context context;
	private final DateFormat mDateTimeStampFormat;
	private String version;

	public CustomExceptionHandler(Context context, String localPath, String version) {
		// The pattern uses a 12-hour hour with no AM/PM and no year. In an English locale,
		// 15:14:07 on March 5 becomes Mar_05_03_14_07, and 03:14:07 on the same day gives the same
		// text, so the later crash file overwrites the earlier one.
		this.mDateTimeStampFormat = new SimpleDateFormat("MMM_dd_hh_mm_ss", Locale.getDefault());
		this.localPath = localPath;
		this.context = context;
		this.version = version;
		// Captured here so uncaughtException can delegate to whatever handler was default before
		// this one was created.
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		final String timestamp = mDateTimeStampFormat.format(new Date());
		// Gives a name such as File_Mar_05_03_14_07.txt. The same path is rebuilt below as the
		// file handed to Crash.postContent.
		final String filename = "File_" +timestamp+ ".txt";
		StringBuilder report = new StringBuilder();
		Date curDate = new Date();
		report.append("Error Report collected on : ").append(curDate.toString());
		report.append("\n\nInformation :\n");
		addInformation(report);
		report.append("\n").append("\n");
		report.append("Stack:\n");
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		report.append(result.toString());
		printWriter.close();
		report.append("\n");
		report.append("**** End of current Report ***");
		// Without a local path the report is not saved to disk, but it is still built and may
		// still be posted.
		if (localPath != null) {
			writeToFile(report.toString(),filename);
		}
		// With a context, the default handler is never reached, because restart schedules a
		// relaunch and then calls System.exit.
		if (context != null) {
			if(SharedValues.LAUNCHER_SEND_CRASH())
			Crash.postContent(context,report.toString(),new File(localPath + "/" + filename),version);
			restart();
		} else {
			defaultUEH.uncaughtException(t, e);
		}
	}
	private void restart() {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN)
					.addCategory(Intent.CATEGORY_HOME)
					.setPackage(context.getPackageName())
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending restart. On API
			// 31 and up a mutability flag is required, so FLAG_IMMUTABLE is added only there.
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					0,
					intent,
					Build.VERSION.SDK_INT >= 31
							? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
							: PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT
			);
			AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// RTC fires 100 ms from now by wall-clock time without waking the device. The finally
			// block exits the process even if scheduling threw.
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.exit(1);
		}
	}
	private void writeToFile(String report, String filename) {
		try {
			// Errors are printed and swallowed, so a failed write does not stop the upload or
			// restart that follows.
			BufferedWriter bos = new BufferedWriter(new FileWriter(localPath + "/" + filename));
			bos.write(report);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns file-system statistics for the device data directory; nothing in this class calls
	 * it.
	 */
	StatFs getStatFs() {
		File path = Environment.getDataDirectory();
		return new StatFs(path.getPath());
	}
	private void addInformation(StringBuilder message) {
		message.append("Locale: ").append(Locale.getDefault()).append('\n');
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi;
			pi = pm.getPackageInfo(context.getPackageName(),0);
			final long firstInstalled = pi.firstInstallTime;
			message.append("Version: ").append(pi.versionName).append('\n');
			message.append("Package: ").append(pi.packageName).append('\n');
			message.append("Install Time: ").append(new Date(firstInstalled).toString()).append('\n');
			final long lastUpdated = pi.lastUpdateTime;
			// An update time is added only when it is later than the first install time.
			if (firstInstalled < lastUpdated) {
				message.append("LastUpdate Time: ").append(new Date(lastUpdated).toString()).append('\n');
			}
		} catch (Exception e) {
			// No newline is appended here, so the Phone Model line that follows ends up on the
			// same line.
			message.append("Could not get Version information for ").append(context != null ? context.getPackageName() : null);
		}
		message.append("Phone Model: ").append(Build.MODEL).append('\n');
		message.append("Android Version: ").append(Build.VERSION.RELEASE).append('\n');
		message.append("Brand: ").append(Build.BRAND).append('\n');
		message.append("Device: ").append(Build.DEVICE).append('\n');
		message.append("Model: ").append(Build.MODEL).append('\n');
		message.append("Product: ").append(Build.PRODUCT).append('\n');
		message.append("Type: ").append(Build.TYPE).append('\n');
	}
}
