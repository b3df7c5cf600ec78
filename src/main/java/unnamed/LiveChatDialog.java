package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qk.durian.R;

/**
 * Dialog hosting a chat screen with one user. Its state comes only from the arguments bundle.
 */
public class LiveChatDialog extends BaseDialogFragment {

    private View view;
    private long uid;
    private String name;
    private String head;
    private int src;
    private ChatFragment chatFragment;
    public DismissListener listener;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them. Arguments
     * are passed through newInstance instead.
     */
    public LiveChatDialog() {

    }

    public static LiveChatDialog newInstance(long uid, String name, String head, int src) {
        LiveChatDialog fragment = new LiveChatDialog();

        Bundle args = new Bundle();
        args.putLong("uid", uid);
        args.putString("name", name);
        args.putString("head", head);
        args.putInt("src", src);

        // Values live in the arguments bundle, so onCreate reads them back after recreation as
        // well.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            uid = bundle.getLong("uid");
            name = bundle.getString("name");
            head = bundle.getString("head");
            src = bundle.getInt("src");
        }
        setStyle(0, R.style.TranslucentNoTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_live_chat, container, false);

        // The child chat fragment is only created on a fresh start, because the child fragment
        // manager restores it after recreation. In that case the restored instance is looked up
        // and gets the back listener attached here.
        if (null == savedInstanceState) {
            chatFragment = ChatFragment.newInstance(uid, name, head, 2, src);
            getChildFragmentManager().beginTransaction().add(R.id.v_live_chat, chatFragment).commit();
        } else if (getChildFragmentManager().findFragmentById(R.id.v_live_chat) instanceof ChatFragment) {
            chatFragment = (ChatFragment) getChildFragmentManager().findFragmentById(R.id.v_live_chat);
        }
        if (null != chatFragment) {
            chatFragment.setBackListener(new ChatFragment.BackListener() {
                @Override
                public void onBack() {
                    dismiss();
                }
            });
        }
        view.findViewById(R.id.v_chat_nothing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This runs whenever the view is torn down, including on recreation, so the listener is
        // only notified when the view is not being torn down for a configuration change.
        if (null != listener && (null == getActivity() || !getActivity().isChangingConfigurations())) {
            listener.onDismiss();
        }
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    public interface DismissListener {
        void onDismiss();
    }
}
