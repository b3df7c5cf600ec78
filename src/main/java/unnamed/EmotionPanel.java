/*
 * Drives an input panel with three tabs: an emoticon grid pager and two gift pagers fed by
 * LiveRoomManager's expression and game lists. The constructor binds views and tab clicks, but the
 * pagers get adapters only in setupPagers, which has to run after those lists are loaded. Emoticon
 * taps reach SelectionListener.onEmoticonSelected through onItemClick, and gift taps go to
 * onGiftSelected. Both gift pagers read and write the static KeyboardUtils.currentPosition, so the
 * page chosen in one becomes the start page of both on the next setup.
 */
package unnamed;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.qk.durian.R;
import com.qk.durian.gson.BoxClassInfo;
import com.qk.durian.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

public class EmotionPanel implements OnItemClickListener {
  /**
   * Implemented by the owning screen. Emoticon strings can include the delete cell's sentinel
   * text, because onItemClick drops only empty strings.
   */
  public static interface SelectionListener {
    void onEmoticonSelected(String emoticon);

    void onGiftSelected(BoxClassInfo gi);
  }

  /**
   * Source list for the emoticon pages; getEmoticon indexes into it and EmoticonPagerAdapter sizes
   * its pages from its length.
   */
  public static final String[] EMOTICONS    = { "\uD83D\uDE04", "\uD83D\uDE37", "\uD83D\uDE02", "\uD83D\uDE1D", "\uD83D\uDE32", "\uD83D\uDE33", "\uD83D\uDE31", "\uD83D\uDE14", "\uD83D\uDE09", "\uD83D\uDE0C",
      "\uD83D\uDE12", "\uD83D\uDE2D", "\uD83D\uDE22", "\uD83D\uDE0F", "\uD83D\uDE0E", "\uD83D\uDE0B", "\uD83D\uDE0D", "\uD83D\uDE18", "\uD83D\uDE2C", "\uD83D\uDE10", "\uD83D\uDC7F", "\uD83C\uDF1A", "\uD83D\uDC4C",
      "\uD83D\uDCAA", "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4A", "\uD83D\uDCA4", "\uD83C\uDF7B", "\uD83D\uDC9D", "\uD83D\uDE4F", "\uD83D\uDCB0", "\uD83C\uDF88", "\uD83C\uDF6D", "\uD83C\uDF81", "\uD83C\uDF82",
      "\uD83D\uDCA9", "\uD83D\uDC40", "\uD83D\uDC36", "\uD83D\uDE48", "\uD83D\uDE49", "\uD83C\uDF4C", "\uD83D\uDCA3", "\uD83D\uDC94" };

  private MyActivity        activity        = null;

  private ViewPager         emotionPager;

  private LinearLayout      emotionDots;

  private ViewPager         changePager;

  private LinearLayout      changeDots;

  private SelectionListener listener;

  private View              tabOne;

  private View              tabTwo;

  private View              tabThree;

  private GiftPagerAdapter  bigGiftPager;

  private GiftPagerAdapter  smallGiftPager;

  private View              emoticonPanel;

  private View              gamesPanel;

  private View              gameSmallPanel;

  /**
   * view must contain every id looked up here. Tabs are wired at once, but the pagers have no
   * adapter until setupPagers runs.
   */
  public EmotionPanel(MyActivity activity, SelectionListener listener, View view) {
    super();
    this.activity = activity;
    emotionPager = (ViewPager) view.findViewById(R.id.viewpager_emotion);
    emotionDots = (LinearLayout) view.findViewById(R.id.v_emotion_dot);

    changePager = (ViewPager) view.findViewById(R.id.vp_change);
    changePagerSmall = (ViewPager) view.findViewById(R.id.vp_change_small);
    changeDots = (LinearLayout) view.findViewById(R.id.v_change_round);
    changeDotsSmall = (LinearLayout) view.findViewById(R.id.v_change_round_small);
    tabOne = view.findViewById(R.id.v_one);
    tabTwo = view.findViewById(R.id.v_two);
    tabThree = view.findViewById(R.id.v_three);
    emoticonPanel = view.findViewById(R.id.v_biao_qing);
    gamesPanel = view.findViewById(R.id.v_games);
    gameSmallPanel=view.findViewById(R.id.v_game_small);
    this.listener = listener;
    setupTabListeners();
  }

  private ViewPager             changePagerSmall;

  private EmoticonPagerAdapter  emoticonAdapter;

  private LinearLayout          changeDotsSmall;

  /**
   * 设置table监听
   */
  public void setupTabListeners() {
    // Each tab shows exactly one of the three panels, highlights itself with #f2f2f2 and resets
    // the other two tabs to white.
    tabOne.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        emoticonPanel.setVisibility(View.VISIBLE);
        gamesPanel.setVisibility(View.GONE);
        gameSmallPanel.setVisibility(View.GONE);
        tabOne.setBackgroundColor(Color.parseColor("#f2f2f2"));
        tabTwo.setBackgroundColor(Color.WHITE);
        tabThree.setBackgroundColor(Color.WHITE);

      }
    });
    tabTwo.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        emoticonPanel.setVisibility(View.GONE);
        gamesPanel.setVisibility(View.VISIBLE);
        gameSmallPanel.setVisibility(View.GONE);
        tabOne.setBackgroundColor(Color.WHITE);
        tabTwo.setBackgroundColor(Color.parseColor("#f2f2f2"));
        tabThree.setBackgroundColor(Color.WHITE);

      }
    });
    tabThree.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        emoticonPanel.setVisibility(View.GONE);
        gamesPanel.setVisibility(View.GONE);
        gameSmallPanel.setVisibility(View.VISIBLE);
        tabOne.setBackgroundColor(Color.WHITE);
        tabTwo.setBackgroundColor(Color.WHITE);
        tabThree.setBackgroundColor(Color.parseColor("#f2f2f2"));

      }
    });
  }

  /**
   * Builds fresh adapters on each call. The emoticon pager always opens on page 0, while both gift
   * pagers open on the shared static position; if that position is past a list's page count, no
   * dot is highlighted.
   */
  public void setupPagers() {
    emoticonAdapter = new EmoticonPagerAdapter(this);
    emotionPager.setAdapter(emoticonAdapter);
    emotionPager.addOnPageChangeListener(emoticonAdapter);
    emotionPager.setCurrentItem(0);

    // Type 1 puts this pager's dots into changeDots; any other type uses changeDotsSmall.
    bigGiftPager = new GiftPagerAdapter(LiveRoomManager.getInstance().getExpressionList(),  1);
    changePager.setAdapter(bigGiftPager);
    changePager.addOnPageChangeListener(bigGiftPager);
    changePager.setCurrentItem(KeyboardUtils.currentPosition);

    smallGiftPager = new GiftPagerAdapter(LiveRoomManager.getInstance().getGameList(), 2);
    changePagerSmall.setAdapter(smallGiftPager);
    changePagerSmall.addOnPageChangeListener(smallGiftPager);
    changePagerSmall.setCurrentItem(KeyboardUtils.currentPosition);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Items are EmoticonAdapter strings. Blank filler cells fail the emptiness check and are
    // ignored, while the delete cell's text is passed on like an emoticon.
    String item = (String) parent.getItemAtPosition(position);
    if (!TextUtils.isEmpty(item)) {
      if (listener != null) {
        listener.onEmoticonSelected(item);
      }
    }
  }

  /**
   * Out-of-range indexes, such as filler cells on the last page, yield an empty string instead of
   * throwing.
   */
  public String getEmoticon(int index) {
    if (index >= 0 && index < EMOTICONS.length) {
      return EMOTICONS[index];
    }
    return "";
  }

  // True for characters outside the XML-valid ranges, such as surrogate halves
  public boolean isValidChar(char c) {
    // For example, a high surrogate such as 0xD83D returns true and 0x41 returns false. The last
    // range test always holds because a char never exceeds 0xFFFF.
    return c != 0x0 && c != 0x9 && c != 0xA && c != 0xD && (c < 0x20 || c > 0xD7FF) && (c < 0xE000 || c > 0xFFFD)
        && (c < 0x10000 || c > 0x10FFFF);
  }

  /**
   * Lays emoticons out 20 per page in a 7-column grid and keeps the page dots in emotionDots in
   * step with the selected page.
   */
  class EmoticonPagerAdapter extends BasePagerAdapter implements OnPageChangeListener {

    private OnItemClickListener listener;

    private LayoutInflater      inflater;

    private List<ImageView>     dots = new ArrayList<ImageView>();

    public EmoticonPagerAdapter(OnItemClickListener listener) {
      this.listener = listener;
      inflater = LayoutInflater.from(activity);
      updateDots(0);
    }

    @Override
    public int getCount() {
      // Ceiling of length/20: with 44 entries, 44/20 is 2 with remainder 4, giving 3 pages.
      int count = EMOTICONS.length / 20;
      if (EMOTICONS.length % 20 > 0) {
        count += 1;
      }
      return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
      return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      GridView gv = (GridView) inflater.inflate(R.layout.item_chat_emoticon, null);
      gv.setNumColumns(7);
      // Each page gets its own EmoticonAdapter for its page index, and cell taps go to the panel's
      // onItemClick.
      gv.setAdapter(new EmoticonAdapter(activity, EmotionPanel.this, position, 20));
      gv.setOnItemClickListener(listener);
      container.addView(gv);
      return gv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override
    public void onPageScrolled(int pos, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int pos) {
      updateDots(pos);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    private void updateDots(int pos) {
      int pt = DensityUtil.dp(5);
      // Dots are only ever added, never removed, and surplus dots are hidden. The selected
      // drawable is set after the normal one so that it overrides it, and a pos outside the page
      // range leaves every dot unselected.
      while (dots.size() < this.getCount()) {
        ImageView iv = new ImageView(activity);
        LayoutParams lp = new LayoutParams(pt, pt);
        lp.setMargins(pt, 0, pt, 0);
        iv.setLayoutParams(lp);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        dots.add(iv);
        emotionDots.addView(iv);
      }
      for (int i = 0; i < dots.size(); i++) {
        ImageView iv = dots.get(i);
        if (i < this.getCount()) {
          iv.setVisibility(View.VISIBLE);
          iv.setImageResource(R.drawable.shape_emoticon_dot_n);
        } else {
          iv.setVisibility(View.GONE);
        }
        if (i == pos) {
          iv.setImageResource(R.drawable.shape_emoticon_dot_s);
        }
      }
    }
  }

  /**
   * Shows gifts 8 per page in a 4-column grid through ClassListAdapter, with dots in a container
   * picked by type. Selecting a page stores it in KeyboardUtils.currentPosition.
   */
  class GiftPagerAdapter extends BasePagerAdapter implements OnPageChangeListener {

    private LayoutInflater      inflater;

    private List<ImageView>     dots = new ArrayList<ImageView>();

    public List<BoxClassInfo> gifts;

    public int                  type;

    public GiftPagerAdapter(List<BoxClassInfo> gifts, int type) {
      inflater = LayoutInflater.from(activity);
      this.gifts = gifts;
      this.type = type;
      // gifts has to be assigned first, because updateDots calls getCount, which reads
      // gifts.size().
      updateDots(KeyboardUtils.currentPosition);
    }

    @Override
    public int getCount() {
      // Ceiling of size/8: 11 gifts give 1 with remainder 3, so 2 pages; an empty list gives 0
      // pages.
      int count = gifts.size() / 8;
      if (gifts.size() % 8 > 0) {
        count += 1;
      }
      return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
      return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      GridView gv = (GridView) inflater.inflate(R.layout.item_chat_gift, null);
      gv.setNumColumns(4);

      ClassListAdapter giftAdapter = new ClassListAdapter(activity, 2);
      gv.setAdapter(giftAdapter);

      List<BoxClassInfo> items;
      // Slices this page out of the full list. With 11 gifts, page 1 has (1+1)*8 = 16 > 11, so it
      // takes subList(8, 11), which is three items. subList returns a view backed by gifts.
      if ((position + 1) * 8 > gifts.size()) {
        items = gifts.subList(position * 8, gifts.size());
      } else {
        items = gifts.subList(position * 8, (position + 1) * 8);
      }
      giftAdapter.setItems(items);
      giftAdapter.notifyDataSetChanged();

      final List<BoxClassInfo> is = items;
      gv.setOnItemClickListener(new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // The click position is relative to the page slice, so it indexes is rather than gifts.
          // The chosen item goes to the panel's SelectionListener.
          listener.onGiftSelected(is.get(position));
        }
      });
      container.addView(gv);
      return gv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override
    public void onPageScrolled(int pos, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int pos) {
      // The position is stored before updateDots, so the shared position always matches the last
      // page selected in either gift pager.
      KeyboardUtils.currentPosition = pos;
      updateDots(pos);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    private void updateDots(int pos) {
      // The two branches are identical except for the container that receives new dots.
      if (type == 1) {
        int pt = DensityUtil.dp(5);
        while (dots.size() < this.getCount()) {
          ImageView iv = new ImageView(activity);
          LayoutParams lp = new LayoutParams(pt, pt);
          lp.setMargins(pt, 0, pt, 0);
          iv.setLayoutParams(lp);
          iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
          dots.add(iv);
          changeDots.addView(iv);
        }
        for (int i = 0; i < dots.size(); i++) {
          ImageView iv = dots.get(i);
          if (i < this.getCount()) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.drawable.shape_emoticon_dot_n);
          } else {
            iv.setVisibility(View.GONE);
          }
          if (i == pos) {
            iv.setImageResource(R.drawable.shape_emoticon_dot_s);
          }
        }
      } else {
        int pt = DensityUtil.dp(5);
        while (dots.size() < this.getCount()) {
          ImageView iv = new ImageView(activity);
          LayoutParams lp = new LayoutParams(pt, pt);
          lp.setMargins(pt, 0, pt, 0);
          iv.setLayoutParams(lp);
          iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
          dots.add(iv);
          changeDotsSmall.addView(iv);
        }
        for (int i = 0; i < dots.size(); i++) {
          ImageView iv = dots.get(i);
          if (i < this.getCount()) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.drawable.shape_emoticon_dot_n);
          } else {
            iv.setVisibility(View.GONE);
          }
          if (i == pos) {
            iv.setImageResource(R.drawable.shape_emoticon_dot_s);
          }
        }
      }

    }
  }
}
