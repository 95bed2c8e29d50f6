/*
 * Builds paths under Const.APP_ROOT_PATH and reads, writes and deletes files there. Writers first
 * check Utils.isSDCardEnabled, make the target directory with createSDDir, then open a stream on
 * the File from createSDFile, which only builds the path. Readers turn an InputStream into bytes
 * or a string. Most I/O errors are caught and logged or ignored rather than thrown, so callers see
 * a null, a false or nothing at all.
 */
package com.hj.utils;

import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtil {
	private static final String TAG = "FileUtil";

	/**
	 * 返回一个文件名称路径
	 */
	public static String getFilePath(String... strings) {
		// Every part but the last gets a trailing separator if it lacks one, and the last is
		// appended as is. For example, ("/r/", "images", "a.png") gives "/r/images/a.png", and no
		// parts gives "".
		String result = "";
		for (int i = 0; i < strings.length; i++) {
			if (i == strings.length - 1) {
				result += strings[strings.length - 1];
			} else {
				result += (strings[i].endsWith(File.separator) ? strings[i] : strings[i] + File.separator);
			}

		}
		return result;
	}

	public static String getDirPath(String... strings) {
		// Unlike getFilePath, the last part also gets a separator, so the result names a directory
		// ending in one, or is "" for no parts.
		String result = "";
		for (int i = 0; i < strings.length; i++) {
			result += (strings[i].endsWith(File.separator) ? strings[i] : strings[i] + File.separator);

		}
		return result;
	}

	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */
	public static File write2SDFromInput(String dir, String fileName, InputStream inputStream) {
		// Returns null when the card is unavailable. On a write error the File is still returned
		// and may hold a partial copy.
		File file = null;
		if (!Utils.isSDCardEnabled()) {
			LogUtil.e(TAG, "write2SDFromInput，SD卡不可用");
			return file;
		}

		OutputStream output = null;
		try {
			createSDDir(dir);
			file = createSDFile(dir, fileName);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[1024 * 8];
			int temp = 0;
			while ((temp = inputStream.read(buffer)) != -1) {
				output.write(buffer, 0, temp);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Close errors are only logged.
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	private static void write2SDFromInputNoCache(String dir, String fileName, InputStream inputStream) {
		if (!Utils.isSDCardEnabled()) {
			LogUtil.e(TAG, "write2SDFromInputNoCache，SD卡不可用");
			return;
		}

		OutputStream output = null;
		try {
			LogUtil.i(TAG, "Wrete2SD获得的参数:dir->" + dir + ",fileName->" + fileName + ",inputStream"
					+ inputStream.toString());
			createSDDir(dir);
			File file = createSDFile(dir, fileName);
			output = new FileOutputStream(file);
			// Copies one byte per read call, with no buffer.
			int data = inputStream.read();
			while (data != -1) {
				output.write(data);
				data = inputStream.read();
			}
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public static void writeBitmap2SD(String fileName, Bitmap bitmap) {
		if (!Utils.isSDCardEnabled()) {
			LogUtil.e(TAG, "writeBitmap2SD，SD卡不可用");
			return;
		}

		try {
			// Saves to APP_ROOT_PATH/images/fileName, the same place AsyncImageLoader later looks
			// for it.
			createSDDir(Const.IMAGES_DIRNAME);
			File file = createSDFile(Const.IMAGES_DIRNAME, fileName);
			FileOutputStream outStream = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.close();
		} catch (Exception e) {
			// Failures are dropped silently, so the caller cannot tell whether the file was
			// written.
			return;
		}
	}

	public static boolean isFileExist(String dirName, String fileName) throws IOException {
		File file = null;
		// A null directory means the file sits directly in the app root.
		if (dirName == null) {
			file = new File(Const.APP_ROOT_PATH + fileName);
		} else {
			file = new File(Const.APP_ROOT_PATH + dirName + File.separator + fileName);
		}
		return file.exists();
	}

	/**
	 * 在SD卡上创建文件
	 */
	private static File createSDFile(String dirName, String fileName) throws IOException {
		File file = null;
		// Nothing is created on disk here; the file appears when a FileOutputStream opens it.
		if (StringUtil.isBlank(dirName)) {
			file = new File(Const.APP_ROOT_PATH + fileName);
		} else {
			file = new File(FileUtil.getFilePath(Const.APP_ROOT_PATH, dirName, fileName));
		}
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 */
	private static File createSDDir(String dirName) throws IOException {
		File dir = new File(FileUtil.getDirPath(Const.APP_ROOT_PATH, dirName));
		// mkdirs also returns false when the directory already exists, so a logged false is not
		// always an error.
		boolean flag = dir.mkdirs();
		LogUtil.i("目录" + dir.getAbsolutePath() + "是否新建成功:" + flag);
		return dir;
	}

	/**
	 * 修改文件名称
	 */
	public static boolean changeFileName(File fileOld, File fileNew) {
		boolean flag = false;
		try {
			flag = fileOld.renameTo(fileNew);
		} catch (Exception e) {
			return flag;
		}
		return flag;
	}

	public static boolean delFile(String filename) {
		boolean flag = false;
		// At most one file is deleted: the new-extension copy wins, and the old one is removed
		// only if the new one is absent. Returns false when neither exists.
		File fileOld = new File(FileUtil.getFilePath(Const.APP_ROOT_PATH, Const.APP_MEDIA_DIRNAME, filename
				+ Const.MEDIA_OLD_EXT));

		File file = new File(FileUtil.getFilePath(Const.APP_ROOT_PATH, Const.APP_MEDIA_DIRNAME, filename
				+ Const.MEDIA_EXT));
		if (file.isFile()) {
			LogUtil.v("delFile删除文件：" + file.toString());
			flag = file.delete();
		} else if (fileOld.isFile()) {
			LogUtil.v("delFile删除文件：" + fileOld.toString());
			flag = fileOld.delete();
		}
		return flag;
	}

	/**
	 * 删除应用目录下的所有内容
	 */
	public static void delAllFile() {
		// Empties the app root but leaves the root directory itself in place.
		delAllFile(Const.APP_ROOT_PATH);
	}

	/**
	 * 删除指定文件夹下所有文件
	 *
	 * @param path
	 *            文件夹完整绝对路径
	 */
	private static void delAllFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		if (!file.isDirectory()) {
			return;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				// Subdirectories are emptied depth-first and then removed, since File.delete only
				// removes empty directories.
				delAllFile(path + File.separator + tempList[i]);// 删除完里面所有内容
				delFolder(path + File.separator + tempList[i]);// 删除空文件夹
			}
		}
		LogUtil.d(TAG, TAG + "->删除成功");
	}

	/**
	 * 删除文件夹
	 *
	 * @param folderPath
	 *            文件夹完整绝对路径
	 */
	public static void delFolder(String folderPath) {
		try {
			delAllFile(folderPath); // 删除完里面所有内容
			File myFilePath = new File(folderPath);
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 读取一个输入流为字节数组
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Holds the whole stream in memory and closes the input stream, also when a read fails.
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
		} finally {
			inStream.close();
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		return data;
	}

	public static String readInputStreamToString(InputStream is) {
		if (is == null)
			return "";
		StringBuffer b = new StringBuffer();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));

		String line;
		try {
			// readLine drops line terminators, so "a\nb" becomes "ab". Bytes are decoded with the
			// platform default charset.
			while ((line = br.readLine()) != null)
				b.append(line);
		} catch (IOException e) {

			// On a read error, the text read so far is returned.
			LogUtil.e(TAG, e.toString());
		}
		return b.toString();
	}
}
