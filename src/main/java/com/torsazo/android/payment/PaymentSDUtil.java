/*
 * Static helpers that save and load PNG images and text strings on external storage. Each path is
 * the storage root, then "/" and DirName, then "/" and FileName, with ".png" for images, ".txt"
 * for IP and user-name text, and no extension for coupon details. A details file and a picture
 * with the same FileName form one coupon, which deleteCoupon and isCouponInfoFull handle together.
 * Writers return 0 on success and 1 otherwise, readers return null on failure, and exceptions are
 * printed and swallowed. Writers do not create DirName, so makeSDDir must run first or opening the
 * file fails and the writer returns 1.
 */
package com.torsazo.android.payment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class PaymentSDUtil {
	/**
	 * Creates one directory level with mkdir, without checking the mounted state, and returns 0
	 * whether or not mkdir succeeded.
	 */
	public static int makeSDDir(String DirName) {
		File sd = Environment.getExternalStorageDirectory();
		String path = sd.getPath() + "/" + DirName;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdir();
		}
		return 0;
	}

	public static int saveSDCouponPicture(String DirName, String FileName, Bitmap bitmap) {

		// flag becomes 0 only after the stream is flushed and closed; an unmounted card or any
		// exception leaves it at 1.
		int flag = 1;

		try {
			String sdStatus = Environment.getExternalStorageState();

			if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {

				File sdCardDir = Environment.getExternalStorageDirectory();

				// For example, DirName "coupons" and FileName "a1" give root/coupons/a1.png.
				File targetFile = new File(sdCardDir.getCanonicalPath()
						+ "/" + DirName + "/" + FileName + ".png");

				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(targetFile));

				// PNG is lossless, so quality 100 does not change the output.
				@SuppressWarnings("unused")
				boolean b = bitmap.compress(Bitmap.CompressFormat.PNG,
						100, bos);

				bos.flush();
				bos.close();

				flag = 0;// 0表示文件已经存入SD卡
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	public static Bitmap getSDCouponPicture(String DirName, String FileName) {
		Bitmap bitmap = null;
		try {
			String sdStatus = Environment.getExternalStorageState();
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				return null;
			}

			File sd = Environment.getExternalStorageDirectory();
			String path = sd.getPath() + "/" + DirName + "/" + FileName
					+ ".png"; // to load from ANDROID SDCARD

			File file = new File(path);
			// Returns null when the card is not mounted, the file is missing or the file cannot be
			// decoded.
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	public static Bitmap getSDSmallCoupon(String DirName, String FileName, int small) {

		Bitmap bitmap = null;
		try {

			String sdStatus = Environment.getExternalStorageState();
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				return null;
			}

			File sd = Environment.getExternalStorageDirectory();
			String path = sd.getPath() + "/" + DirName + "/" + FileName
					+ ".png"; // to load from ANDROID SDCARD
			File file = new File(path);
			if (file.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The decoder shrinks each dimension by this factor; for example, 4 turns an
				// 800x600 image into 200x150.
				options.inSampleSize = small;
				bitmap = BitmapFactory.decodeFile(path, options);
			}

			return bitmap;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	public static int saveSDCouponDetails(String DirName, String FileName, String CouponInfo) {

		int flag = 1;

		try {
			String sdStatus = Environment.getExternalStorageState();

			if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {

				File sdCardDir = Environment.getExternalStorageDirectory();
				// No extension here: the coupon picture with the same FileName gets ".png", and
				// the two files are paired by that name.
				File targetFile = new File(sdCardDir.getCanonicalPath() + "/"
						+ DirName + "/" + FileName);

				// Opening a FileWriter truncates the file; RandomAccessFile does not, so without
				// this step a shorter new text would leave the tail of the old one behind.
				FileWriter fw = new FileWriter(targetFile);
				fw.write("");
				fw.close();

				RandomAccessFile raf = new RandomAccessFile(targetFile, "rw");
				raf.seek(0);
				// getBytes uses the platform default charset, the same one the readers'
				// InputStreamReader decodes with.
				raf.write(CouponInfo.getBytes());
				raf.close();

				flag = 0;// 0表示文件已经存入SD卡
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	public static int saveSDcurrentTransferUserName(String DirName,String FileName,String Info){
		
		int flag = 1;

		try {
			String sdStatus = Environment.getExternalStorageState();

			if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {

				File sdCardDir = Environment.getExternalStorageDirectory();
				File targetFile = new File(sdCardDir.getCanonicalPath() + "/"
						+ DirName + "/" + FileName + ".txt");

				// FileWriter already truncates on open, so Info replaces the old contents
				// directly.
				FileWriter fw = new FileWriter(targetFile);
				fw.write("");
			    fw.write(Info);
				fw.close();

				flag = 0;// 0表示文件已经存入SD卡
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}
	
	
	
	public static int saveSDIP(String DirName, String FileName, String Info) {

		int flag = 1;

		try {
			String sdStatus = Environment.getExternalStorageState();

			if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {

				File sdCardDir = Environment.getExternalStorageDirectory();
				// Uses ".txt" just as getSDIP does, so the two read and write the same file.
				File targetFile = new File(sdCardDir.getCanonicalPath() + "/"
						+ DirName + "/" + FileName + ".txt");

				FileWriter fw = new FileWriter(targetFile);
				fw.write("");
				fw.close();

				RandomAccessFile raf = new RandomAccessFile(targetFile, "rw");
				raf.seek(0);
				raf.write(Info.getBytes());
				raf.close();

				flag = 0;// 0表示文件已经存入SD卡
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}
	
	
	
	
	public static String getSDIP(String DirName,String FileName) {
		try {
			 String sdStatus = Environment.getExternalStorageState();
			 if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			 	File sdCardDir = Environment.getExternalStorageDirectory();
			 	FileInputStream fis = new FileInputStream(sdCardDir.getCanonicalPath() + "/"
						+ DirName + "/" + FileName + ".txt");

			 	BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			 	String line = "";
			 	StringBuilder sb = new StringBuilder("");
			 	// readLine drops line breaks, so "a\nb" comes back as "ab".
			 	while ((line = br.readLine()) != null) {
			 		sb.append(line);
			 	}
			 	br.close();

			 	return sb.toString();
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null means the card is not mounted or the read failed, for example a missing file; an
		// empty file returns "".
		return null;
	}
	
	
	
	

	public static String getSDCouponDetails(String DirName,String FileName) {
		try {
			String sdStatus = Environment.getExternalStorageState();
			if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {

				File sdCardDir = Environment.getExternalStorageDirectory();
				
				FileInputStream fis = new FileInputStream(
						sdCardDir.getCanonicalPath() + "/" + DirName + "/"
								+ FileName);

				BufferedReader br = new BufferedReader(new InputStreamReader(
						fis));
				String line = "";
				StringBuilder sb = new StringBuilder("");
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();

				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static int deleteCoupon(String DirName, String FileName) {
		int flag = 1;
		try {
			String sdStatus = Environment.getExternalStorageState();
			if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {

				File sdCardDir = Environment.getExternalStorageDirectory();

				File details = new File(
						sdCardDir.getCanonicalPath() + "/" + DirName + "/" + FileName);
				// The results of both deletes are ignored, so 0 is returned once the card is
				// mounted, even if neither file existed.
				details.delete();

				File picture = new File(sdCardDir.getCanonicalPath() + "/" + DirName + "/" + FileName
								+ ".png");
				picture.delete();

				flag = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	public static int isCouponInfoFull(String DirName, String FileName) {

		// Returns 2 if the card is not mounted or an error occurs, 0 if both the details file and
		// the picture exist, and 1 if either is missing.
		int flag = 2;
		try {
			String sdStatus = Environment.getExternalStorageState();
			if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				// 获取外部存储设备的目录
				File sdCardDir = Environment.getExternalStorageDirectory();

				File details = new File(
						sdCardDir.getCanonicalPath() + "/" + DirName + "/" + FileName);

				File picture = new File(sdCardDir.getCanonicalPath() + "/" + DirName + "/"
								+ FileName + ".png");

				if (details.exists() && picture.exists()) {
					flag = 0;
				} else {
					flag = 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

}
