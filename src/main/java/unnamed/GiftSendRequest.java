/*
 * Carries one gift send from the live room: the gift, how many, and who receives it.
 */
package unnamed;

/**
 * 直播间一次送礼：礼物、数量、收礼人
 */
public class GiftSendRequest {

    // 房间主播
    public long targetId;
    public GiftItem gift;
    public int count;
    // 送给麦上所有人
    public boolean toAllSeats;
    // 选中的收礼人 uid，逗号分隔
    public String ids;

    public GiftSendRequest(long targetId, GiftItem gift, int count, boolean toAllSeats, String ids) {
        this.targetId = targetId;
        this.gift = gift;
        this.count = count;
        this.toAllSeats = toAllSeats;
        this.ids = ids;
    }

    /**
     * 单价乘数量
     */
    public int getCost() {
        // Int product, e.g. price 10 and count 99 give 990.
        return gift.price * count;
    }
}
