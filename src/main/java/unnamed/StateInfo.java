/*
 * Response holder with a public flag, count and level.
 */
package unnamed;

public class StateInfo extends BaseResponse {

  public boolean flag;

  public int     count;

  public int     level;
}
