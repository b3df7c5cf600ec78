package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.msg.center.CenterMsgActivity;
import com.qk.durian.view.activity.MyActivity;

/**
 * 直播间里的通知列表（代替 CenterMsgActivity）：type 1 系统消息，2 榴莲消息。关闭时告知 listener，以刷新会话列表。
 */
public class MessageSettingDialog extends BaseDialogFragment {

    public interface OnSettingChangedListener {
        void onSettingChanged();
    }

    private int type;
    private OnSettingChangedListener listener;

    public MessageSettingDialog() {
    }

    public static MessageSettingDialog newInstance(int type) {
        MessageSettingDialog dialog = new MessageSettingDialog();
        Bundle args = new Bundle();
        args.putInt("type", type);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(OnSettingChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_center_msg, container, false);
        ((TextView) root.findViewById(R.id.tv_title)).setText(type == 1 ? "系统消息" : "榴莲消息");
        CenterMsgActivity.showNotices((MyActivity) getActivity(), (ListView) root.findViewById(R.id.lv_center_msg), type);
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onSettingChanged();
        }
    }
}
