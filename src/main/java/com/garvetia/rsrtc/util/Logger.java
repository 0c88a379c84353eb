/*
 * Writes each log message to the Android system log and also appends it as one tab-separated line
 * to a text file under Constants.PATH. A single lazily created instance owns that file. Its
 * constructor creates the directory and the file, and each level method passes its own type label
 * to writeLog before calling the matching Log method.
 */
package com.garvetia.rsrtc.util;

import android.util.Log;

import com.garvetia.rsrtc.bean.Constants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

	String fileName = "Log.txt";
	public File logFile = null;

	/**
	 * Field initializers, including newLine = null, run before this body, so writeLog uses the
	 * separator assigned at the end of this constructor.
	 */
	private Logger() {
		File root = new File(Constants.PATH);
		if (!root.exists()) {
			root.mkdirs();
		}
		logFile = new File(root, fileName);

		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		newLine = System.getProperty("line.separator");
	}

	private static Logger logger = null;

	/**
	 * The instance is built on the first call, and every later call returns the same object and
	 * file.
	 */
	public static Logger getInstance() {
		if (logger == null) {
			logger = new Logger();
		}
		return logger;
	}

	private String newLine = null;
	private char tab = '\t';
	SimpleDateFormat sdf = new SimpleDateFormat();

	public void i(String tag, String message) {
		writeLog("Info", tag, message);
		Log.i(tag, message);
	}

	public void e(String tag, String message) {
		writeLog("Error", tag, message);
		Log.e(tag, message);
	}

	public void d(String tag, String message) {
		writeLog("Debug", tag, message);
		Log.d(tag, message);
	}

	public void w(String tag, String message) {
		writeLog("Warning", tag, message);
		Log.w(tag, message);
	}

	public void v(String tag, String message) {
		writeLog("Verbose", tag, message);
		Log.v(tag, message);
	}

	private void writeLog(String type, String tag, String message) {
		BufferedWriter fos = null;
		try {
			// The file is opened in append mode on each call, so earlier lines stay and each entry
			// is written as date, type, tag and text separated by tabs.
			fos = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile, true)));

			fos.write(sdf.format(new Date()));
			fos.write(tab);

			fos.write(type);
			fos.write(tab);

			fos.write(tag);
			fos.write(tab);

			fos.write(message);
			fos.write(newLine);

			fos.flush();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed on every path, also when a write fails.
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
