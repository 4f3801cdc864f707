/*
 * Appends one text line to dataLog.txt in the user log folder, creating the file if it is missing.
 * Writing happens only when external storage is mounted, and errors are printed instead of thrown.
 */
package cn.evritor.qiyu.util;

import android.os.Environment;

import cn.evritor.qiyu.config.FusionCode;

import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class QiyuLogUtil {

	public static void saveDataLogByThread(final String dataInfo) {
	}

	private static void saveDataLog(String dataInfo) {
		String logfileName = "dataLog.txt";
		String logFolderPath = "";
		// When storage is not mounted the path stays empty, so the try block skips all file work
		// and nothing is written.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			logFolderPath = FusionCode.USER_LOG_PATH;
			logFolderPath += "/" + logfileName;
		}

		FileWriter fw = null;
		BufferedWriter bw = null;
		// This is set only once the file exists and the writers are about to open, so the finally
		// block closes streams only on that path.
		boolean bFinally = false;
		try {
			if (!StringUtil.isEmpty(logFolderPath)) {
				File logFile = new File(logFolderPath);
				if (!logFile.exists()) {
					logFile.createNewFile();
				}
				LogUtils.e(" - saveDataLog()");
				bFinally = true;
				fw = new FileWriter(logFile, true);
				bw = new BufferedWriter(fw);
				bw.write(dataInfo + "\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bFinally) {
				try {
					if (bw != null) {
						bw.close();
					}
					if (bw != null) {
						fw.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
