/*
 * Builds the app's dialogs through static factory methods. Each method creates a CustomDialog (or
 * a MusicDialog or ConfirmDialog) from a layout, fills its views from the arguments, wires click
 * handlers and returns it, and the caller calls show(); showOptions, showRequestDialog and
 * showMemberMenu show their dialogs themselves. Server calls made from a dialog run in anonymous
 * LoadTask subclasses, whose onPostExecute usually casts the background result to boolean or a
 * response object and then cancels the dialog or updates views. showMemberMenu builds on the other
 * methods: it collects option labels, shows them through createLiveTypeDialog, and sends the
 * chosen label to confirm dialogs, the report picker or room-manager calls.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.LiveBlindJoidInfo;
import com.qk.durian.gson.SignInfo;
import com.qk.durian.main.adapter.recyclerview.XRecyclerView;
import com.qk.durian.module.me.BackPackActivity;
import com.qk.durian.module.me.ChargeActivity;
import com.qk.durian.module.me.NoteActivity;
import com.qk.durian.module.me.ProfileActivity;
import com.qk.durian.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every member is static, so callers never create an instance, and the public static fields are
 * shared by everything in the process that touches them.
 */
public class DialogFactory {

    public static int ignoredCountA, ignoredCountB;
    public static List rawList;
    public static List<SeatUser> memberList;
    public static ArrayList<SeatUser> memberCache;

    /**
     * Hides the keyboard, then returns an unshown ConfirmDialog that warns that unfollowing loses
     * hardcore-fan privileges, with the labels "think again" and "unfollow anyway". The caller's
     * listener goes to ConfirmDialog, and that class decides which button it is attached to.
     */
    public static Dialog createUnfollowDialog(MyActivity activity, View.OnClickListener listener) {
        KeyboardUtils.hideKeyboard(activity, 500L);
        return new ConfirmDialog(activity, true, null,
                "取消关注将失去铁杆粉丝的特权", "再想想", "仍要取消关注", listener, true);
    }

    /**
     * Makes one tappable row for each string, in list order, inside the v_list container. Tapping
     * row i reports (type, i) to the listener, so the type argument lets one listener tell several
     * list dialogs apart. An empty list gives a dialog with no rows, and list must not be null
     * because size() is called on it directly.
     */
    public static Dialog createListDialog(final MyActivity activity, boolean auto, final int type,
                                          List<String> list, final ChoiceListener listener) {
        final Dialog dialog = new CustomDialog(activity, auto, R.layout.dialog_list);
        LinearLayout container = dialog.findViewById(R.id.v_list);
        int size = list.size();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (int i = 0; i < size; i++) {
            // The row is inflated with a null parent, so its root layout_* attributes are not
            // applied, and it takes the container's default layout params when addView adds it.
            View view = inflater.inflate(R.layout.item_dialog_list, null);
            TextView tvContent = view.findViewById(R.id.tv_content);
            tvContent.setText(list.get(i));
            // Only the last row hides its divider. With three strings, rows 0 and 1 keep their
            // v_line and row 2 loses it.
            if (i == size - 1) {
                view.findViewById(R.id.v_line).setVisibility(View.GONE);
            }
            container.addView(view);
            // Copies the loop counter into an effectively-final local, because the anonymous
            // listener cannot capture the changing i.
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before cancel(), so it is called while this dialog is
                    // still showing.
                    listener.onChoice(type, index);
                    dialog.cancel();
                }
            });
        }
        return dialog;
    }

    /**
     * Returns an unshown upgrade prompt, created with false as CustomDialog's second argument,
     * whereas most other factories here pass true. forceUpdate picks which of two button groups is
     * visible, and the version and message strings fill the text views.
     */
    public static Dialog createUpgradeDialog(MyActivity activity, boolean forceUpdate, String version,
                                             String message, View.OnClickListener okListener) {
        final Dialog dialog = new CustomDialog(activity, false, R.layout.dialog_upgrade_app);
        View forceNo = dialog.findViewById(R.id.v_force_no);
        View forceYes = dialog.findViewById(R.id.v_force_yes);
        // Exactly one group is visible: v_force_yes when the update is forced, v_force_no
        // otherwise.
        if (forceUpdate) {
            forceNo.setVisibility(View.GONE);
            forceYes.setVisibility(View.VISIBLE);
        } else {
            forceNo.setVisibility(View.VISIBLE);
            forceYes.setVisibility(View.GONE);
        }

        // Cancel is wired in both modes; whether the user can reach it depends on which group
        // holds tv_cancel in the layout.
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        // Both install buttons share okListener, so the caller gets the same callback in forced
        // and normal mode. Neither handler cancels the dialog, so closing it after the click is up
        // to okListener.
        dialog.findViewById(R.id.tv_install_must).setOnClickListener(okListener);
        dialog.findViewById(R.id.tv_install).setOnClickListener(okListener);

        ((TextView) dialog.findViewById(R.id.tv_version)).setText(version);
        ((TextView) dialog.findViewById(R.id.tv_center)).setText(message);

        return dialog;
    }

    /**
     * Shows the strings in a ListView through StringListAdapter, with a separate cancel button. An
     * item click reports type 0 and the tapped position. cancelOnSelect chooses between a one-shot
     * picker and one that stays open after a selection.
     */
    public static CustomDialog createSelectListDialog(final MyActivity activity, List<String> list,
                                                      final ChoiceListener listener, final boolean cancelOnSelect) {
        final CustomDialog dialog = new CustomDialog(activity, true, R.layout.dialog_list_all);
        dialog.setWindowFlags(false, true);

        ListView rcvList = dialog.findViewById(R.id.rcv_dialog);
        rcvList.setAdapter(new StringListAdapter(activity, list));

        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        rcvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // When enabled, the dialog is cancelled before the listener runs, so anything the
                // listener shows appears after this picker has been cancelled.
                if (cancelOnSelect) {
                    dialog.cancel();
                }
                // The type passed is fixed at 0, unlike createListDialog, which forwards its
                // caller's type.
                listener.onChoice(0, i);
            }
        });

        return dialog;
    }

    /**
     * Shortcut for the common case: a picker that closes on selection, built and shown in one
     * call, and returned so the caller can still cancel it.
     */
    public static CustomDialog showOptions(MyActivity activity, List<String> list, ChoiceListener listener) {
        CustomDialog dialog = createSelectListDialog(activity, list, listener, true);
        dialog.show();
        return dialog;
    }

    /**
     * Returns a title-less dialog whose v_dialog_match view cancels it when tapped; it has no
     * other handlers.
     */
    public static Dialog createMatchDialog(final MyActivity activity) {
        final CustomDialog dialog = new CustomDialog(activity, true, R.layout.dialog_message_right);
        dialog.requestNoTitle();

        dialog.findViewById(R.id.v_dialog_match).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        return dialog;
    }

    /**
     * Only creates and configures the window. No views are filled and no listeners are attached
     * here, so the caller must wire up the layout's content.
     */
    public static CustomDialog createChangePublicDialog(final MyActivity activity) {
        final CustomDialog dialog = new CustomDialog(activity, true, R.layout.dialog_change_public);
        dialog.setWindowFlags(true, true);

        return dialog;
    }

    /**
     * Shows a report-reason picker whose labels come from ReportReasons.labels. The chosen
     * position indexes ReportReasons.codes, so the two arrays must be parallel and codes must be
     * at least as long as labels, or the lookup goes out of bounds.
     */
    public static void showRequestDialog(final MyActivity activity, final long uid) {
        DialogFactory.createSelectListDialog(activity, Arrays.asList(ReportReasons.labels), new ChoiceListener() {
            @Override
            public void onChoice(int type, final int position) {
                // Constructing the LoadTask is the whole call: nothing stores it or calls an
                // execute method here, and this pattern holds for every LoadTask in this class.
                // The string is the progress message "submitting, please wait".
                new LoadTask(activity, "正在提交，请稍候..") {
                    @Override
                    protected Object doInBackground() {
                        // Sends the reason code for the picked label, with the fixed values 1 and
                        // null as the remaining arguments.
                        return BlackListApi.getInstance().report(uid, ReportReasons.codes[position], 1, null);
                    }

                    @Override
                    protected void onPostExecute(View view, Object result) {

                    }
                };
            }
        }, true).show();
    }

    /**
     * Creates a MusicDialog rather than a plain CustomDialog and returns it under the base type.
     * No views are wired here.
     */
    public static CustomDialog createMusicDialog(final MyActivity activity) {
        final MusicDialog dialog = new MusicDialog(activity, true, R.layout.dialog_music);
        dialog.setWindowFlags(true, true);

        return dialog;
    }

    /**
     * Shows a list of quantity choices for a combo gift in a RecyclerView, sized so that all
     * entries fit without scrolling. Tapping the background view cancels the dialog, and taps on
     * entries go to the caller's OnLianClickListener through LianGiftAdapter.
     */
    public static CustomDialog createLianGiftDialog(final MyActivity activity, List<GiftNum> gifts,
                                                    LianGiftAdapter.OnLianClickListener listener) {
        final CustomDialog dialog = new CustomDialog(activity, true, R.layout.dialog_lian_gift);
        dialog.requestNoTitle();

        RecyclerView giftsView = dialog.findViewById(R.id.rcv_lian_gift);
        RecyclerViewConfigurer.setup(activity, giftsView, false);
        // Each row gets 31dp. Four entries give 124dp converted to pixels, and an empty list gives
        // a height of 0.
        int height = DensityUtil.dp(31) * gifts.size();
        // Changes the existing LayoutParams in place without requesting a layout. This works
        // because the dialog has not been shown or laid out yet when the height is set.
        giftsView.getLayoutParams().height = height;
        LianGiftAdapter adapter = new LianGiftAdapter(activity, listener);
        giftsView.setAdapter(adapter);
        adapter.setData(gifts);

        dialog.findViewById(R.id.v_dialog_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        return dialog;
    }

    /**
     * Asks which of four profile items to restore for uid. The OK button joins the checked boxes'
     * 1-based numbers with commas and sends them through BlackListApi.superAction. On success it
     * calls the optional callback, shows "restore succeeded" and closes. On failure or an empty
     * selection the dialog stays open.
     */
    public static CustomDialog createUserUpdateDialog(final MyActivity activity, final long uid,
                                                      final ProfileActivity.ConfirmCallback callback) {
        final CustomDialog dialog = new CustomDialog(activity, true, R.layout.dialog_user_update);
        // The order of this array sets the numbers sent to the server: cb_user1 is 1 and cb_user4
        // is 4.
        int[] ids = {R.id.cb_user1, R.id.cb_user2, R.id.cb_user3, R.id.cb_user4};
        final CheckBox[] checkBoxes = new CheckBox[4];
        for (int i = 0; i < checkBoxes.length; i++) {
            checkBoxes[i] = dialog.findViewById(ids[i]);
            final int index = i;
            checkBoxes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBoxes[index].isChecked()) {
                        checkBoxes[index].setChecked(true);
                    } else {
                        checkBoxes[index].setChecked(false);
                    }
                }
            });
        }

        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the selection string with a trailing comma. With boxes 1 and 3 checked it
                // becomes "1,3,".
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < checkBoxes.length; i++) {
                    if (checkBoxes[i].isChecked()) {
                        sb.append(i + 1).append(",");
                    }
                }

                // TextUtils.isEmpty accepts any CharSequence, so an empty builder means nothing
                // was checked. The user then sees "please select content", and no request is sent.
                if (TextUtils.isEmpty(sb)) {
                    ToastUtil.show("请选择内容");
                    return;
                }

                new LoadTask(activity, true) {
                    @Override
                    protected Object doInBackground() {
                        // Drops the trailing comma, turning "1,3," into "1,3". The guard above
                        // ensures at least one "n," pair, so length() - 1 is at least 1.
                        return BlackListApi.getInstance().superAction(uid, 0, 4, "",
                                0, 0L, sb.substring(0, sb.length() - 1), "");
                    }

                    @Override
                    protected void onPostExecute(View view, Object result) {
                        // The background result is unboxed as a boolean, so superAction's return
                        // must be a Boolean. The callback runs before the toast and the cancel.
                        if ((boolean) result) {
                            if (callback != null) {
                                callback.onConfirm();
                            }
                            ToastUtil.show("还原成功");
                            dialog.cancel();
                        }
                    }
                };
            }
        });

        // Cancel closes the dialog without sending anything.
        dialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        return dialog;
    }

    /**
     * Shows a QR code bitmap. The iv_upload button saves that same bitmap through ImageLoader,
     * shows "saved" and cancels the dialog, in that order.
     */
    public static CustomDialog createQrCodeDialog(final MyActivity activity, final Bitmap bitmap) {
        final CustomDialog dialog = new CustomDialog(activity, true, R.layout.dialog_qr_code);
        dialog.setWindowFlags(false, true);

        ImageView ivCenter = dialog.findViewById(R.id.iv_center);
        ivCenter.setImageBitmap(bitmap);

        dialog.findViewById(R.id.iv_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageLoader.saveImage(activity, bitmap);
                ToastUtil.show("保存成功");
                dialog.cancel();
            }
        });

        return dialog;
    }

    /**
     * Purchase sheet for a mall item priced in diamonds, music notes or both. itemType 1 previews
     * the current user's avatar with the headgear image over it; any other type shows comeUrl in
     * ivCome instead. The buttons choose the currency, and buyMall's third argument is 1 on the
     * note path and 0 on the diamond path. When both prices are positive, the right button buys
     * with notes and the left with diamonds. Otherwise the right button buys with whichever price
     * is positive and the left button only cancels.
     */
    public static CustomDialog createShopDialog(final MyActivity activity, String headgearName, String type,
                                                String days, final long musicCost, String headgearUrl, final int itemType,
                                                final long diamondCost, final long itemId, String comeUrl,
                                                final HeadgearAdapter.OnPurchaseListener listener) {
        final CustomDialog dialog = new CustomDialog(activity, true, R.layout.dialog_shop);

        TextView tvTitle = dialog.findViewById(R.id.tv_shop_title);
        TextView tvType = dialog.findViewById(R.id.tv_shop_type);
        TextView tvTime = dialog.findViewById(R.id.tv_time);
        TextView tvGold = dialog.findViewById(R.id.tv_gold);
        TextView tvMusic = dialog.findViewById(R.id.tv_music);
        final TextView tvLeft = dialog.findViewById(R.id.tv_left);
        final TextView tvRight = dialog.findViewById(R.id.tv_right);

        SimpleDraweeView ivHead = dialog.findViewById(R.id.iv_head);
        SimpleDraweeView ivGear = dialog.findViewById(R.id.iv_head_gear);
        SimpleDraweeView ivCome = dialog.findViewById(R.id.iv_come);

        // Price lines are built by string concatenation, so a diamondCost of 100 shows "所需钻石:
        // 100钻石" (diamonds required).
        tvGold.setText("所需钻石: " + diamondCost + "钻石");
        tvTime.setText("有效时间: " + days + "天");
        // The note-price line is hidden when musicCost is 0 or negative.
        if (musicCost > 0) {
            tvMusic.setText("所需音符: " + musicCost + "音符");
            tvMusic.setVisibility(View.VISIBLE);
        } else {
            tvMusic.setVisibility(View.GONE);
        }

        tvTitle.setText(headgearName);
        tvType.setText(type);

        // Type 1 needs a logged-in user, because UserSession.getUser().head supplies the avatar
        // under the headgear.
        if (itemType == 1) {
            ImageLoader.loadAvatar(ivHead, UserSession.getUser().head);
            ImageLoader.loadImage(ivGear, headgearUrl);
            ivCome.setVisibility(View.GONE);
        } else {
            ivHead.setVisibility(View.GONE);
            ivGear.setVisibility(View.GONE);
            ivCome.setVisibility(View.VISIBLE);
            // The extra dp(5) argument is passed to ImageLoader as a pixel value.
            ImageLoader.loadImage(ivCome, comeUrl, DensityUtil.dp(5));
        }

        dialog.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        // For single-currency or free items the buttons are relabelled "think again" (left, greyed
        // to #999999) and "buy now" (right). When both prices are positive, the button text from
        // the layout stays.
        if (musicCost <= 0 || diamondCost <= 0) {
            tvLeft.setText("我再想想");
            tvRight.setText("爽快购买");
            tvLeft.setTextColor(Color.parseColor("#999999"));
        }

        // Handles the note purchase when both prices are set, or the single available currency
        // otherwise.
        dialog.findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is cancelled first, so every later outcome (redirect, success or
                // failure) happens after it has closed. The cancel() calls inside onPostExecute
                // run on an already-cancelled dialog.
                dialog.cancel();
                if (musicCost > 0 && diamondCost > 0) {
                    if (musicCost > UserDataManager.getInstance().diamond) {
                        activity.openActivity(NoteActivity.class);
                        return;
                    }
                    new LoadTask(activity, "兑换中...") {

                        @Override
                        protected Object doInBackground() {
                            // Currency argument 1 is used for the note path; the diamond paths
                            // below pass 0.
                            return UserDataManager.getInstance().buyMall(itemType, itemId, 1);
                        }

                        @Override
                        protected void onPostExecute(View view, Object result) {
                            if ((boolean) result) {
                                dialog.cancel();
                                if (itemType == 1) {
                                    // Only headgear purchases (itemType 1) update the static
                                    // UserDataManager.ornaments and notify the listener, so
                                    // listener must not be null for that type. Other types only
                                    // show the toast ("exchanged, placed in backpack").
                                    UserDataManager.ornaments = headgearUrl;
                                    listener.onPurchase(headgearUrl);
                                }
                                ToastUtil.show("兑换成功,已放入背包");
                            }
                        }
                    };
                } else {
                    // This branch is reached only when at most one price is positive, so at most
                    // one of the two blocks below runs. When both prices are 0 or less, the right
                    // button just cancels the sheet.
                    if (musicCost > 0) {
                        if (musicCost > UserDataManager.getInstance().diamond) {
                            activity.openActivity(NoteActivity.class);
                            return;
                        }

                        // Same note purchase as the dual-price path, used when notes are the only
                        // price.
                        new LoadTask(activity, "兑换中...") {
                            @Override
                            protected Object doInBackground() {
                                return UserDataManager.getInstance().buyMall(itemType, itemId, 1);
                            }

                            @Override
                            protected void onPostExecute(View view, Object result) {
                                if ((boolean) result) {
                                    dialog.cancel();
                                    if (itemType == 1) {
                                        UserDataManager.ornaments = headgearUrl;
                                        listener.onPurchase(headgearUrl);
                                    }
                                    ToastUtil.show("兑换成功,已放入背包");
                                }
                            }
                        };
                    }

                    if (diamondCost > 0) {
                        // Diamond purchases are checked against UserSession.gold, and a
                        // shortfall opens the charge page rather than the note page.
                        if (UserSession.gold < diamondCost) {
                            activity.startActivity(new Intent(activity, ChargeActivity.class));
                            return;
                        }

                        // Diamond purchase with currency argument 0 and the progress message
                        // "purchasing".
                        new LoadTask(activity, "购买中...") {

                            @Override
                            protected Object doInBackground() {
                                return UserDataManager.getInstance().buyMall(itemType, itemId, 0);
                            }

                            @Override
                            protected void onPostExecute(View view, Object result) {
                                if ((boolean) result) {
                                    dialog.cancel();
                                    if (itemType == 1) {
                                        UserDataManager.ornaments = headgearUrl;
                                        listener.onPurchase(headgearUrl);
                                    }
                                    ToastUtil.show("购买成功,已放入背包");
                                }
                            }
                        };
                    }
                }
            }
        });

        // The left button buys only in dual-price mode. In every other case it just closes the
        // sheet, which matches the "think again" label set above.
        dialog.findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Uses the same gold check as the single-currency diamond path: too little gold
                // opens ChargeActivity instead of starting a purchase.
                if (musicCost > 0 && diamondCost > 0) {
                    if (UserSession.gold < diamondCost) {
                        activity.startActivity(new Intent(activity, ChargeActivity.class));
                        return;
                    }

                    new LoadTask(activity, "购买中...") {

                        @Override
                        protected Object doInBackground() {
                            return UserDataManager.getInstance().buyMall(itemType, itemId, 0);
                        }

                        @Override
                        protected void onPostExecute(View view, Object result) {
                            if ((boolean) result) {
                                dialog.cancel();
                                if (itemType == 1) {
                                    UserDataManager.ornaments = headgearUrl;
                                    listener.onPurchase(headgearUrl);
                                }
                                ToastUtil.show("购买成功,已放入背包");
                            }
                        }
                    };
                }
            }
        });

        return dialog;
    }

    /**
     * The current user's place in the mic queue for the platoon dialog, where 0 means not queued.
     * It is static, so opening another platoon dialog overwrites it, and the nested tasks read and
     * rewrite it after each refresh.
     */
    public static int platoonPosition;

    /**
     * Bottom sheet listing the mic queue. With seat true it only lists who is waiting and hides
     * the action button. With seat false it shows the user's own position and a join/leave button,
     * which sends the action and then refetches the queue to update the list, title and button.
     */
    public static CustomDialog createPlatoonDialog(final MyActivity activity, boolean seat,
                                                   int position, List<LiveBlindJoidInfo.JoinListClass> list) {
        final CustomDialog dialog = new CustomDialog(activity, true, R.layout.dialog_my_platoon);
        dialog.setBottomAnim();
        platoonPosition = position;

        final TextView tvTitle = dialog.findViewById(R.id.tv_title);
        XRecyclerView rcvPlatoon = dialog.findViewById(R.id.rcv_platoon);
        final TextView tvButton = dialog.findViewById(R.id.tv_platoon_commit);

        // Pull-to-refresh and load-more are turned off because the whole list is passed in and
        // refreshes come only from the button flow.
        rcvPlatoon.setLoadingMoreEnabled(false);
        rcvPlatoon.setPullRefreshEnabled(false);
        RecyclerViewConfigurer.setup(activity, rcvPlatoon, true);
        final PlatoonAdapter adapter = new PlatoonAdapter(activity, seat);
        rcvPlatoon.setAdapter(adapter);
        adapter.setData(list);

        // A null or empty list shows "nobody is queued"; otherwise the title is the count, so 3
        // entries give "3人排麦中".
        if (seat) {
            if (list != null && list.size() > 0) {
                tvTitle.setText(list.size() + "人排麦中");
            } else {
                tvTitle.setText("还没有人排麦");
            }
            tvButton.setVisibility(View.GONE);
        } else {
            // Position 3 shows "你在队列中的位置: 3" with the button "cancel queue"; position 0 shows "you
            // haven't started queuing" with "join now".
            tvTitle.setText(position == 0 ? "你还没开始排队" : "你在队列中的位置: " + position);
            tvButton.setVisibility(View.VISIBLE);
            tvButton.setText(position == 0 ? "立即排队" : "取消排队");
        }

        // The listener is attached in both modes, but in seat mode the button is hidden, so it
        // cannot be tapped.
        tvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoadTask(activity, true) {
                    @Override
                    protected Object doInBackground() {
                        // The action is chosen from the static platoonPosition when the button is
                        // tapped, not from the original argument: 1 joins when the position is 0,
                        // and 2 leaves otherwise.
                        return LiveRoomManager.getInstance().blindJoin(platoonPosition == 0 ? 1 : 2);
                    }

                    @Override
                    protected void onPostExecute(View view, Object result) {
                        // The action's own result is not inspected. A second task always follows
                        // and calls blindJoin(0) to fetch the current queue, and that response
                        // drives the view update.
                        new LoadTask(activity, false) {
                            @Override
                            protected Object doInBackground() {
                                return LiveRoomManager.getInstance().blindJoin(0);
                            }

                            @Override
                            protected void onPostExecute(View view, Object result) {
                                // A null or not-OK response leaves the list, title, button and
                                // platoonPosition unchanged, so the next tap repeats the same
                                // action.
                                LiveBlindJoidInfo info = (LiveBlindJoidInfo) result;
                                if (info != null && info.isOK()) {
                                    adapter.setData(info.join_list);
                                    // The branch uses the state from before the tap. Having been
                                    // at 0 means a join was just sent, so the server's join_order
                                    // (for example 5) is shown and stored and the button becomes
                                    // "cancel queue".
                                    if (platoonPosition == 0) {
                                        tvTitle.setText("你在队列中的位置: " + info.join_order);
                                        tvButton.setVisibility(View.VISIBLE);
                                        tvButton.setText("取消排队");
                                        platoonPosition = info.join_order;
                                    } else {
                                        // After a leave, platoonPosition is reset to 0 so the next
                                        // tap sends a join (1). The title still shows join_order
                                        // whenever it is nonzero.
                                        tvTitle.setText(info.join_order == 0 ? "你还没开始排队" :
                                                "你在队列中的位置: " + info.join_order);
                                        tvButton.setText("立即排队");
                                        platoonPosition = 0;
                                    }
                                }
                            }
                        };
                    }
                };
            }
        });

        return dialog;
    }

    /**
     * No-argument callback used by createSignInDialog after a successful sign-in.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Daily sign-in prompt built from signInfo, which must not be null because its fields are read
     * directly. The sign button calls userSign in a LoadTask. On success the dialog closes and
     * either the listener runs or, when there is no listener, a "signed in" toast appears, but not
     * both. On failure it stays open.
     */
    public static CustomDialog createSignInDialog(final MyActivity activity,
                                                  SignInfo.SignInfoClass signInfo,
                                                  final ConfirmListener listener) {
        final CustomDialog dialog = new CustomDialog(activity, true, R.layout.dialog_day_sign_in);

        SimpleDraweeView dImage = dialog.findViewById(R.id.iv_pic_url);
        ImageLoader.loadImage(dImage, signInfo.url);

        TextView dName = dialog.findViewById(R.id.tv_d_name);
        // Prize name and count are joined with "*", so prize_name "Gift" and prize_count 2 show
        // "Gift*2".
        dName.setText(signInfo.prize_name + "*" + signInfo.prize_count);

        TextView tvSignDay = dialog.findViewById(R.id.tv_sign_day);
        // Shows the streak as "连续签到N天" (signed in N days in a row).
        tvSignDay.setText("连续签到" + signInfo.days + "天");

        View tvSign = dialog.findViewById(R.id.tv_sign);
        tvSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoadTask(activity, "签到中...") {
                    @Override
                    protected Object doInBackground() {
                        return UserDataManager.getInstance().userSign();
                    }

                    @Override
                    protected void onPostExecute(View view, Object result) {
                        if ((boolean) result) {
                            dialog.cancel();
                            if (listener != null) {
                                listener.onConfirm();
                            } else {
                                ToastUtil.show("签到成功");
                            }
                        }
                    }
                };
            }
        });

        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        return dialog;
    }

    /**
     * Uses one lottery layout in two modes. Type 1 shows the rules text block, hides the prize
     * centre and swaps in the rules title image. Any other type shows the prize image and name and
     * starts the rotating background animation. Both iv_close and tv_success only cancel the
     * dialog.
     */
    public static CustomDialog createLotteryDialog(final MyActivity activity, String url, String name, int type) {
        final CustomDialog dialog = new CustomDialog(activity, false, R.layout.dialog_lottery);
        dialog.requestNoTitle();

        View vText = dialog.findViewById(R.id.v_text);
        View vCenter = dialog.findViewById(R.id.v_center);
        ImageView tvSuccess = dialog.findViewById(R.id.iv_title);
        TextView successYellow = dialog.findViewById(R.id.tv_name);
        ImageView imageView = dialog.findViewById(R.id.iv_lottery_yellow);
        SimpleDraweeView ivHead = dialog.findViewById(R.id.iv_head1);
        if (type == 1) {
            vText.setVisibility(View.VISIBLE);
            vCenter.setVisibility(View.GONE);
            tvSuccess.setImageResource(R.drawable.ic_chou_rule_title);
        } else {
            // The prize image and name are filled only in prize mode, so in rules mode url and
            // name are ignored.
            ImageLoader.loadImage(ivHead, url);
            successYellow.setText(name);
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anmin_box_bg_rotate);
            if (anim != null) {
                imageView.startAnimation(anim);
            }
        }

        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.findViewById(R.id.tv_success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        return dialog;
    }

    /**
     * Prize-result version of the lottery layout. It always shows the prize image, name, rotating
     * background and the content text, and relabels the single button "收下了" (accepted). Type 2
     * swaps that button for a two-button row with a divider. Every other type keeps the single
     * button.
     */
    public static CustomDialog createLotteryResultDialog(final MyActivity activity, String url, String name,
                                                         String content, int type) {
        final CustomDialog dialog = new CustomDialog(activity, false, R.layout.dialog_lottery);
        dialog.requestNoTitle();

        TextView successYellow = dialog.findViewById(R.id.tv_name);
        ImageView imageView = dialog.findViewById(R.id.iv_lottery_yellow);
        SimpleDraweeView ivHead = dialog.findViewById(R.id.iv_head1);
        TextView tvContent = dialog.findViewById(R.id.tv_content);
        View vButton = dialog.findViewById(R.id.v_button_two);
        View vLine = dialog.findViewById(R.id.v_lines);
        TextView tvSuccess = dialog.findViewById(R.id.tv_success);
        // The content view is made visible here because this layout is shared with
        // createLotteryDialog.
        tvContent.setText(content);
        tvSuccess.setText("收下了");
        tvContent.setVisibility(View.VISIBLE);

        if (type == 2) {
            vButton.setVisibility(View.VISIBLE);
            vLine.setVisibility(View.VISIBLE);
            tvSuccess.setVisibility(View.GONE);
        }
        ImageLoader.loadImage(ivHead, url);
        successYellow.setText(name);
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anmin_box_bg_rotate);
        if (anim != null) {
            imageView.startAnimation(anim);
        }
        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        tvSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // The two-button listeners are attached for every type, but v_button_two is made visible
        // here only for type 2.
        dialog.findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the backpack before cancelling, so the new screen is started while this
                // dialog is still attached to its activity.
                activity.openActivity(BackPackActivity.class);
                dialog.cancel();
            }
        });

        dialog.findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        return dialog;
    }

    /**
     * Confirmation shown after joining a group, with the owner's avatar and "你已成功加入 <groupName>
     * 的声友团" (you have joined <groupName>'s group). The close view cancels it. groupId is passed to
     * Navigator.openProfile as the profile id.
     */
    public static CustomDialog createWooAddDialog(final MyActivity activity,
                                                  final String groupName,
                                                  String avatar,
                                                  final long groupId) {
        final CustomDialog dialog = new CustomDialog(activity, true, R.layout.dialog_woo_add);
        dialog.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        SimpleDraweeView ivHead = dialog.findViewById(R.id.iv_head);
        ImageLoader.loadAvatar(ivHead, avatar);

        TextView tvName = dialog.findViewById(R.id.tv_name);
        tvName.setText("你已成功加入 " + groupName + " 的声友团");
        // Tapping the avatar opens the group owner's profile but leaves this dialog open.
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openProfile(activity, groupId, groupName);
            }
        });
        return dialog;
    }

    /**
     * Bottom sheet of live-room controls shown through AnimPlayAdapter in mode 1. It always holds
     * nine entries in a fixed order, so click positions map to actions: 0 entertainment mode, 1
     * notify fans, 2 announcement, 3 mute, 4 prize messages, 5 admins, 6 kick, 7 lock room, 8
     * change skin.
     */
    public static CustomDialog createLiveChangeDialog(final MyActivity activity, boolean isEnableMic,
                                                      boolean isGiftMsg, boolean isCacheMsg,
                                                      final BaseRecyclerAdapter.ItemClickListener listener) {
        final CustomDialog dialog = new CustomDialog(activity, true, R.layout.dialog_live_change);
        dialog.setBottomAnim();

        XRecyclerView rcvLiveType = dialog.findViewById(R.id.rcv_live_change);
        RecyclerViewConfigurer.setup(activity, rcvLiveType, false, 4);
        rcvLiveType.setPullRefreshEnabled(false);
        rcvLiveType.setLoadingMoreEnabled(false);

        final AnimPlayAdapter adapter = new AnimPlayAdapter(activity, 1);
        rcvLiveType.setAdapter(adapter);
        List<LabelItem> labels = new ArrayList<>();
        labels.add(new LabelItem(R.drawable.ic_live_change1, "娱乐模式"));
        labels.add(new LabelItem(R.drawable.ic_live_change2, "通知粉丝"));
        labels.add(new LabelItem(R.drawable.ic_live_change3, "直播公告"));
        // Only the icon changes with isEnableMic: the _n icon when the mic is enabled and _y
        // otherwise. The label stays "mute" either way.
        if (isEnableMic) {
            labels.add(new LabelItem(R.drawable.ic_live_change4_n, "静音"));
        } else {
            labels.add(new LabelItem(R.drawable.ic_live_change4_y, "静音"));
        }
        // The prize-message icon follows the static KeyboardUtils.showBoxPrize flag rather than a
        // parameter.
        if (KeyboardUtils.showBoxPrize) {
            labels.add(new LabelItem(R.drawable.ic_live_change5_n, "中奖消息"));
        } else {
            labels.add(new LabelItem(R.drawable.ic_live_change5, "中奖消息"));
        }
        labels.add(new LabelItem(R.drawable.ic_live_change6, "管理员"));
        labels.add(new LabelItem(R.drawable.ic_live_change7, "踢出房间"));
        labels.add(new LabelItem(R.drawable.ic_live_change8_n, "锁房"));
        labels.add(new LabelItem(R.drawable.ic_live_change9, "换肤"));
        adapter.setData(labels);
        // Item clicks go straight to the caller's listener, which must map each position to the
        // order listed above.
        adapter.setOnItemClickListener(listener);
        return dialog;
    }

    /**
     * Bottom sheet of eight sound effects shown through AnimPlayAdapter in mode 2. Each LabelItem
     * carries an icon, a label, a small integer and an audio file address. Playback is left to the
     * adapter and the OnItemPlayListener, and this method attaches no click handler of its own.
     */
    public static CustomDialog createLiveEffectDialog(final MyActivity activity,
                                                      AnimPlayAdapter.OnItemPlayListener listener) {
        final CustomDialog dialog = new CustomDialog(activity, true, R.layout.dialog_live_xiao);
        dialog.setBottomAnim();

        XRecyclerView rcvLiveType = dialog.findViewById(R.id.rcv_live_change);
        RecyclerViewConfigurer.setup(activity, rcvLiveType, false, 4);
        rcvLiveType.setPullRefreshEnabled(false);
        rcvLiveType.setLoadingMoreEnabled(false);

        AnimPlayAdapter adapter = new AnimPlayAdapter(activity, 2, listener);
        rcvLiveType.setAdapter(adapter);
        List<LabelItem> labels = new ArrayList<>();
        labels.add(new LabelItem(R.drawable.ic_live_effect1, "欢呼", 3,
                "https://cdn.soundroom.example/img/files1/2019/07/30/15/6190546253936770116.wav"));
        labels.add(new LabelItem(R.drawable.ic_live_effect2, "鼓掌", 3,
                "https://cdn.soundroom.example/img/files1/2019/07/30/15/4857100058940924536.mp3"));
        labels.add(new LabelItem(R.drawable.ic_live_effect3, "群人大笑", 4,
                "https://cdn.soundroom.example/img/files1/2019/07/30/15/8929415048494694019.mp3"));
        labels.add(new LabelItem(R.drawable.ic_live_effect4, "么么哒", 3,
                "https://cdn.soundroom.example/img/files1/2019/07/30/15/8303236361112972943.wav"));
        labels.add(new LabelItem(R.drawable.ic_live_effect5, "乌鸦", 2,
                "https://cdn.soundroom.example/img/files1/2019/07/30/15/5623017208639325475.mp3"));
        labels.add(new LabelItem(R.drawable.ic_live_effect6, "尴尬", 2,
                "https://cdn.soundroom.example/img/files1/2019/07/30/15/5250869436443266970.mp3"));
        labels.add(new LabelItem(R.drawable.ic_live_effect7, "小黄人笑", 3,
                "https://cdn.soundroom.example/img/files1/2019/07/30/15/8379140757256044121.mp3"));
        labels.add(new LabelItem(R.drawable.ic_live_effect8, "唏嘘", 2,
                "https://cdn.soundroom.example/img/files1/2019/07/30/15/6896136575806965564.mp3"));
        adapter.setData(labels);

        return dialog;
    }

    /**
     * Bottom sheet offering two room layouts: position 0 is "4麦模式" (four mics) and position 1 is
     * "8麦模式" (eight mics). Clicks are delivered to the caller's listener through
     * LiveChangeAdapter.
     */
    public static CustomDialog createLiveModeDialog(final MyActivity activity,
                                                    boolean oneMicAllowed,
                                                    BaseRecyclerAdapter.ItemClickListener<LabelItem> listener) {
        final CustomDialog dialog = new CustomDialog(activity, true, R.layout.dialog_live_mode_change);
        dialog.setBottomAnim();

        XRecyclerView rcvLiveType = dialog.findViewById(R.id.rcv_chang_mode);
        RecyclerViewConfigurer.setup(activity, rcvLiveType, false, 3);
        rcvLiveType.setPullRefreshEnabled(false);
        rcvLiveType.setLoadingMoreEnabled(false);

        LiveChangeAdapter adapter = new LiveChangeAdapter(activity);
        rcvLiveType.setAdapter(adapter);
        List<LabelItem> labels = new ArrayList<>();
        labels.add(new LabelItem(R.drawable.ic_live_mode2, "4麦模式"));
        labels.add(new LabelItem(R.drawable.ic_live_mode3, "8麦模式"));
        adapter.setData(labels);
        adapter.setOnItemClickListener(listener);

        return dialog;
    }

    /**
     * Builds a vertical list of centred text rows in code, one for each string and in the same
     * order. Each row is 30dp high, with #333333 text at size 11, which the single-argument
     * setTextSize treats as sp. Selecting a row calls onSelect(position, text) and does not close
     * the dialog; only a tap on v_base cancels it.
     */
    public static CustomDialog createLiveTypeDialog(final MyActivity activity, final List<String> types,
                                                    final ItemSelectListener listener) {
        final CustomDialog dialog = new CustomDialog(activity, true, R.layout.dialog_live_type);
        dialog.requestNoTitle();

        LinearLayout vList = dialog.findViewById(R.id.v_list);

        for (int i = 0; i < types.size(); i++) {
            TextView tvType = new TextView(activity);
            tvType.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp(30)));
            tvType.setGravity(Gravity.CENTER);
            tvType.setText(types.get(i));
            tvType.setTextColor(Color.parseColor("#333333"));
            tvType.setTextSize(11);
            vList.addView(tvType);
            final int position = i;
            tvType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the label back from types at click time, so the list must not change
                    // while the dialog is open.
                    listener.onSelect(position, types.get(position));
                }
            });
        }

        dialog.findViewById(R.id.v_base).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        return dialog;
    }

    /**
     * Receives both the index and the label of the chosen row, so callers such as showMemberMenu
     * can switch on the text.
     */
    public interface ItemSelectListener {
        void onSelect(int position, String value);
    }

    /**
     * Moderation action on a live room. Two checkboxes act as a radio group, there is free-text
     * input, and the confirm button sends the chosen mode and the text through superLiveAction. On
     * success the dialog shows "操作成功" and closes, and the cancel button only closes it.
     */
    public static CustomDialog createSuperLiveChangeDialog(final MyActivity activity,
                                                           final long uid) {
        final CustomDialog dialog = new CustomDialog(activity, true, R.layout.dialog_super_live_change);
        final EditText contentEdit = dialog.findViewById(R.id.tv_content);

        int[] ids = {R.id.cb_init_view, R.id.cb_close_live};
        final CheckBox[] checkBoxes = new CheckBox[2];
        for (int i = 0; i < checkBoxes.length; i++) {
            checkBoxes[i] = dialog.findViewById(ids[i]);
            final int index = i;
            checkBoxes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears both boxes, then checks the one tapped, so at most one is checked.
                    // Tapping the checked box again leaves it checked.
                    for (CheckBox checkBox : checkBoxes) {
                        checkBox.setChecked(false);
                    }
                    checkBoxes[index].setChecked(true);
                }
            });
        }

        dialog.findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Maps the selection to a mode: cb_init_view sends 7, cb_close_live sends 8, and
                // with neither checked the mode stays 0 and is still sent.
                int mode = 0;
                for (int i = 0; i < checkBoxes.length; i++) {
                    if (checkBoxes[i].isChecked()) {
                        mode = i == 0 ? 7 : 8;
                    }
                }
                final int selectedMode = mode;

                new LoadTask(activity, "操作中...") {
                    @Override
                    protected Object doInBackground() {
                        // The text is read when the task runs, not when the button is pressed; the
                        // last argument is the fixed value -2.
                        return LiveRoomManager.getInstance().superLiveAction(uid, selectedMode,
                                contentEdit.getText().toString(), -2);
                    }

                    @Override
                    protected void onPostExecute(View view, Object result) {
                        if ((boolean) result) {
                            ToastUtil.show("操作成功");
                            dialog.cancel();
                        }
                    }
                };
            }
        });

        dialog.findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        return dialog;
    }

    /**
     * Notice dialog whose window behind it is dimmed to half strength. The iv_know button cancels
     * it.
     */
    public static CustomDialog createNotesLotteryDialog(final MyActivity activity) {
        CustomDialog dialog = new CustomDialog(activity, true, R.layout.dialog_notes_lottery);
        dialog.setDimAmount(0.5f);

        dialog.findViewById(R.id.iv_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        return dialog;
    }

    /**
     * Builds and shows the action menu for a live-room member. The options depend on whether the
     * target is the current user, on seatType, on the static KeyboardUtils.micMode, on onSeat and
     * on micMute. The chosen label is then handled by text: kick and the admin changes ask for
     * confirmation first, and muting, unmuting, score reset and pulling onto the mic act straight
     * away. seatType 1 sends commands through sendSeatOrder and seatType 2 through sendSeatCancel.
     * Admin changes use sendSeatOrder in both cases.
     */
    public static void showMemberMenu(final MyActivity activity, final int seatType, final long uid,
                                      final long ownerId, final boolean onSeat, final String nickName,
                                      final boolean micMute) {
        // "举报" (report) is the first option in every menu, including menus for the current user.
        List<String> options = new ArrayList<>(Arrays.asList("举报"));
        // A user on a seat can reset their own score. All later additions require the target not
        // to be the current user, so the reset entry cannot appear twice.
        if (uid == UserSession.getUid() && onSeat) {
            options.add("计分清零");
        }
        final LiveRoomManager manager = LiveRoomManager.getInstance();
        // Only seatType 1 and 2 add options; any other value leaves just report, plus self-reset
        // when it applies.
        switch (seatType) {
            case 1:
                // With seatType 1, micMode 0 offers kick and admin changes, micMode 1 offers seat
                // control (mute, reset, leave mic, kick, or pull onto the mic when not seated),
                // and any other mode offers seat control plus admin changes.
                if (KeyboardUtils.micMode == 0) {
                    if (uid != UserSession.getUid()) {
                        options.add("踢出直播间");
                        options.add("设置管理员");
                        options.add("取消管理员");
                    }
                } else if (KeyboardUtils.micMode == 1) {
                    if (uid != UserSession.getUid()) {
                        if (onSeat) {
                            options.add(micMute ? "取消禁麦" : "禁麦");
                            options.add("计分清零");
                            options.add("下麦");
                            options.add("踢出直播间");
                        } else {
                            options.add("抱TA上麦");
                            options.add("踢出直播间");
                        }
                    }
                } else {
                    if (uid != UserSession.getUid()) {
                        if (onSeat) {
                            options.add(micMute ? "取消禁麦" : "禁麦");
                            options.add("计分清零");
                            options.add("下麦");
                            options.add("踢出直播间");
                            options.add("设置管理员");
                            options.add("取消管理员");
                        } else {
                            options.add("抱TA上麦");
                            options.add("踢出直播间");
                            options.add("设置管理员");
                            options.add("取消管理员");
                        }
                    }
                }
                break;
            // seatType 2 also skips the room owner (ownerId). micMode 0 offers only kick, micMode
            // 1 adds nothing, and other modes offer the seat-control set without admin changes.
            case 2:
                if (KeyboardUtils.micMode == 0) {
                    if (uid != UserSession.getUid() &&
                            uid != ownerId) {
                        options.add("踢出直播间");
                    }
                } else if (KeyboardUtils.micMode == 1) {

                } else {
                    // Example: seatType 2, micMode 2, another user who is seated with micMute true
                    // gives [举报, 取消禁麦, 计分清零, 下麦, 踢出直播间].
                    if (uid != UserSession.getUid() && uid != ownerId) {
                        if (onSeat) {
                            options.add(micMute ? "取消禁麦" : "禁麦");
                            options.add("计分清零");
                            options.add("下麦");
                            options.add("踢出直播间");
                        } else {
                            options.add("抱TA上麦");
                            options.add("踢出直播间");
                        }
                    }
                }
                break;
        }

        // The handler switches on the label text, so every string added above must match a case
        // below character for character; a label with no case does nothing.
        createLiveTypeDialog(activity, options, new ItemSelectListener() {
            @Override
            public void onSelect(int position, String value) {
                switch (value) {
                    case "举报":
                        DialogFactory.showRequestDialog(activity, uid);
                        break;
                    // Kick asks for confirmation with the nickname coloured inside the prompt,
                    // then sends command 7.
                    case "踢出直播间": {
                        Dialog confirmDialog = new ConfirmDialog(activity, true, null,
                                UiUtils.buildColoredText("确定将", nickName, -13265153,
                                        "踢出？踢出后此用户将无法进入房间"),
                                "取消", "确定",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new LoadTask(activity, "正在踢出房间...") {

                                            @Override
                                            protected Object doInBackground() {
                                                if (seatType == 1) {
                                                    return manager.sendSeatOrder(uid, 7, 0L);
                                                } else {
                                                    return manager.sendSeatCancel(uid, 7, 0L);
                                                }
                                            }

                                            @Override
                                            protected void onPostExecute(View view, Object result) {
                                                if ((boolean) result) {
                                                    ToastUtil.show("操作成功");
                                                }
                                            }
                                        };
                                    }
                                }, true);
                        confirmDialog.show();
                        break;
                    }
                    // Admin grant (10) and revoke (11) always go through sendSeatOrder, whatever
                    // the seatType.
                    case "设置管理员": {
                        Dialog confirmDialog = new ConfirmDialog(activity, true, null,
                                UiUtils.buildColoredText("是否将", nickName, -13265153, "设置成管理员？"),
                                "取消", "确定",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new LoadTask(activity, "正在操作...") {

                                            @Override
                                            protected Object doInBackground() {
                                                return manager.sendSeatOrder(uid, 10, 0);
                                            }

                                            @Override
                                            protected void onPostExecute(View view, Object result) {
                                                if ((boolean) result) {
                                                    ToastUtil.show("操作成功");
                                                }
                                            }
                                        };
                                    }
                                }, true);
                        confirmDialog.show();
                        break;
                    }
                    case "取消管理员": {
                        Dialog confirmDialog = new ConfirmDialog(activity, true, null,
                                UiUtils.buildColoredText("是否取消", nickName, -13265153, "的管理员权限？"),
                                "取消", "确定",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new LoadTask(activity, "正在操作...") {

                                            @Override
                                            protected Object doInBackground() {
                                                return manager.sendSeatOrder(uid, 11, 0);
                                            }

                                            @Override
                                            protected void onPostExecute(View view, Object result) {
                                                if ((boolean) result) {
                                                    ToastUtil.show("操作成功");
                                                }
                                            }
                                        };
                                    }
                                }, true);
                        confirmDialog.show();
                        break;
                    }
                    // Mute and unmute compute the same code from micMute: 4 when the target is
                    // muted (the "unmute" label) and 3 otherwise (the "mute" label).
                    case "禁麦":
                        new LoadTask(activity, "正在操作...") {

                            @Override
                            protected Object doInBackground() {
                                if (seatType == 1) {
                                    return manager.sendSeatOrder(uid, micMute ? 4 : 3, 0);
                                } else {
                                    return manager.sendSeatCancel(uid, micMute ? 4 : 3, 0);
                                }
                            }

                            @Override
                            protected void onPostExecute(View view, Object result) {
                                if ((boolean) result) {
                                    ToastUtil.show("操作成功");
                                }
                            }
                        };
                        break;
                    case "取消禁麦":
                        new LoadTask(activity, "正在操作...") {

                            @Override
                            protected Object doInBackground() {
                                if (seatType == 1) {
                                    return manager.sendSeatOrder(uid, micMute ? 4 : 3, 0);
                                } else {
                                    return manager.sendSeatCancel(uid, micMute ? 4 : 3, 0);
                                }
                            }

                            @Override
                            protected void onPostExecute(View view, Object result) {
                                if ((boolean) result) {
                                    ToastUtil.show("操作成功");
                                }
                            }
                        };
                        break;
                    // The same label leads to two paths. For oneself on a seat it sends request 8
                    // through sendSeatRequest; for anyone else it sends command 9 through the
                    // seat-order or seat-cancel method.
                    case "计分清零": {
                        if (uid == UserSession.getUid() && onSeat) {
                            new LoadTask(activity, "正在清零...") {
                                @Override
                                protected Object doInBackground() {
                                    return manager.sendSeatRequest(uid, 8, 0, 0);
                                }

                                @Override
                                protected void onPostExecute(View view, Object result) {
                                    if ((boolean) result) {
                                        ToastUtil.show("操作成功");
                                    }
                                }
                            };
                        } else {
                            new LoadTask(activity, "正在清零...") {

                                @Override
                                protected Object doInBackground() {
                                    if (seatType == 1) {
                                        return manager.sendSeatOrder(uid, 9, 0);
                                    } else {
                                        return manager.sendSeatCancel(uid, 9, 0);
                                    }
                                }

                                @Override
                                protected void onPostExecute(View view, Object result) {
                                    if ((boolean) result) {
                                        ToastUtil.show("操作成功");
                                    }
                                }
                            };
                        }
                        break;
                    }
                    // Asks for confirmation, then sends command 2 to remove the target from the
                    // mic; success shows "已请离" (removed).
                    case "下麦":
                        Dialog confirmDialog = new ConfirmDialog(activity, true, null,
                                UiUtils.buildColoredText("确定将", nickName, -13265153, "请离麦位？"),
                                "取消", "确定",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new LoadTask(activity, "正在操作...") {

                                            @Override
                                            protected Object doInBackground() {
                                                if (seatType == 1) {
                                                    return manager.sendSeatOrder(uid, 2, 0);
                                                } else {
                                                    return manager.sendSeatCancel(uid, 2, 0);
                                                }
                                            }

                                            @Override
                                            protected void onPostExecute(View view, Object result) {
                                                if ((boolean) result) {
                                                    ToastUtil.show("已请离");
                                                }
                                            }
                                        };
                                    }
                                }, true);
                        confirmDialog.show();
                        break;
                    case "抱TA上麦":
                        // A target whose uid equals the manager's roomId only gets the toast
                        // "owner is already on the mic", and no request is sent; otherwise command
                        // 12 is sent.
                        if (uid == manager.roomId) {
                            ToastUtil.show("房主已经在麦上");
                            return;
                        }
                        new LoadTask(activity, "正在操作...") {

                            @Override
                            protected Object doInBackground() {
                                if (seatType == 1) {
                                    return manager.sendSeatOrder(uid, 12, 0);
                                } else {
                                    return manager.sendSeatCancel(uid, 12, 0);
                                }
                            }

                            @Override
                            protected void onPostExecute(View view, Object result) {
                                if ((boolean) result) {
                                    ToastUtil.show("操作成功");
                                }
                            }
                        };
                        break;
                }
            }
        }).show();
    }
}
