/*
 * A list that also carries a response's result code, error text and JSON data, so parsed items and
 * their status travel together.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * net data response
 *
 */
public class ApiResultList<E> extends ArrayList<E> implements ApiResult {

	private int rc;
	private String error;
	private JSONObject data;
	private String dataStr;
	/**
	 * 0 until setNoDate is called, then 1 for true and 2 for false; at 0, isNoDate falls back to
	 * whether the list is empty.
	 */
	private int noDateState;

	public final JSONObject getData() {
		if (data == null) {
			data = new JSONObject();
		}
		return data;
	}

	public final void setDataStr(String dataStr) {
		this.dataStr = dataStr;
	}

	public final boolean isNoDate() {
		switch (noDateState) {
		case 0:
			return size() == 0;
		case 1:
			return true;
		case 2:
			return false;
		default:
			return false;
		}
	}

	public final void setNoDate(boolean isNoDate) {
		noDateState = isNoDate ? 1 : 2;
	}

	@Override
	public final void setData(int rc,String error,JSONObject data){
		this.rc = rc;
		this.error = error;
		this.data = data;
	}

}
