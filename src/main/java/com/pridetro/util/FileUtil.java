/*
 * Static helpers for files on external storage: finding the SD card root, deleting and copying
 * files, storing and loading one Java-serialized object, taking a file suffix, zipping files into
 * a fixed img.zip, and loading a server URL from a JSON text file. The URL lookup runs
 * readIPFormJsonFile, which seeds the file through writeFile with createFileContent when it is
 * absent, then reads it with readFile and picks the URL with decodeJson. I/O failures are caught
 * and turned into null, an empty string or an early return instead of being thrown.
 */
package com.pridetro.util;

import android.os.Environment;

import com.pridetro.log.SysPrint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUtil {

	/**
	 * 获取SD卡根目录。
	 * 
	 * @return 放回SD卡根目录
	 */
	public static String getSDPath() {
		// sdDir stays null when storage is not mounted, so "" is returned and a caller such as
		// readIPFormJsonFile then builds a path starting at "/".
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
		}
		return sdDir != null ? sdDir.toString() : "";
	}

	public static void deleteFile(String filepath) {
		File file = new File(filepath);
		// Only regular files are removed; directories and missing paths are left alone, and the
		// boolean result of delete() is ignored.
		if (file.exists() && file.isFile()) {
			file.delete();
		}
	}

	// 将一个实现了serializable的可序列化的对象写入到指定的路径中去
	public static void saveObject(Serializable ser, String path, String fileName) {
		SysPrint.err("cache object: Save object...");
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		// The whole directory chain is created first so that createNewFile below has a parent to
		// write into.
		File file_dir = new File(path);
		if (!file_dir.exists()) {
			file_dir.mkdirs();
		}
		File file = new File(path + File.separator + fileName);
		try {
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				// FileOutputStream truncates earlier content, so each call replaces the stored
				// object instead of appending a second one.
				fos = new FileOutputStream(file);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(ser);
				SysPrint.err("cache object: Save object ok!");

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} finally {
			// Closing the ObjectOutputStream first flushes its buffered bytes into fos before fos
			// itself is closed.
			try {
				if (oos != null)
					oos.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	// 读取一个序列化好的对象并且返回
	public static Serializable readObject(String path, String fileName) {
		SysPrint.err("cache object: Read object...");
		Serializable ser = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		// Returns null when the directory or file is missing or when reading or class lookup
		// fails, so callers must treat null as no stored object.
		File file = new File(path);
		if (file.exists()) {
			File f = new File(path + "/" + fileName);
			try {
				try {
					if (f.exists()) {
						fis = new FileInputStream(f);
						ois = new ObjectInputStream(fis);
						// Only the first object in the stream is read, matching the single
						// writeObject call in saveObject.
						ser = (Serializable) ois.readObject();
						SysPrint.err("cache object: Read object ok!");
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} finally {
				try {
					if (ois != null)
						ois.close();
					if (fis != null)
						fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return ser;

	}

	/** 文件名的后缀（含"."），文件名没有后缀时为"" */
	public static String getSuffix(String path) {
		String name = new File(path).getName();
		// For "/a/b.tar.gz" the name is "b.tar.gz" and the result is ".gz"; for "/a/README" it is
		// ""; a name like ".nomedia" returns the whole name.
		return name.lastIndexOf(".") < 0 ? "" : name.substring(name.lastIndexOf("."));
	}

	public static void copyFile(String srcFile, String destFile)
	  { 
		copyFile(new File(srcFile),new File(destFile));      
	  } 
	
	public static void copyFile(File fromFile, File toFile)
	  { 
		copyFile( fromFile,toFile ,true);
	  }   

	/**
	 * Returns without copying when the source is missing, not a regular file or unreadable, or
	 * when the target exists and rewrite is false; with rewrite true an existing target is deleted
	 * first.
	 */
	public static void copyFile(File fromFile, File toFile, Boolean rewrite)
	{ 

		 if(!fromFile.exists()){        
			 return;       
			} 

		 if(!fromFile.isFile()){        
			 return;       
			} 
		 if(!fromFile.canRead()) {        
				 return;       
			} 
		 // Missing parent directories are created so the FileOutputStream below can open the
		 // target.
		 if(!toFile.getParentFile().exists()){        
			 toFile.getParentFile().mkdirs();} 
		 if(toFile.exists() && !rewrite){
			 return;
			}
		 if(toFile.exists() && rewrite){       
			 toFile.delete();   
			} 
		 FileInputStream fosfrom = null;
		 FileOutputStream fosto = null;
		 try { 
			 fosfrom = new FileInputStream(fromFile);
			 fosto = new FileOutputStream(toFile);        
			 byte bt[] = new byte[1024];        
			 int c;        
			 // read returns -1 at end of stream, so the c > 0 test ends the loop there; each pass
			 // writes only the c bytes actually read.
			 while ((c = fosfrom.read(bt)) > 0) {          
				 fosto.write(bt, 0, c);      
			 }     
		}
		 catch (Exception e) { 
			e.printStackTrace();   
			}finally{  
			try {     
			 if(fosfrom!=null) 
			 {
				 fosfrom.close();     
			 }    
			if(fosto!=null){ 
				fosto.close();       
				}            
			
		} 
			catch (IOException e) {
				e.printStackTrace();    
				} 
			
		}    
	}
	
	/** 
	 * 解析本地ip.txt文件的json 
	 * 
	 * @return 
	 */ 
	public static String readIPFormJsonFile() { 
		String rets = null; 
		String fileName = FileUtil.getSDPath() + "/" + "iNearby/ip.txt"; 
		File file = new File(fileName); 
		if (file.exists()) { 
			rets = readFile(file, fileName); 

		} else { 
			rets = writeFile(file, fileName, createFileContent()); 

		} 

		// writeFile returns "0" after seeding the file, so the fresh file is read back here; both
		// paths then hand the file's text to decodeJson.
		if ("0".equals(rets)) { 
			rets = readFile(file, fileName); 
		} 

		rets = decodeJson(rets); 
		return rets; 
	} 

	/** 
	 * 创建文件内容 
	 * 
	 * @return 
	 */ 
	private static String createFileContent() { 
		StringBuffer s = new StringBuffer(); 
		s.append("{"); 
		// curIpId picks an entry of curIp by position: "1" gives index 0 key develop, "2" index 1
		// key test, "3" index 2 key formal, so this default content yields the test URL.
		s.append("\"curIpId\":\"2\"");  //当前ip的位置
		s.append(","); 
		s.append("\"curIp\":["); 
		s.append("{\"develop\":\"http://203.0.113.10:2225/NewInfo/get1?\"}"); 
		s.append(","); 
		s.append("{\"test\":\"http://203.0.113.10/NewInfo/get1?\"}"); 
		s.append(","); 
		s.append("{\"formal\":\"http://www.service.example/NewInfo/get1?\"}"); 
		s.append("]"); 
		s.append("}"); 
		return s.toString().trim(); 
	} 

	/** 
	 * 读取文件 
	 * 
	 * @param _file 
	 * @param _fileName 
	 * @return 
	 */ 
	private static String readFile(File _file, String _fileName) { 
		String rets = null; 

		try { 
			FileInputStream fi = new FileInputStream(_fileName); 
			// The buffer is sized from available() and filled with one read, then decoded as
			// UTF-8.
			byte[] buff = new byte[fi.available()]; 
			fi.read(buff); 
			rets = EncodingUtils.getString(buff, "utf-8"); 
			fi.close(); 
		} catch (FileNotFoundException e) { 
			e.printStackTrace(); 
		} catch (IOException e) { 
			e.printStackTrace(); 
		} 
		return rets; 
	} 

	/** 
	 * 往JSON文件中写 
	 * 
	 * @param _file 
	 * @param _fileName 
	 * @param _s 
	 * @return 
	 */ 
	private static String writeFile(File _file, String _fileName, String _s) { 
		FileOutputStream fo = null; 
		try { 
			_file.getParentFile().mkdirs(); 
			_file.createNewFile(); 
			fo = new FileOutputStream(_fileName); 
			// getBytes() uses the platform default charset while readFile decodes UTF-8; the
			// default content is plain ASCII, so both agree.
			byte[] bytes = _s.toString().getBytes(); 
			fo.write(bytes); 
		} catch (IOException e) { 

		} finally { 
			try { 
				if (fo != null) 
					fo.close(); 
			} catch (IOException e) { 
				e.printStackTrace(); 
			} 
		} 
		// Returns "0" in every case, including when an IOException was caught; readIPFormJsonFile
		// uses that value as its signal to read the file back.
		return "0"; 
	} 

	/** 
	 * 解析JSON 
	 * 
	 * @param _content 
	 * @return 
	 */ 
	private static String decodeJson(String _content) { 
		// The result is null when content is null or not JSON, when curIpId or curIp is absent,
		// the array is empty, curIpId is not "1", "2" or "3", or the chosen entry lacks its key;
		// an array shorter than the chosen index throws JSONException, which also yields null.
		String s = null; 
		try { 
			if (_content == null) 
				return null; 
			JSONObject jo = new JSONObject(_content); 
			if (jo.has("curIpId")) { 
				String position = jo.getString("curIpId"); 
				if (jo.has("curIp")) { 
					// getString turns the array back into text, which JSONArray parses again.
					JSONArray ja = new JSONArray(jo.getString("curIp")); 
					if (ja.length() > 0) { 
						JSONObject jo2 = null; 
						if ("1".equals(position)) {// 开发 
							jo2 = ja.getJSONObject(0); 
							if (jo2.has("develop")) { 
								s = jo2.getString("develop"); 
							} 
						} else if ("2".equals(position)) {// 测试 
							jo2 = ja.getJSONObject(1); 
							if (jo2.has("test")) { 
								s = jo2.getString("test"); 
							} 
						} else if ("3".equals(position)) {// 正式 
							jo2 = ja.getJSONObject(2); 
							if (jo2.has("formal")) { 
								s = jo2.getString("formal"); 
							} 
						} 
					} 
				} 
			} 
		} catch (JSONException e) { 
			e.printStackTrace(); 
		} 
		return s; 
	} 

	public static String zipFile(File resFile) {
		// Both zip methods build the same fixed archive path under the external storage root and
		// return it on success, or "" when ZipUtil.zipFiles throws IOException.
		String zipFileName = Environment.getExternalStorageDirectory().toString() + "/iNearby/img/img.zip";
		File zipFile = new File(zipFileName);
		try {
			Collection<File> resFileList = new ArrayList<File>();
			// The single file is wrapped in a one-element list so the collection-based
			// ZipUtil.zipFiles can be used.
			resFileList.add(resFile);
			ZipUtil.zipFiles(resFileList, zipFile); 

			return zipFileName;
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} 
	} 

	public static String zipFiles(Collection<File> resFileList) {
		String zipFileName = Environment.getExternalStorageDirectory().toString() + "/iNearby/img/img.zip";
		File zipFile = new File(zipFileName);
		try {
			// The caller's collection is passed through as given.
			ZipUtil.zipFiles(resFileList, zipFile);

			return zipFileName;
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	} 
}
