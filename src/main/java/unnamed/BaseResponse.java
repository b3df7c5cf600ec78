/*
 * Holds one network response: result code, error text and JSON data, with helpers to test the
 * code, show the error and parse the data. Subclasses override readJson, and readData calls it
 * only when there is JSON, so a subclass parser never receives null.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * net data response
 *
 */
public class BaseResponse implements ApiResult {

	protected final String TAG;
	{
		// Set to the runtime class's simple name, so subclasses log under their own name.
		TAG = getClass().getSimpleName();
	}

	public BaseResponse(){}

	private int rc;
	private String error;
	private JSONObject data;
	private String dataStr;
	private boolean isNoDate;

	public final int getRC() {
		return rc;
	}

	public final void setRC(int code) {
		this.rc = code;
	}

	public final String getError() {
		return error;
	}

	public final void setError(String error) {
		this.error = error;
	}

	/**
	 * Lazily creates an empty object, so callers never get null.
	 */
	public final JSONObject getData() {
		if (data == null) {
			data = new JSONObject();
		}
		return data;
	}

	public final void setData(JSONObject data) {
		this.data = data;
	}

	/**
	 * Computed once from data and cached, so a later setData does not refresh it; with no data it
	 * becomes the empty string.
	 */
	public final String getDataStr() {
		if (dataStr == null) {
			dataStr = (data == null ? "" : data.toString());
		}
		return dataStr;
	}

	public final void setDataStr(String dataStr) {
		this.dataStr = dataStr;
	}

	public final boolean isNoDate() {
		return isNoDate;
	}

	public final void setNoDate(boolean isNoDate) {
		this.isNoDate = isNoDate;
	}
	
	@Override
	public final void setData(int rc,String error,JSONObject data){
		this.rc = rc;
		this.error = error;
		this.data = data;
	}

	/**
	 * 判断请求状态  return rc==1
	 */
	public final boolean isOK() {
		return rc == 1 ;
	}
	/**
	 * rc starts at 0, so this is true until a code is set.
	 */
	public final boolean isDefault() {
		return rc == 0 ;
	}
	/**
	 * error 不为空 则显示  并且 return true;
	 */
	public final boolean promptError() {
		if (!TextUtils.isEmpty(error)) {
			ToastUtil.show(error);
			return true;
		}
		return false;
	}

	/**
	 * 解析数据, json 为空时不解析
	 */
	public final void readData(JSONObject json) throws JSONException {
		if (json == null) {
			if (AppConfig.debug) {
				ToastUtil.show("data null");
			}
			return;
		}

		readJson(json);
	}
	/**
	 *   read data
	 * @throws JSONException
	 */
	public final void readData() throws JSONException {
		// Passes the raw field rather than getData(), so a response with no data skips parsing.
		readData(data);
	}

	/**
	 * TAG = printData:
	 * @param json
	 */
	public final void printData(JSONObject json){
		if (AppConfig.debug) {
		Logger.log(TAG, "printData : "+(json==null?"null":json.toString()));
		}
	}
	
	/**
	 * Empty hook for subclasses; it receives the non-null JSON from readData.
	 */
	public void readJson(JSONObject jo) throws JSONException {

	}
	

}
