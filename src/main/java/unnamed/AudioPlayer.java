/*
 * Downloads audio from a URL into the shared record directory, finds earlier downloads there, and
 * plays audio through a MediaPlayer. A cached file counts only when it holds at least 1024 bytes,
 * and findCachedFile and downloadFile both store their hit in cachedFile. play blocks until the
 * source is prepared and then starts it. The completion and error callbacks release the player and
 * report to the PlayListener given to play, while stop releases it early and drops that listener.
 */
package unnamed;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AudioPlayer implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener{
	private static final String TAG="acp";
	
	private MediaPlayer player;
	private PlayListener listener;
	
	/**
	 * Last file found or downloaded; a failed lookup or download leaves it unchanged.
	 */
	public File cachedFile;
	/**
	 * 获取本地缓存文件
	 * @param url   网络地址
	 * @return 缓存文件，不存在或小于1024字节时为null
	 */
	public File findCachedFile(String url){
		// The name derived from the URL is looked up in the record directory; a 900-byte file
		// there is treated as absent and null is returned.
		String fileName = Navigator.getFileName(url);
		if (!TextUtils.isEmpty(fileName)) {
			File f = new File(AudioRecorder.getRecordDir(),fileName);
			if (f.exists()) {
				long fSize = f.length();
				if (fSize>=1024) {
					cachedFile = f;
					return f;
				}
			}
		}
		return null;
	}
	/**
	 * 下载 url  到 指定文件名fName  
	 * @param url      网络地址
	 * @param fName	        文件名 可为空
	 * @return	下载的文件，失败时为null
	 */
	public File downloadFile(String url,String fName){
		if (TextUtils.isEmpty(fName)) {//文件名 如果吧文件名设成统一的，可以只保存一份缓存文件
			fName = Navigator.getFileName(url);
		}
		// With no usable name nothing is fetched and null is returned.
		if (!TextUtils.isEmpty(fName)) {
			File f = new File(AudioRecorder.getRecordDir(),fName);
			try {
				URL myURL = new URL(url);
				// Any failure, including a malformed url, returns null and leaves cachedFile
				// unchanged; a download that breaks off is removed, so it is no cache hit later.
				boolean copyStream = copyStream(f, myURL.openStream());
				if (copyStream) {
					cachedFile = f;
					return f;
				}
				f.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return null;
	}
	/**
	 * 删除指定文件
	 * @param fileName 文件名
	 */
	public static boolean deleteCachedFile(String fileName){
		// Returns false for an empty name, otherwise whatever File.delete reports.
		if (!TextUtils.isEmpty(fileName)) {
			File f = new File(AudioRecorder.getRecordDir(),fileName);
		return f.delete();
		}
		return false;
	}
	/**
	 * 删除所有包含 name 的缓存文件
	 * @param name 文件名中包含的文字
	 * @return 删除的文件数
	 */
	public static int deleteFilesContaining(String name){
		// Counts files whose name contains the text; any exception, such as an unlistable
		// directory, ends the scan and returns the count reached so far.
		int num = 0;
		try {
			File recordDir = AudioRecorder.getRecordDir();
			// A null directory means it could not be created, so there is nothing to delete.
			if (recordDir==null) {
				return num;
			}
			File[] listFiles = recordDir.listFiles();
			for (File file : listFiles) {
				String fName = file.getName();
				if (fName.contains(name)) {
					file.delete();
					num++;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}
	
	/**
	 * Copies the stream one byte at a time through 8 KB buffers and returns true only when the end
	 * of the stream is reached without an IOException; the finally block flushes and closes
	 * whichever streams were opened.
	 */
	private boolean copyStream(File target, InputStream is){
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		boolean bl = false;
		try {
			bis = new BufferedInputStream(is, 8192);
			bos = new BufferedOutputStream(new FileOutputStream(target), 8192);
			int count;
			while ((count = bis.read()) != -1) {
				bos.write(count);
			}
			bl = true;
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {
				if (bos!=null) {
					bos.flush();
					bos.close();
				}
				if (bis!=null) {
					bis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		return bl;
	}
    
	/**
	 * Returns true only when the source was set, prepared and started; any of the caught
	 * exceptions leaves the result false and no listener stored.
	 */
	public synchronized boolean play(String audioUrl,PlayListener listener){
		boolean result = false;
		player = new MediaPlayer();
		try {
			player.setDataSource(audioUrl);
//			prepare为同步方法，因而会阻塞调用线程，直到准备完毕
			player.prepare();
			player.start();
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			this.listener = listener;
			result = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns 0 when no player exists, as before play or after stop or a callback has released it.
	 */
	public int getCurrentPosition(){
		int result = 0;
		if (player!=null) {
			result = player.getCurrentPosition();
		}
		return result;
	}
	
	/**
	 * The isPlaying check keeps stop from being called on an idle player; clearing the field
	 * afterwards makes getCurrentPosition return 0.
	 */
	public synchronized void stop(){
		try {
			if (player != null) {
				if (player.isPlaying()) {
					player.stop();
				}
				player.release();
				player = null;
			}
			listener = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp.equals(player)) {
			player.stop();
			player.release();
			player = null;
		} else {
			mp.stop();
			mp.release();
		}
	
		if (listener!=null) {
			listener.onResult(true,0,0);
		}
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mp.equals(player)) {
			player.stop();
			player.release();
			player = null;
		} else {
			mp.stop();
			mp.release();
		}
		
		if (listener!=null) {
			listener.onResult(false,what,extra);
		}
		return false;
	}
	
	/**
	 * result is true on completion with what and extra at 0, or false with the MediaPlayer error
	 * codes.
	 */
	public static interface PlayListener{
		public void onResult(boolean result,int what,int extra);
	}

}
