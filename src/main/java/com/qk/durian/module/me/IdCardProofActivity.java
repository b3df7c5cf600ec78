/*
 * Collects photos of both sides of an ID card through the detector screen and submits them for
 * verification. Tapping an image starts IDCardDetectActivity with request code 100 or 101.
 * onActivityResult decodes the returned bytes, shows the bitmap and saves it to frontFile or
 * backFile. For the front side it also posts the saved file to an external OCR endpoint via
 * postMultipart on a new thread. The commit button needs both files and uploads front then back
 * one after the other. Only when both return a URL does it call submitCardState, whose boolean
 * picks the result screen before this one finishes.
 */
package com.qk.durian.module.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.example.face.card.IDCardDetectActivity;
import com.example.face.card.ModelUtil;
import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ImageSaver;
import unnamed.LoadTask;
import unnamed.ServerApi;
import unnamed.ThreadPool;
import unnamed.ToastUtil;
import unnamed.UserDataManager;
import unnamed.UserSession;

public class IdCardProofActivity extends MyActivity {

	private ImageView frontImage;
	private ImageView backImage;
	private View commitView;
	private File frontFile = null;
	private File backFile = null;
	private String frontUrl;
	private String backUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_idcard_proof);
	}

	@Override
	public void initView() {
		setTitleText("身份验证");
		// The detector's license fetch is started here in initView, before the capture click
		// listeners are set.
		ModelUtil.startGetLicense(activity);

		frontImage = findViewById(R.id.iv_card_first);
		backImage = findViewById(R.id.iv_card_last);
		commitView = findViewById(R.id.tv_commit);
		frontImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 with request code 100 is the front side; the back uses 2 and 101, and
				// onActivityResult dispatches on the code.
				Intent intent = new Intent(activity, IDCardDetectActivity.class);
				intent.putExtra("type", 1);
				activity.startActivityForResult(intent, 100);
			}
		});

		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, IDCardDetectActivity.class);
				intent.putExtra("type", 2);
				activity.startActivityForResult(intent, 101);
			}
		});

		commitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both sides must have been captured and saved; otherwise only a toast is shown.
				if (frontFile != null && backFile != null) {
					showLoading(null);
					ThreadPool.execute(new Runnable() {
						@Override
						public void run() {
							// Upload category 9 is the front image; its response must carry a
							// non-empty url, or the chain stops with a failure toast.
							JSONObject data1 = ApiClient.parseData(ServerApi.uploadFile(9, frontFile, "card1.png", UserSession.getUid()));
							frontUrl = data1.optString("url");
							if (!TextUtils.isEmpty(frontUrl)) {
								// The back upload is queued onto the pool again from the UI
								// thread, so the two uploads run strictly in sequence and frontUrl
								// is set before backUrl is requested.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ThreadPool.execute(new Runnable() {
											@Override
											public void run() {
												JSONObject data2 = ApiClient.parseData(ServerApi.uploadFile(10, backFile, "card2.png", UserSession.getUid()));
												backUrl = data2.optString("url");
												if (!TextUtils.isEmpty(backUrl)) {
													activity.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															hideLoading();
															// submitCardState receives both URLs; a true result
															// opens the follow-up screen with type 1, false with
															// type 2, and this screen finishes in both cases.
															new LoadTask(activity, false) {
																@Override
																public Object doInBackground() {
																	return UserDataManager.getInstance().submitCardState(0, frontUrl, backUrl);
																}

																@Override
																public void onPostExecute(View v, Object result) {
																	boolean resultData = (boolean)result;
																	if (resultData) {
																		Intent intent = new Intent(activity, IdCardProofAgainActivity.class);
																		intent.putExtra("type", 1);
																		startActivity(intent);
																	}else {
																		Intent intent = new Intent(activity, IdCardProofAgainActivity.class);
																		intent.putExtra("type", 2);
																		startActivity(intent);
																	}
																	finish();
																}
															};
														}
													});
												}else {
													activity.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															hideLoading();
															ToastUtil.show("上传失败");
														}
													});
												}
											}
										});
									}
								});
							}else {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										hideLoading();
										ToastUtil.show("上传失败");
									}
								});
							}
						}
					});
				}else {
					ToastUtil.show("请先拍摄身份证");
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The detector returns the card image as encoded bytes under idcardimg_bitmap; they are
		// decoded, displayed and written to a file that the commit upload reads later.
		if(requestCode == 100 && resultCode == Activity.RESULT_OK){
			byte[] bis = data.getByteArrayExtra("idcardimg_bitmap");
			Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
			frontImage.setImageBitmap(bitmap);
			frontFile = ImageSaver.saveImage(activity,"id_card",bitmap);
			// The OCR response is only printed inside postMultipart and is not used further here.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> textParams = new HashMap<String, String>();
					//设置您申请的api_key和api_secret
					textParams.put("api_key", "YOUR_API_KEY");
					textParams.put("api_secret", "YOUR_API_SECRET");
					Map<String, String> fileparams = new HashMap<String, String>();
					//设置需要识别的图片路径
					fileparams.put("image", frontFile.toString());

					postMultipart("https://api.megvii.com/faceid/v3/ocridcard", textParams, fileparams);
				}
			}).start();
		}

		// The back side is only stored for upload; it is not sent for OCR.
		if(requestCode == 101 && resultCode == Activity.RESULT_OK){
			byte[] bis = data.getByteArrayExtra("idcardimg_bitmap");
			Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
			backImage.setImageBitmap(bitmap);
			backFile = ImageSaver.saveImage(activity,"id_card1",bitmap);
		}

	}

	// Sends text fields and files as multipart/form-data and returns the response body
	public String postMultipart(String url, Map<String, String> params, Map<String, String> files) {
		String res = "";
		HttpURLConnection conn = null;
		// Every part starts with CRLF, two dashes and this boundary, and the body ends with the
		// same marker followed by two more dashes.
		String boundary = "-----------12345654321-------------";
		try {
			URL url2 = new URL(url);
			conn = (HttpURLConnection) url2.openConnection();
			// The timeouts are 5 s to connect and 30 s to read. On any exception the stack trace
			// is printed and res is returned as it stands, which is empty unless the body was
			// already read.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setRequestProperty("Charset", "UTF-8");

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());

			if (params != null) {
				// Text fields go first; entries with a null value are skipped, and the whole block
				// is encoded as UTF-8 in one write.
				StringBuffer strBuf = new StringBuffer();
				Iterator iter = params.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
					String inputName = (String) entry.getKey();
					String inputValue = (String) entry.getValue();
					if (inputValue == null) {
						continue;
					}
					strBuf.append("\r\n").append("--").append(boundary).append("\r\n");
					strBuf.append("Content-Disposition: form-data; name=\"" + inputName + "\"\r\n\r\n");
					strBuf.append(inputValue);
				}
				out.write(strBuf.toString().getBytes("UTF-8"));
			}

			if (files != null) {
				Iterator iter_file = files.entrySet().iterator();
				while (iter_file.hasNext()) {
					Map.Entry<String, String> entry = (Map.Entry<String, String>) iter_file.next();
					String inputName = (String) entry.getKey();
					String inputValue = (String) entry.getValue();
					if (inputValue == null) {
						continue;
					}
					// Each value is a file path; the part's filename is its last path segment. The
					// content is streamed in 1024-byte chunks, and the input is closed even if a
					// read fails.
					File file = new File(inputValue);
					String filename = file.getName();
					StringBuffer strBuf = new StringBuffer();
					strBuf.append("\r\n").append("--").append(boundary).append("\r\n");
					strBuf.append("Content-Disposition: form-data; name=\"" + inputName + "\"; filename=\"" + filename + "\"\r\n");
					strBuf.append("Content-Type:application/octet-stream\r\n\r\n");
					// These part headers use the platform default charset, unlike the UTF-8 text
					// block.
					out.write(strBuf.toString().getBytes());

					DataInputStream in = new DataInputStream(new FileInputStream(file));
					int bytes = 0;
					byte[] bufferOut = new byte[1024];
					try {
						while ((bytes = in.read(bufferOut)) != -1) {
							out.write(bufferOut, 0, bytes);
						}
					} finally {
						in.close();
					}
				}
			}

			String foot = "\r\n--" + boundary + "--\r\n";
			out.write(foot.getBytes());
			out.flush();
			out.close();

			StringBuffer strBuf = new StringBuffer();
			BufferedReader reader = null;
			// A 200 response is read from the input stream and anything else from the error
			// stream, so res holds the body either way; each line gets a trailing newline.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line = null;
				while ((line = reader.readLine()) != null) {
					strBuf.append(line).append("\n");
				}
				res = strBuf.toString();
				reader.close();
			} else {
				reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
				String line = null;
				while ((line = reader.readLine()) != null) {
					strBuf.append(line).append("\n");
				}
				res = strBuf.toString();
				reader.close();
			}
			System.out.println("===sdsadsa===" + res);
		} catch (Exception e) {
			System.out.println("发送POST请求出错。" + e);
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return res;
	}
}
