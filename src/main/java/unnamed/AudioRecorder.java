/*
 * Records mono AAC audio from the microphone into a file in the shared record directory, named
 * from the record name given to the constructor. The expected order is startRecording, which
 * prepares a fresh recorder and deletes any earlier unsaved output, then stopRecording, then
 * saveRecording to keep the file under a new name or release to drop it. outputFile links these
 * steps: saving clears it, so only an unsaved recording is deleted by release or by the next
 * prepare.
 */
package unnamed;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class AudioRecorder implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener{
	private static final String TAG="acq";
	
	public File outputFile;
	private MediaRecorder recorder;
	private MediaPlayer player;
	private RecordListener listener;
	private String recordName;
	private int maxDuration;
	
	/**
	 * maxDuration goes to MediaRecorder.setMaxDuration, which takes milliseconds.
	 */
	public AudioRecorder(String recordName,int maxDuration) {
		this.recordName = recordName;
		this.maxDuration = maxDuration;
	}

	/**
	 * 得到语音目录
	 * @return  目录或创建的目录 创建失败返回null
	 */
	public static File getRecordDir(){
		// The path is the base directory plus /qkbutterfly/audio/record/; null is returned only
		// when the directory is missing and cannot be created.
		File file = new File(Navigator.getBaseDir() + "/qkbutterfly/audio/record/");
		if (!file.exists()) {
			if (!file.mkdirs()) {
				file = null;
			}
		}
		return file;
	}

	public boolean prepareRecorder(){
		// Deleting the previous output first means a recording that was never saved is discarded
		// when a new one starts.
		if (outputFile != null) {
			outputFile.delete();
		}
		outputFile = createOutputFile(recordName);
		if (outputFile == null) {
			return false;
		}
		recorder = new MediaRecorder();
		// The setters follow MediaRecorder's state order: audio source before output format,
		// format before encoder and output file, and all of them before prepare.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);//Android框架提供预定义常量,参见MediaRecorder
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
		recorder.setAudioSamplingRate(44100);
		recorder.setAudioChannels(1);//单声道
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setMaxDuration(maxDuration);
		recorder.setOutputFile(outputFile.getAbsolutePath());
		try{
			recorder.prepare();//准备录音
		} catch (IllegalStateException e) {
			// On a failed prepare the recorder is released and cleared so no half-configured
			// instance remains.
			e.printStackTrace();
			recorder.release();
			recorder = null;
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			return false;
		}
		return true;
	}

	private File createOutputFile(String name){
		// For the name "a" the file is record_a.amr.
		String output = "record_" + name + ".amr";
		return new File(getRecordDir(), output);
	}
	
	
	/**
	 * Returns false when preparing or starting fails, and in both cases recorder ends up null.
	 */
	public boolean startRecording(){
		if(prepareRecorder()){
			try {
				recorder.start();//开始录音
				return true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				recorder.release();
				recorder = null;
			}
		}
		return false;
	}
	
	
	/**
	 * If stop throws, the recorder is still released and cleared; with a null recorder the caught
	 * exception simply ends the call.
	 */
	public void stopRecording(){
		try {
			recorder.stop();//停止录音
			recorder.release();//释放MediaRecorder对象
			recorder = null;
		} catch (Exception e) {
			e.printStackTrace();
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
		}
	}
	
	/**
	 * 保存录音文件
	 * @param newName  新名字
	 */
	public void saveRecording(String newName){
		// Clearing outputFile keeps release and the next prepareRecorder from deleting the saved
		// recording.
		if(outputFile != null){
			File newFile = new File(getRecordDir(), newName);
			if (outputFile.renameTo(newFile)) {
				Logger.log(TAG,"saveFile:"+newName);
			}
			outputFile = null;
		}
	}
	
	
	/**
	 * Frees the recorder and player if present and deletes any unsaved output; errors are only
	 * logged.
	 */
	public void release(){
		try {
			if (recorder != null) {
				recorder.release();//释放MediaRecorder对象
				recorder = null;
			}
			if (player != null) {
				if(player.isPlaying()){
					player.stop();
				}
				player.release();
				player = null;
			}
			if (outputFile != null) {
				outputFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Like AudioPlayer, the finished player is stopped and released, then the listener gets (true,
	 * 0, 0).
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if(mp.equals(player)){
			player.stop();
			player.release();//释放MediaPlayer对象
			player = null;
		}
		else{
			mp.stop();
			mp.release();
		}
		if(listener!=null){
			listener.onResult(true,0,0);
		}
	}

	/**
	 * On error the listener gets false with the platform's what and extra codes; returning false
	 * marks the error as not handled.
	 */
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
		
		if(listener!=null){
			listener.onResult(false,what,extra);
		}
		return false;
	}
	
	/**
	 * isFullTime receives true from onCompletion and false from onError.
	 */
	public static interface RecordListener{
		public void onResult(boolean isFullTime,int what,int extra);
	}
}
