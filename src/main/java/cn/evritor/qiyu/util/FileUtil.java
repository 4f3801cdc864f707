/*
 * Helpers that look up, create, open, copy and delete files and directories. Most catch their own
 * exceptions and print or drop them, so a caller sees failure only as a null stream or as files
 * left as they were. The two deleteFile overloads recurse through directory trees, the second
 * sparing the absolute paths in its keep list.
 */
package cn.evritor.qiyu.util;

import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.List;

/**
 * 文件操作辅助类
 */
public class FileUtil {

    public static String getMimeType(String fileUrl) throws IOException{
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        // Looks up only by the name's extension in the JDK's built-in table; returns null when the
        // extension is unknown.
        String type = fileNameMap.getContentTypeFor(fileUrl);
        return type;
    }
	
	/**
	  * 判断创建新目录
	  * 如果已存在同名目录则不作任何操作 
	  * @param filePath
	  */
	  public static void makeRootDirectory(String filePath){
	    try { 
	    	File file = null;
	    	file = new File(filePath); 
	    	if (!file.exists()) {
	    		file.mkdirs(); 
	    	}
	    } catch (Exception e) { 
	 
	    } 
	  }

	  /**
	   * 获取文件所在的目录路径
	   * @param fileFullPath
	   */
	  public static String getFileFilePath(String fileFullPath){  		
	  		// Example: a/b/c.txt gives a/b. A path with no slash gives index -1, and substring
	  		// then throws.
	  		int index =fileFullPath.lastIndexOf("/");		  		
	  		return fileFullPath.substring(0, index); 
	  }
	  
	  /**
	   * 将文件内容转换为输入流
	   * @param filePath
	   */
	  public static InputStream file2inputStream(String filePath) {		 
		    InputStream is = null ;
			 try {
				 is = new FileInputStream(filePath);
			 } catch (FileNotFoundException e) {
					e.printStackTrace();
			 }	
			 // Null when the file cannot be opened; the caller owns the stream and must close it.
			 return is;		  
		  }

	  /**
	   * 复制文件到另一个文件（目标文件已存在时不复制）
	   * @param s 源文件
	   * @param t 目标文件
	   */
	  public static void fileChannelCopy(File s, File t){  
		  FileInputStream fi = null  ;
		  FileOutputStream fo = null;
		  FileChannel in = null  ;
		  FileChannel out = null;
		  boolean copied = false;
		  // An existing target is left untouched and nothing is copied.
		  if(!t.exists()){
			  try {
				t.createNewFile();
				  try {
					  fi = new FileInputStream(s);
					  fo = new FileOutputStream(t);
					  in = fi.getChannel();  
					  out = fo.getChannel();
					  in.transferTo(0, in.size(), out);
					  copied = true;
				} catch (IOException e) {
						e.printStackTrace();
				} finally{
					try {
						if (fi != null) fi.close();
						if (in != null) in.close();
						if (fo != null) fo.close();
						if (out != null) out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}  
					// On a failed copy the new, possibly partial target is removed, so a later
					// call can try again.
					if (!copied) t.delete();
	
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			} 
		  }
	    
	   	     
	}

	/**
	 * 删除文件夹和其下的所有文件
	 * @param file
	 */
	public static void deleteFile(File file){
		if(file !=null &&file.exists()){ //判断文件是否存在
			if(file.isFile()){ //判断是否是文件
				file.delete(); //删除文件
			}else if(file.isDirectory()){ //否则如果它是一个目录
					File[] files = file.listFiles(); //声明目录下所有的文件files[];
					for(int i=0;i<files.length;i++){ //遍历目录下所有的文件
						deleteFile(files[i]); //把每个文件用这个方法进行迭代
					}
			}
			// Runs after the children are gone, since a non-empty directory cannot be deleted.
			file.delete(); 
		}
	}

	/**
	 * 删除文件夹下除保留列表以外的文件
	 * @param file
	 * @param listFilePath 需要保留的文件路径
	 */
	public static void deleteFile(File file,List<String> listFilePath){
		if(file !=null &&file.exists()){ //判断文件是否存在
			if(file.isFile()){ //判断是否是文件
				file.delete(); //删除文件
			}else if(file.isDirectory()){ //否则如果它是一个目录
					File[] files = file.listFiles(); //声明目录下所有的文件files[];
					for(int i=0;i<files.length;i++){ //遍历目录下所有的文件
						boolean isKeep = false;
						Iterator<String> keepList = listFilePath.iterator();
						while (keepList.hasNext()) {
							String item = keepList.next();
							LogUtils.e("files[i]:"+files[i].getAbsolutePath());
							if (item!=null&&item.equals(files[i].getAbsolutePath())){
								LogUtils.e("item:"+item);
								isKeep = true;
								// The matched path is removed from the caller's list, so each
								// entry spares one file and the list shrinks; the break right
								// after keeps the iterator from being used again.
								listFilePath.remove(item);
								break;
							}

						}
						// Kept entries, files or directories, are left whole; other subdirectories
						// are cleaned with the same list, and this overload deletes no directory
						// itself.
						if (!isKeep&&files[i].isFile()){
							deleteFile(files[i]); //把每个文件用这个方法进行迭代
						}
						else if (!isKeep&&files[i].isDirectory()){
							deleteFile(files[i],listFilePath);
						}
					}
			}
		}
	}
}
