/*
 * A BaseResponse subtype with no added members, which PrivacyService's report calls fill.
 */
package unnamed;

public class ActiveResponse extends BaseResponse {

}
