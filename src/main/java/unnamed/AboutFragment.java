/*
 * Shows the about screen: a title, the app version with a "V" prefix, and five rows that each open
 * an H5 page in WebPageLauncher with its own title. onCreate inflates the layout through
 * initContent and applies the status-bar adjustment, and initViews binds every view and listener.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qk.durian.R;

public class AboutFragment extends BaseFragment {

	private TextView versionView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContent(R.layout.activity_about, true);
		UiUtils.setStatusBarFix(activity, contentView);
	}

	@Override
	protected void initViews() {
		setTitleOnly("关于榴莲");
		
		versionView = (TextView) contentView.findViewById(R.id.tv_verson);
		// DeviceInfo.versionName is shown as it is after the prefix, so a versionName of 2.3.1
		// displays as V2.3.1.
		versionView.setText("V" + DeviceInfo.versionName);

		contentView.findViewById(R.id.v_set_about_me).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each row passes a relative page path to ServerApi.buildH5Url and a title to show
				// with the page. The other four rows follow the same pattern with different paths
				// and titles.
				WebPageLauncher.getInstance().openUrlWithTitle(activity, ServerApi.buildH5Url("app/bf_friend/user_xieyi.html"), "用户协议");
			}
		});

		contentView.findViewById(R.id.v_agree_on).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebPageLauncher.getInstance().openUrlWithTitle(activity, ServerApi.buildH5Url("app/bf_friend/civilization.html"), "绿色公约");
			}
		});

		contentView.findViewById(R.id.v_copyright).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebPageLauncher.getInstance().openUrlWithTitle(activity, ServerApi.buildH5Url("app/bf_friend/copyright_state.html"), "版权说明");
			}
		});

		contentView.findViewById(R.id.v_user_disobey).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebPageLauncher.getInstance().openUrlWithTitle(activity, ServerApi.buildH5Url("app/bf_friend/user_disobey.html"), "用户违规管理规则");
			}
		});

		contentView.findViewById(R.id.v_anchor_disobey).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebPageLauncher.getInstance().openUrlWithTitle(activity, ServerApi.buildH5Url("app/bf_friend/anchor_disobey.html"), "主播违规管理规则");
			}
		});
	}
}
