/*
 * Binds a list of ChatMessage objects to recycled item_chat_msg rows through a view holder. Rows
 * are reused, so each getView resets visibilities and rewires every listener. User actions go back
 * to the screen through ChatListener: resend, voice play and stop, delete and hiding the panels.
 * playingPosition is the only state kept across rows. setMessages swaps the list without redrawing
 * it.
 */
package unnamed;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私聊页的气泡列表：对方的消息在左，自己的在右；文字（"[表情]" 显示为图片）、图片、礼物、语音、直播间分享。
 * 点一行：语音播放/停止，分享进直播间；点"重发"重发失败的消息；长按一行删除。
 */
public class MessageAdapter extends BaseListAdapter {
    private static final int PLACEHOLDER_COLOR = 200; // #占位# 的颜色，与发送结果提示相同
    private static final long TIME_GAP = 5 * 60 * 1000; // 与上一条相隔超过 5 分钟时显示时间

    /** 正在播放的语音所在行，-1 为没有 */
    public int playingPosition = -1;
    private final ChatListener listener;
    private final ChatSettings settings;
    private final String name;
    private final String head;
    /**
     * The emoticon list is read once at construction and used for every text row.
     */
    private final List<EmoticonItem> emoticons = EmoticonPanel.items();
    private List<ChatMessage> messages;

    public MessageAdapter(MyActivity act, ChatListener listener, ChatSettings settings, String name, String head) {
        this.activity = act;
        this.listener = listener;
        this.settings = settings;
        this.name = name;
        this.head = head;
    }

    public void setMessages(List<ChatMessage> messages) {
        // Only the reference is stored; the caller must call notifyDataSetChanged to redraw.
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // A null list makes the adapter empty rather than failing.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not a message id, so ids shift when messages are inserted above.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder h;
        // Views are looked up once per inflated row and cached in its tag; recycled rows reuse the
        // holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chat_msg, parent, false);
            h = new Holder();
            h.time = (TextView) convertView.findViewById(R.id.tv_chat_time);
            h.row = (LinearLayout) convertView.findViewById(R.id.v_chat_row);
            h.headLeft = (SimpleDraweeView) convertView.findViewById(R.id.iv_chat_head_left);
            h.headRight = (SimpleDraweeView) convertView.findViewById(R.id.iv_chat_head_right);
            h.state = (TextView) convertView.findViewById(R.id.tv_chat_state);
            h.pic = (SimpleDraweeView) convertView.findViewById(R.id.iv_chat_pic);
            h.text = (TextView) convertView.findViewById(R.id.tv_chat_text);
            h.sub = (TextView) convertView.findViewById(R.id.tv_chat_sub);
            h.note = (TextView) convertView.findViewById(R.id.tv_chat_note);
            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }
        final ChatMessage m = messages.get(position);

        // The time shows on the first row, on a row flagged firstOfPage, or after a gap over five
        // minutes. Example: 10:00 then 10:06 is 6 min > 5, so it shows; 10:00 then 10:04 hides it.
        // The position check comes first, so index -1 is never read.
        boolean showTime = position == 0 || m.firstOfPage || m.time - messages.get(position - 1).time > TIME_GAP;
        h.time.setVisibility(showTime ? View.VISIBLE : View.GONE);
        h.time.setText(TimeUtils.formatTime(m.time));

        h.row.setGravity(m.isSelf ? Gravity.END : Gravity.START);
        h.headLeft.setVisibility(m.isSelf ? View.GONE : View.VISIBLE);
        h.headRight.setVisibility(m.isSelf ? View.VISIBLE : View.GONE);
        if (m.isSelf) {
            // Your own avatar comes from the session user; the other side uses the head passed at
            // construction.
            ImageLoader.loadAvatar(h.headRight, UserSession.getUser().head);
        } else {
            ImageLoader.loadAvatar(h.headLeft, head);
            h.headLeft.setContentDescription(name);
        }
        // The card that opens is settings.uid. Only the left head is visible on the other party's
        // rows, so only their avatar can be tapped.
        h.headLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.hideAllPanels();
                Navigator.openUserCard(activity, settings.uid);
            }
        });

        // Defaults are reset here: picture hidden, text shown, subline hidden. Each case below
        // turns on only what it needs, so a recycled row does not keep views from its previous
        // type.
        h.pic.setVisibility(View.GONE);
        h.text.setVisibility(View.VISIBLE);
        h.sub.setVisibility(View.GONE);
        // Type 2 shows only the picture. Type 3 adds the content and a subline of displayContent
        // plus extra. Type 4 shows the voice duration. Type 5 shows picture, content and
        // room_title from the extra JSON. Any other type is plain text.
        switch (m.type) {
            case 2:
                showPicture(h.pic, m.image);
                h.text.setVisibility(View.GONE);
                break;
            case 3:
                showPicture(h.pic, m.image);
                h.text.setText(m.content);
                h.sub.setVisibility(View.VISIBLE);
                h.sub.setText(m.displayContent + " " + m.extra);
                break;
            case 4:
                // Example: duration 12 on the playing row reads "12″ 播放中..."; on other rows it
                // reads "12″".
                h.text.setText(m.duration + "″" + (position == playingPosition ? " 播放中..." : ""));
                break;
            case 5:
                showPicture(h.pic, m.image);
                h.text.setText(m.content);
                h.sub.setVisibility(View.VISIBLE);
                h.sub.setText(readExtra(m).optString("room_title"));
                break;
            default:
                // Status 2 renders the content as HTML with its placeholder colored; other text
                // gets its emoticon codes replaced with images.
                h.text.setText(m.status == 2 ? Html.fromHtml(ChatMessage.formatPlaceholder(m.content, PLACEHOLDER_COLOR))
                        : withEmoticons(m.content));
                break;
        }

        // The state label appears only on your own messages whose status is not 1: -1 reads 重发 and
        // any other value, such as 0, reads 发送中.
        h.state.setVisibility(m.isSelf && m.status != 1 ? View.VISIBLE : View.GONE);
        h.state.setText(m.status == -1 ? "重发" : "发送中");
        h.state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a failed message is resent. Its status becomes 0 and retMsg is cleared, the
                // list redraws to show 发送中, and then the message goes to the listener.
                if (m.status == -1) {
                    m.status = 0;
                    m.retMsg = "";
                    notifyDataSetChanged();
                    listener.onSendMessage(m);
                }
            }
        });

        h.note.setVisibility(TextUtils.isEmpty(m.retMsg) ? View.GONE : View.VISIBLE);
        // retMsg is rendered as HTML.
        h.note.setText(TextUtils.isEmpty(m.retMsg) ? "" : Html.fromHtml(m.retMsg));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m.type == 4) {
                    // Tapping the playing row stops it; tapping another row switches to it.
                    // Example: row 3 is playing, tap row 5, so playingPosition becomes 5 and
                    // playVoice(5, true) is called. The redraw runs first so the label updates.
                    boolean play = playingPosition != position;
                    playingPosition = play ? position : -1;
                    notifyDataSetChanged();
                    listener.playVoice(position, play);
                } else if (m.type == 5) {
                    Navigator.openLiveRoom(activity, readExtra(m).optLong("room_id"), 1);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.hideAllPanels();
                // Only the confirm button calls onMessageDeleted; removing the message from the
                // list is left to the listener.
                new ConfirmDialog(activity, true, null, "删除这条消息？", "取消", "删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onMessageDeleted(m);
                    }
                }, true).show();
                // Returning true consumes the long press, so the row's click does not also fire.
                return true;
            }
        });
        return convertView;
    }

    /** 未上传的图片（本地名 chatpic...）从 ImageCache 取，其余按 url 加载 */
    private void showPicture(SimpleDraweeView view, String image) {
        view.setVisibility(View.VISIBLE);
        // Names starting with "chatpic" are local pictures still in ImageCache; anything else is
        // loaded as a URL.
        if (image.startsWith("chatpic")) {
            view.setImageBitmap(ImageCache.load(activity, image, false));
        } else {
            ImageLoader.loadImage(view, image);
        }
    }

    private CharSequence withEmoticons(String text) {
        SpannableString s = new SpannableString(text);
        for (EmoticonItem item : emoticons) {
            String key = "[" + item.name + "]";
            // Every "[name]" match of each emoticon gets an ImageSpan. The search resumes after
            // the end of a match, so matches never overlap: "[a][a]" with key "[a]" gives spans
            // 0–3 and 3–6.
            for (int i = text.indexOf(key); i >= 0; i = text.indexOf(key, i + key.length())) {
                s.setSpan(new ImageSpan(activity, item.resId), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }

    private static JSONObject readExtra(ChatMessage m) {
        // Extra that is not valid JSON gives an empty object, so optString and optLong then return
        // "" and 0.
        try {
            return new JSONObject(m.extra);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    static class Holder {
        TextView time;
        LinearLayout row;
        SimpleDraweeView headLeft;
        SimpleDraweeView headRight;
        TextView state;
        SimpleDraweeView pic;
        TextView text;
        TextView sub;
        TextView note;
    }
}
