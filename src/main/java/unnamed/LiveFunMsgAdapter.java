/*
 * Binds live-room chat messages into one row layout for a RecyclerView adapter. convert reads
 * ChatMessage2 fields, chiefly messageType, itemLevel and isPlainMessage, to choose which parts of
 * the row show and in which colours, and sets visibility on both branches of most checks since
 * rows are recycled. Icons beside text and bubble backgrounds load on ThreadPool and are applied
 * back on the activity's UI thread only if the view still shows the same text object or still
 * carries the same tag key. Follow and share prompt rows leave callbacks with LiveRoomManager that
 * later remove the item from the list.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LiveFunMsgAdapter extends BaseRecyclerAdapter<ChatMessage2> {

  /**
   * Upper bound in pixels for the tv_content_more bubble width, fixed at construction as screen
   * width minus 130 dp and applied on every bind in convert.
   */
  private float maxTextWidth;
  private float gapPx;
  private ChatListener2 listener;

  public LiveFunMsgAdapter(MyActivity activity, ChatListener2 listener) {
    super(activity);
    this.activity = activity;
    this.listener = listener;
    maxTextWidth = DensityUtil.screenWidth - DensityUtil.dp(130);
    gapPx = DensityUtil.dp(31);
  }

  @Override
  protected int getItemLayout(int type, ChatMessage2 item) {
    // Every message type shares this one layout, so convert must undo whatever a previous bind
    // showed in a recycled row.
    return R.layout.item_live_fun_msg;
  }

  @Override
  protected void convert(ViewHolder holder, ChatMessage2 item, int pos) {
    View msgView = holder.getView(R.id.v_msg);
    TextView tagView = (TextView) holder.getView(R.id.tv_tag);
    View wealthLevel = holder.getView(R.id.v_wealth_level);
    View CharmLevel = holder.getView(R.id.v_charm_level);
    TextView nameView = (TextView) holder.getView(R.id.tv_name);
    ImageView gameView = (ImageView) holder.getView(R.id.iv_game);
    SimpleDraweeView giftView = (SimpleDraweeView) holder.getView(R.id.iv_gift);
    TextView contentView = (TextView) holder.getView(R.id.tv_content);
    TextView contentMoreView = (TextView) holder.getView(R.id.tv_content_more);
    SimpleDraweeView headView = (SimpleDraweeView) holder.getView(R.id.iv_user_head);
    contentMoreView.setMaxWidth((int) maxTextWidth);
    View v2004 = holder.getView(R.id.v_follow);
    TextView tv2004 = (TextView) holder.getView(R.id.tv_follow);
    TextView titleView = (TextView) holder.getView(R.id.tv_share_title);
    TextView centerView = (TextView) holder.getView(R.id.tv_share_center);
    SimpleDraweeView decorationView = (SimpleDraweeView) holder.getView(R.id.iv_decoration_url);

    // Type 2005 shows the follow panel, with its own background and texts put back in case the row
    // last showed a share prompt. After following the anchor succeeds, the prompt row is removed.
    if (item.messageType == 2005) {
      v2004.setVisibility(View.VISIBLE);
      v2004.setBackgroundResource(0);
      titleView.setText("关注主播");
      centerView.setText("喜欢主播就关注一下吧，开播早知道~");
      tv2004.setText("关注");
      tv2004.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Navigator.followUser(activity, LiveRoomManager.getInstance().roomId,
              true, new Runnable() {
                @Override public void run() {
                  try {
                    removeItem(item);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              }, null, true);

        }
      });
      // The room manager keeps this listener, so a later refresh removes the item captured at this
      // bind.
      LiveRoomManager.getInstance().setRefreshListener(new LiveRoomManager.RefreshListener() {
        @Override public void onRefresh() {
          removeItem(item);
        }
      });
    } else if (item.messageType == 2013) {
      // Type 2013 reuses the same panel as a share prompt with its own background. The int
      // listener left with LiveRoomManager shows a toast and removes this item when it fires; the
      // button itself only forwards pos to countListener, when one is set, and removes nothing.
      v2004.setVisibility(View.VISIBLE);
      v2004.setBackgroundResource(R.drawable.ic_live_share_bg);
      centerView.setText("喜欢我的直播，召唤好友一起来听吧~");
      titleView.setText("分享直播");
      tv2004.setText("分享");
      LiveRoomManager.getInstance().setIntListener(new LiveRoomManager.IntChangeListener() {
        @Override public void onIntChanged(int value) {
          ToastUtil.show("分享成功");
          removeItem(item);
        }
      });
      tv2004.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (LiveRoomManager.getInstance().countListener != null) {
            LiveRoomManager.getInstance().countListener.onCountChanged(pos);
          }
        }
      });
    } else {
      v2004.setVisibility(View.GONE);
    }

    // itemLevel 2 and 3 each get a labelled tag with its own background colour; any other level
    // hides the tag so a recycled row keeps no old label.
    switch (item.itemLevel) {
      case 2:
        tagView.setText("主播");
        tagView.setBackgroundColor(-3567617);
        tagView.setVisibility(View.VISIBLE);
        break;
      case 3:
        tagView.setText("房管");
        tagView.setBackgroundColor(-9324310);
        tagView.setVisibility(View.VISIBLE);
        break;
      default:
        tagView.setVisibility(View.GONE);
        break;
    }

    // Plain messages with messageType 1 and serverTime 1000 are drawn as one green tv_content line
    // with the header block hidden; other plain messages show the header block with avatar, wealth
    // and charm levels instead of tv_content.
    if (item.isPlainMessage()) {
      if (item.messageType == 1
          && item.serverTime == 1000L) {
        decorationView.setVisibility(View.GONE);
        wealthLevel.setVisibility(View.GONE);
        msgView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(item.messageText);
        // The icon URL is reasonCode when set, otherwise senderName. setTextWithIcon must run
        // after setText above, because it snapshots the current text and only appends its icon if
        // that same text object is still shown when the bitmap arrives.
        if (!TextUtils.isEmpty(item.reasonCode)) {
          setTextWithIcon(contentView, item.reasonCode, item.messageText);
        } else if (!TextUtils.isEmpty(item.senderName)) {
          setTextWithIcon(contentView, item.senderName, item.messageText);
        }
        // Setting the colour after setTextWithIcon is harmless: that call only snapshots the text,
        // and the colour stays when the icon version later replaces the text.
        contentView.setTextColor(Color.parseColor("#00ff00"));
      } else {
        UiUtils.setWealthLevel(item.itemIndex, wealthLevel);
        UiUtils.setCharmLevel(item.itemId, CharmLevel);
        ImageLoader.loadAvatar(headView, item.bubbleText);
        msgView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        // Tapping the avatar passes the item to the listener's onMessageRemoved.
        headView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            listener.onMessageRemoved(item);
          }
        });
      }
    } else {
      decorationView.setVisibility(View.GONE);
      wealthLevel.setVisibility(View.GONE);
      msgView.setVisibility(View.GONE);
      contentView.setVisibility(View.VISIBLE);
      contentView.setText(item.messageText);
      // Type 4 from userId -1 gets a fixed pink; every other non-plain message starts from
      // getTypeColor.
      if (item.messageType == 4 && item.userId == -1L) {
        contentView.setTextColor(Color.parseColor("#fe81a7"));
      } else {
        contentView.setTextColor(getTypeColor(item));
        if (item.messageType == 100 && item.userId == -100L) {
          // Type 100 from userId -100 recolours only the first five characters; setSpan throws if
          // messageText is shorter than five. The builder replaces the plain text set above.
          SpannableStringBuilder builder1 = new SpannableStringBuilder(item.messageText);
          ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ffdf06"));
          builder1.setSpan(span, 0, 5, 33);
          contentView.setText(builder1);
        }
        // getTypeColor has no case for 1021 and would return light grey, so the yellow is set
        // after it.
        if (item.messageType == 1021) {
          contentView.setTextColor(Color.parseColor("#ffdf06"));
        }
      }
      // Same icon rule as in the plain branch. When the icon arrives the text is rebuilt from
      // plain messageText, so the partial yellow span of type 100 is not kept.
      if (!TextUtils.isEmpty(item.reasonCode)) {
        setTextWithIcon(contentView, item.reasonCode, item.messageText);
      } else if (!TextUtils.isEmpty(item.senderName)) {
        setTextWithIcon(contentView, item.senderName, item.messageText);
      }
    }

    // bubbleUrl is used as the displayed name text here; an empty value hides the name view. With
    // a value, a tap goes to onMessageRemoved and a long press is bound through NameplateManager
    // with serverTime and bubbleUrl.
    if (TextUtils.isEmpty(item.bubbleUrl)) {
      nameView.setVisibility(View.GONE);
    } else {
      nameView.setText(item.bubbleUrl);
      nameView.setTextColor(getNameColor(item));
      nameView.setVisibility(View.VISIBLE);
      nameView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          listener.onMessageRemoved(item);
        }
      });
      NameplateManager.getInstance().bindUserInfoLongClick(activity, nameView, item.serverTime,
          item.bubbleUrl);
    }

    // 表情
    if (item.expression != null) {
      gameView.setVisibility(View.VISIBLE);
      // Ids above 1000 are local frame animations from setExpressionImage; the image is cleared
      // first so an id without a case leaves the view empty instead of the recycled row's old
      // drawable. An AnimationDrawable set as an image must be started explicitly. Lower ids go to
      // GiftEffectController.
      if (item.expression.id > 1000) {
        gameView.setImageResource(0);
        setExpressionImage(gameView, item.expression.id);
        if (gameView.getDrawable() instanceof AnimationDrawable) {
          ((AnimationDrawable) gameView.getDrawable()).start();
        }
      } else {
        GiftEffectController.playExpression(item.expression, gameView);
      }
    } else {
      // Clearing the image before hiding keeps an earlier expression from reappearing when the row
      // is reused.
      gameView.setImageResource(0);
      gameView.setVisibility(View.GONE);
    }

    // tv_content_more repeats messageText in the bubble, coloured by type; here only reasonCode
    // adds an icon, senderName does not.
    if (!TextUtils.isEmpty(item.messageText)) {
      contentMoreView.setVisibility(View.VISIBLE);
      contentMoreView.setText(item.messageText);
      contentMoreView.setTextColor(getTypeColor(item));
      if (!TextUtils.isEmpty(item.reasonCode)) {
        setTextWithIcon(contentMoreView, item.reasonCode, item.messageText);
      }
    } else {
      contentMoreView.setVisibility(View.GONE);
    }

    // Type 3 texts starting with @ override the type colour just set; this must run before the
    // background step, which reads the colour back with getCurrentTextColor.
    if (item.messageText != null
        && item.messageType == 3
        && item.messageText.startsWith("@")) {
      contentMoreView.setTextColor(Color.parseColor("#ffe4fc"));
    }

    // A non-empty extraJson is passed as both cache key and image URL of a nine-patch bubble, with
    // wider side padding. checkedTextColor 0 means the colour read here is applied at once and
    // never swapped. Without extraJson the bubble gets the default shape background and even 10 dp
    // padding.
    if (!TextUtils.isEmpty(item.extraJson)) {
      contentMoreView.setPadding(DensityUtil.dp(20), DensityUtil.dp(10),
          DensityUtil.dp(20), DensityUtil.dp(10));
      setNinePatchBackground(contentMoreView, item.extraJson,
          contentMoreView.getCurrentTextColor(), 0);
    } else {
      contentMoreView.setPadding(DensityUtil.dp(10), DensityUtil.dp(10),
          DensityUtil.dp(10), DensityUtil.dp(10));
      contentMoreView.setBackgroundResource(R.drawable.shape_live_fun_msg_bg);
    }

    // The copy-on-long-press is only added for super users or in debug mode; returning false lets
    // the long press go on to other handling.
    if (UserSession.isSuper() || AppConfig.debugMode) {
      contentMoreView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override public boolean onLongClick(View v) {
          KeyboardUtils.copyText(activity, item.messageText, true);
          return false;
        }
      });
    }
  }

  /**
   * Bubble bitmaps by key; a stored null records that the loaded image had no nine-patch chunk.
   * Created on first use and wrapped synchronized because the worker thread writes it while the UI
   * thread reads it.
   */
  private Map<String, Bitmap> bitmapCache;

  /**
   * Sets a nine-patch background loaded from key, else the default shape background. The tag is
   * set to key first so an asynchronous load only applies if the view, perhaps rebound meanwhile,
   * still carries that key. textColor goes with the default background and a non-zero
   * checkedTextColor with the nine-patch; with 0, textColor is applied once at the start and left.
   * Example: convert passes 0, so only the first applyTextColor call runs.
   */
  private void setNinePatchBackground(final View view, String key, int textColor,
      int checkedTextColor) {
    final boolean needCheckedTextColor = checkedTextColor != 0;
    if (!needCheckedTextColor) {
      applyTextColor(view, textColor);
    }
    try {
      view.setTag(key);
      if (!TextUtils.isEmpty(key)) {
        if (bitmapCache == null) {
          bitmapCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
        }
        // containsKey rather than get tells a cached null (no nine-patch, never retried) apart
        // from a key never loaded.
        if (bitmapCache.containsKey(key)) {
          Bitmap bitmap = bitmapCache.get(key);
          if (bitmap != null) {
            view.setBackground(new NinePatchDrawable(activity.getResources(),
                bitmap, bitmap.getNinePatchChunk(), new Rect(), null));
            if (needCheckedTextColor) {
              applyTextColor(view, checkedTextColor);
            }
          } else {
            Logger.info(logTag, "setPop exist no 9");
            view.setBackgroundResource(R.drawable.shape_live_fun_msg_bg);
            if (needCheckedTextColor) {
              applyTextColor(view, textColor);
            }
          }
        } else {
          // On a miss the default background shows at once while the bitmap loads on ThreadPool.
          view.setBackgroundResource(R.drawable.shape_live_fun_msg_bg);
          if (needCheckedTextColor) {
            applyTextColor(view, textColor);
          }
          final String url = key;
          final int textCheckedColor = checkedTextColor;
          final boolean needCheckTextColor = needCheckedTextColor;
          ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
              try {
                final Bitmap bitmap = ImageLoader.loadBitmap(url);
                if (bitmap != null) {
                  // Only bitmaps with a valid nine-patch chunk are cached for use; the drawable is
                  // set inside runOnUiThread because views may only be touched on the UI thread.
                  if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
                    bitmapCache.put(key, bitmap);
                    activity.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        try {
                          Object tag =  view.getTag();
                          // The tag check drops the result if the view was rebound to another key
                          // while loading.
                          if (tag != null && tag.equals(url)) {
                            System.out.println("=图片=1==="+url);
                            view.setBackground(new NinePatchDrawable(activity.getResources(),
                                bitmap, bitmap.getNinePatchChunk(), new Rect(), null));
                            if (needCheckTextColor) {
                              applyTextColor(view, textCheckedColor);
                            }
                          }
                        } catch (Exception e) {
                          e.printStackTrace();
                          Logger.error(logTag, "setPop e3:" + e.getMessage());
                        }
                      }
                    });
                  } else {
                    Logger.info(logTag, "setPop load no 9");
                    // Caching null stops later binds from loading this key again. A failed load
                    // below caches nothing, so the next bind with this key tries again.
                    bitmapCache.put(key, null);
                  }
                } else {
                  Logger.info(logTag, "setPop load fail");
                }
              } catch (Exception e) {
                e.printStackTrace();
                Logger.error(logTag, "setPop e2:" + e.getMessage());
              }
            }
          });
        }
      } else {
        // An empty key gets the default background; with a checked colour it is still the checked
        // colour that is applied here.
        view.setBackgroundResource(R.drawable.shape_live_fun_msg_bg);
        if (needCheckedTextColor) {
          applyTextColor(view, checkedTextColor);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      Logger.error(logTag, "setPop e1:" + e.getMessage());
    }
  }

  private void applyTextColor(View view, int color) {
    // Views that are not TextViews keep their colours; only their background changes.
    if (view instanceof TextView) {
      ((TextView) view).setTextColor(color);
    }
  }

  /**
   * Maps messageType to a text colour: 15 and 16 share type 1's colour, 4 and 100 share one, and
   * any type without a case, such as 1021 or 2005, gets light grey.
   */
  private int getTypeColor(ChatMessage2 item) {
    switch (item.messageType) {
      case 1:
        return Color.parseColor("#fffaa6");
      case 2:
        return Color.parseColor("#08e16c");
      case 3:
        return Color.parseColor("#ffffff");
      case 4:
        return Color.parseColor("#14cdbb");
      case 5:
        return Color.parseColor("#FFDF06");
      case 6:
        return Color.parseColor("#ff6406");
      case 7:
        return Color.parseColor("#bdbdbd");
      case 8:
        return Color.parseColor("#8BEE80");
      case 15:
      case 16:
        return Color.parseColor("#fffaa6");
      case 100:
        return Color.parseColor("#14cdbb");

      default:
        return Color.LTGRAY;
    }
  }

  /**
   * Loads the image at url scaled to 18 by 16 dp off the UI thread, then replaces the view's text
   * with text followed by the image. The snapshot is compared by reference, so any setText after
   * this call, even with the same characters, cancels the icon. The ImageSpan covers both
   * placeholder characters of ic, so the image shows in their place. The new text is plain, so
   * spans on the shown text are not carried over.
   */
  public void setTextWithIcon(final TextView view, final String url, final String text) {
    final CharSequence shown = view.getText();
    ThreadPool.execute(new Runnable() {
      @Override
      public void run() {
        final Bitmap bitmap = ImageLoader.loadBitmap(url,
            DensityUtil.dp(18), DensityUtil.dp(16));
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Skip if the view's text changed since this call, e.g. the row was rebound.
            if (view.getText() != shown) {
              return;
            }
            ImageSpan span = new ImageSpan(activity, bitmap);
            SpannableString spannableString = new SpannableString("ic");
            spannableString.setSpan(span, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(text);
            view.append(spannableString);
          }
        });
      }
    });

  }

  /**
   * Ids 1001 to 1024 each map to their own animation drawable; any other id leaves the view's
   * image unchanged.
   */
  public void setExpressionImage(ImageView view, int id) {
    switch (id) {
      case 1001:
        view.setImageResource(R.drawable.anim_expression_1001);
        break;
      case 1002:
        view.setImageResource(R.drawable.anim_expression_1002);
        break;
      case 1003:
        view.setImageResource(R.drawable.anim_expression_1003);
        break;
      case 1004:
        view.setImageResource(R.drawable.anim_expression_1004);
        break;
      case 1005:
        view.setImageResource(R.drawable.anim_expression_1005);
        break;
      case 1006:
        view.setImageResource(R.drawable.anim_expression_1006);
        break;
      case 1007:
        view.setImageResource(R.drawable.anim_expression_1007);
        break;
      case 1008:
        view.setImageResource(R.drawable.anim_expression_1008);
        break;
      case 1009:
        view.setImageResource(R.drawable.anim_expression_1009);
        break;
      case 1010:
        view.setImageResource(R.drawable.anim_expression_1010);
        break;
      case 1011:
        view.setImageResource(R.drawable.anim_expression_1011);
        break;
      case 1012:
        view.setImageResource(R.drawable.anim_expression_1012);
        break;
      case 1013:
        view.setImageResource(R.drawable.anim_expression_1013);
        break;
      case 1014:
        view.setImageResource(R.drawable.anim_expression_1014);
        break;
      case 1015:
        view.setImageResource(R.drawable.anim_expression_1015);
        break;
      case 1016:
        view.setImageResource(R.drawable.anim_expression_1016);
        break;
      case 1017:
        view.setImageResource(R.drawable.anim_expression_1017);
        break;
      case 1018:
        view.setImageResource(R.drawable.anim_expression_1018);
        break;
      case 1019:
        view.setImageResource(R.drawable.anim_expression_1019);
        break;
      case 1020:
        view.setImageResource(R.drawable.anim_expression_1020);
        break;
      case 1021:
        view.setImageResource(R.drawable.anim_expression_1021);
        break;
      case 1022:
        view.setImageResource(R.drawable.anim_expression_1022);
        break;
      case 1023:
        view.setImageResource(R.drawable.anim_expression_1023);
        break;
      case 1024:
        view.setImageResource(R.drawable.anim_expression_1024);
        break;
    }
  }

  /**
   * Ignores item and returns white for every name.
   */
  private int getNameColor(ChatMessage2 item) {
    return Color.WHITE;
  }
}
