/*
 * Binds the online-user list of a live room, one row per LiveOnlineUserInfo.UserInfo: avatar,
 * name, role icons by flag, a seat badge, charm and wealth icons, gender and age, and a one-based
 * rank. In modes 1 and 2 a row may show a button that, through a LoadTask, asks LiveRoomManager to
 * seat or unseat the user, then rewrites that user's status and seat_order and rebinds the list.
 * Row taps go to UserClickListener with the user's uid.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.LiveOnlineUserInfo;
import com.qk.durian.view.activity.MyActivity;

public class OnlineUserAdapter extends BaseRecyclerAdapter<LiveOnlineUserInfo.UserInfo> {
  private UserClickListener listener;
  /**
   * Uid whose row never shows the seat button.
   */
  private long selfUid;
  /**
   * Chooses the button action: 1 seats a user, 2 cancels a seat, other values hide the button. The
   * field is read again when the button is tapped, so setMode also changes what rows bound earlier
   * do.
   */
  private int mode;

  public OnlineUserAdapter(MyActivity activity, int mode, UserClickListener listener, long uid) {
    super(activity);
    this.mode = mode;
    this.listener = listener;
    this.selfUid = uid;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  @Override
  protected int getItemLayout(int position, final LiveOnlineUserInfo.UserInfo user) {
    return R.layout.item_dialog_get_online;
  }

  @Override
  protected void convert(ViewHolder holder, final LiveOnlineUserInfo.UserInfo user,
      final int position) {
    ImageLoader.loadAvatar((SimpleDraweeView) holder.getView(R.id.iv_user_head), user.head);
    holder.setText(R.id.tv_user_name, user.name);
    ImageView managerIcon = (ImageView) holder.getView(R.id.iv_room_leader);
    ImageView leaderIcon = (ImageView) holder.getView(R.id.iv_room_manage);
    TextView iconView = (TextView) holder.getView(R.id.iv_room_online);

    // flag 0 shows only managerIcon, flag 1 only leaderIcon, and any other value neither.
    if (user.flag == 0) {
      managerIcon.setVisibility(View.VISIBLE);
    } else {
      managerIcon.setVisibility(View.GONE);
    }

    if (user.flag == 1) {
      leaderIcon.setVisibility(View.VISIBLE);
    } else {
      leaderIcon.setVisibility(View.GONE);
    }

    // Seated users (status 1) get a badge of their seat_order followed by the suffix 麦; others
    // hide it.
    if (user.status == 1) {
      iconView.setVisibility(View.VISIBLE);
      iconView.setText(user.seat_order + "麦");
    } else {
      iconView.setVisibility(View.GONE);
    }
    final View vSetOnline = holder.getView(R.id.tv_set_online);
    // Hidden whenever the global onlineSwitch is 0. In modes 1 or 2 the button is set visible and
    // then hidden again for selfUid, for the session's own uid in mode 2, and for users already
    // seated; the later checks win. Example: mode 1 with status 1 ends hidden. The click listener
    // is attached even when the button ends hidden.
    if (KeyboardUtils.onlineSwitch == 0) {
      vSetOnline.setVisibility(View.GONE);
    } else {
      if (mode == 1 || mode == 2) {
        vSetOnline.setVisibility(View.VISIBLE);
        if (user.uid == selfUid) {
          vSetOnline.setVisibility(View.GONE);
        }
        if (mode == 2 && user.uid == UserSession.getUid()) {
          vSetOnline.setVisibility(View.GONE);
        }
        if (user.status == 1) {
          vSetOnline.setVisibility(View.GONE);
        }
        vSetOnline.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {

            new LoadTask(activity, "正在操作...") {
              @Override
              protected Object doInBackground() {
                // Runs off the UI thread; mode is read at tap time, not bind time.
                if (mode == 1) {
                  return LiveRoomManager.getInstance().getSeatOrder(user.uid, 12, 0L);
                } else {
                  return LiveRoomManager.getInstance().getCancelSeatOrder(user.uid, 12, 0L);
                }

              }

              @Override
              protected void onPostExecute(View currView, Object result) {
                // A positive result is the new seat number. Anything else marks the user unseated.
                // notifyDataChanged rebinds so the badge and button follow the new status.
                Integer seatOrder = (Integer) result;
                if (seatOrder > 0) {
                  user.status = 1;
                  user.seat_order = seatOrder;
                } else {
                  user.status = 0;
                }
                notifyDataChanged();
              }
            };
          }
        });
      } else {
        vSetOnline.setVisibility(View.GONE);
      }
    }

    // Tapping anywhere on the row reports the user's uid.
    holder.setOnClickListener(R.id.v_all_user, new View.OnClickListener() {
      @Override public void onClick(View v) {
        listener.onUserClick(user.uid);
      }
    });
    ImageView onlineCharm = (ImageView) holder.getView(R.id.iv_online_level);
    UiUtils.setCharmIcon(user.charm_level, onlineCharm);
    ImageView levelWheal = (ImageView) holder.getView(R.id.iv_online_wheal);
    UiUtils.setLevelIcon(user.wealth_level, levelWheal);
    View view = holder.getView(R.id.v_level_title);
    UiUtils.hideView(user.wealth_level, user.gender, view);
    View gandar = holder.getView(R.id.v_gander_back);
    ImageView imageView = (ImageView) holder.getView(R.id.iv_gander);
    // gender 1 gets the blue badge and boy icon; any other value gets the red badge and the other
    // icon.
    if (user.gender == 1) {
      gandar.setBackgroundResource(R.drawable.shape_blue_round5);
      imageView.setImageResource(R.drawable.ic_online_boy);
    } else {
      gandar.setBackgroundResource(R.drawable.shape_red_round5);
      imageView.setImageResource(R.drawable.ic_online_gile);
    }
    holder.setText(R.id.tv_online_age, "" + Navigator.getAge(user.birthday));
    // Rank is the adapter position plus one, so the first row shows 1.
    holder.setText(R.id.tv_number, String.valueOf(position + 1));
  }

  /**
   * Receives the uid of a tapped row.
   */
  public interface UserClickListener {
    void onUserClick(final long uid);
  }
}
