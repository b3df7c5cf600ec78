package unnamed;
public class GiftPageAdapter extends BasePagerAdapter {}
