/*
 * Adds no members, so an instance carries only what BaseResponse declares.
 */
package unnamed;

public class EmptyBaseBean extends BaseResponse {
}
