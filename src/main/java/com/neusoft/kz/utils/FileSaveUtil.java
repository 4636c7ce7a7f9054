/*
 * Saves a list of ProductBean objects to one private app file with Java serialization and reads it
 * back. Mode 0 replaces the whole file on each write rather than appending.
 */
package com.neusoft.kz.utils;

import android.content.Context;

import com.neusoft.kz.bean.ProductBean;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class FileSaveUtil {
	//文件名称
	private static String fileName = "xxx";
	/**
	 * 将对象存入 内存中
	 * @param context
	 * @param productList
	 * @return false when the list could not be written
	 */
	public static boolean writeFileData(Context context,ArrayList<ProductBean> productList){
        //存储文件
		try (FileOutputStream fout = context.openFileOutput(fileName, 0);
				ObjectOutputStream objectOutputStream =new ObjectOutputStream(fout)) {
	        objectOutputStream.writeObject(productList);
	        objectOutputStream.flush();
	        return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure ends here, including a list element that cannot be serialized.
			return false;
		}
	}
	/**
	 * 读出对象
	 * @param context
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<ProductBean> readFileData(Context context){
        // Starts empty, so a missing file, an unreadable file or content of the wrong type yields
        // an empty list rather than null.
        ArrayList<ProductBean> lr = new ArrayList<ProductBean>();
        //读取文件
        try (FileInputStream fin = context.openFileInput(fileName);
				ObjectInputStream objectInputStream =new ObjectInputStream(fin)) {
			lr = (ArrayList<ProductBean>) objectInputStream.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return lr;
	}
}
