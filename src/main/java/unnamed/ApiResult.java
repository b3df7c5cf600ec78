/*
 * Contract for responses holding a result code, error text and JSON data.
 */
package unnamed;

import org.json.JSONObject;

public interface ApiResult {
	public boolean isNoDate();
	public void setData(int _rc, String _err, JSONObject _data);

}
