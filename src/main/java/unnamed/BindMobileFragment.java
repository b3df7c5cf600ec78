/*
 * Shows the phone number passed under the "number" argument and lets the user replace it. The
 * click handler pops this fragment and then adds a BindPhoneFragment. SettingFragment builds that
 * argument bundle when it already knows a phone.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qk.durian.R;

public class BindMobileFragment extends BaseFragment {
    private String number = null;
    private TextView bindText;

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        initContent(R.layout.fragment_setting_bind_mobile, true);
        UiUtils.setStatusBarFix(activity, contentView);
    }

    @Override
    protected void initViews() {
        Bundle args = getArguments();

        if (args != null) {
            number = args.getString("number");
        }

        setTitleOnly("更绑手机");

        bindText = (TextView) contentView.findViewById(R.id.tv_bind);
        // The number is read only in initViews, so the label reflects the arguments present when
        // the views are built.
        bindText.setText("绑定手机号：" + number);

        contentView.findViewById(R.id.tv_up_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
                addFragment(new BindPhoneFragment());
            }
        });
    }
}
