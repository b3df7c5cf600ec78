/*
 * Builds the settings page and routes every row click through one onClick switch to sub-fragments,
 * web pages, activities or preference toggles. loadBindState fetches the bound phone from
 * initViews and again on each onResume. The stored phone decides the bind-row label and whether
 * the bind and password rows open a bind screen or a change screen. Two switch images mirror flags
 * in AppConfig2 and are toggled together with them, and onResume relabels the password row from
 * UserDataManager.meInfo.is_pwd.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.module.login.CommitPwdActivity;
import com.qk.durian.module.me.AuthActivity;
import com.qk.durian.module.me.IdCardProofActivity;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private View bindPhoneView;
    private View blacklistView;
    private View cooperateView;
    private TextView bindPhoneText;
    private View aboutView;
    private View outView;
    private View updatePwdView;
    private TextView updatePwdText;
    private View faceView;
    private View closeAnimView;
    private ImageView changeCloseImage;
    private View floatBoxView;
    private ImageView floatCloseImage;
    private View cardView;

    /**
     * Null until the first loadBindState result arrives. onClick treats null and empty alike, so a
     * tap before loading finishes opens the bind flow.
     */
    private String phone = null;


    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        initContent(R.layout.activity_setting, true);
        UiUtils.setStatusBarFix(activity, contentView);
    }

    @Override
    protected void initViews() {
        setTitleOnly("设置");
        bindPhoneView = contentView.findViewById(R.id.v_set_bind_phone);
        blacklistView = contentView.findViewById(R.id.v_set_blacklist);
        cooperateView = contentView.findViewById(R.id.v_set_cooperate);
        bindPhoneText = (TextView) contentView.findViewById(R.id.tv_bind_phone);
        aboutView = contentView.findViewById(R.id.v_set_about_me);
        outView = contentView.findViewById(R.id.v_set_out);
        updatePwdView = contentView.findViewById(R.id.v_update_pwd);
        updatePwdText = (TextView) contentView.findViewById(R.id.tv_update_pwd);
        contentView.findViewById(R.id.v_me_online).setOnClickListener(this);
        closeAnimView = contentView.findViewById(R.id.v_close_anim);
        changeCloseImage = (ImageView) contentView.findViewById(R.id.iv_change_close);
        floatCloseImage = (ImageView) contentView.findViewById(R.id.iv_float_close);
        floatBoxView = contentView.findViewById(R.id.v_float_box);
        faceView = contentView.findViewById(R.id.v_get_face);
        cardView = contentView.findViewById(R.id.v_get_card);

        faceView.setOnClickListener(this);
        bindPhoneView.setOnClickListener(this);
        blacklistView.setOnClickListener(this);
        cooperateView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        outView.setOnClickListener(this);
        updatePwdView.setOnClickListener(this);
        faceView.setOnClickListener(this);
        closeAnimView.setOnClickListener(this);
        floatBoxView.setOnClickListener(this);
        cardView.setOnClickListener(this);
        // Image selection is seeded from the stored flags here and flipped together with them in
        // onClick.
        changeCloseImage.setSelected(AppConfig2.isChangeCloseEnabled());
        floatCloseImage.setSelected(AppConfig2.isFloatBoxEnabled());
        loadBindState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_set_bind_phone:
                // With no known phone the user binds one; otherwise BindMobileFragment receives it
                // under the "number" key it reads.
                if (TextUtils.isEmpty(phone)) {
                    addFragment(new BindPhoneFragment());
                } else {
                    Bundle args = new Bundle();
                    args.putString("number", phone);

                    BindMobileFragment mobileFragment = new BindMobileFragment();
                    mobileFragment.setArguments(args);
                    addFragment(mobileFragment);
                }
                break;
            case R.id.v_set_blacklist:
                addFragment(new BlackListFragment());
                break;
            case R.id.v_set_cooperate:
                WebPageLauncher.getInstance().openUrlWithTitle(activity, ServerApi.buildH5Url("app/butterfly_h5/cooper_matter.html"), "合作事宜");
                break;
            case R.id.v_set_about_me:
                addFragment(new AboutFragment());
                break;
            case R.id.v_set_out:
                // Only confirming the dialog opens the login screen, with an empty argument.
                new ConfirmDialog(activity, true, true, "退出登录", "确定退出登录吗?", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.openLogin(activity, "");
                    }
                }, true).show();
                break;
            case R.id.v_update_pwd:
                // While meInfo is null the tap does nothing. A user with a password changes it. A
                // user without one must first bind a phone, and the bind screen then gets the
                // "upPwd" flag; with a phone already bound, the tap goes straight to
                // CommitPwdActivity.
                if(UserDataManager.meInfo != null){
                    if(UserDataManager.meInfo.is_pwd){
                        addFragment(new UpdatePasswordFragment());
                    }else{
                        if (TextUtils.isEmpty(phone)) {
                            Bundle args = new Bundle();
                            args.putString("upPwd","upPwd");
                            BindPhoneFragment fragment = new BindPhoneFragment();
                            fragment.setArguments(args);
                            addFragment(fragment);
                        }else{
                            startActivity2(CommitPwdActivity.class);
                        }
                    }
                }

                break;
            case R.id.v_me_online:
                WebPageLauncher.getInstance().openUrlWithTitle(activity, ServerApi.buildH5Url("app/appv220/help_feedback.html"), "帮助与反馈");
                break;
            case R.id.v_close_anim:
                // Each tap sets both the stored flag and the image to the opposite of the current
                // stored value, keeping the two in step.
                if (AppConfig2.isChangeCloseEnabled()) {
                    changeCloseImage.setSelected(false);
                    AppConfig2.setChangeCloseEnabled(false);
                } else {
                    changeCloseImage.setSelected(true);
                    AppConfig2.setChangeCloseEnabled(true);
                }
                break;
            case R.id.v_float_box: {
                // Same toggle as above for the float box flag, with the test written the other way
                // round.
                if (!AppConfig2.isFloatBoxEnabled()) {
                    floatCloseImage.setSelected(true);
                    AppConfig2.setFloatBoxEnabled(true);
                } else {
                    floatCloseImage.setSelected(false);
                    AppConfig2.setFloatBoxEnabled(false);
                }
            }
            break;
            case R.id.v_get_face:
            {
                // Status 1 only shows a toast; every other value opens AuthActivity.
                if(UserSession.authStatus == 1) {
                    ToastUtil.show("已实名认证");
                    return;
                } else{
                    activity.openActivity(AuthActivity.class);
                }

            }
            break;
            case R.id.v_get_card:
            {
                startActivity2(IdCardProofActivity.class);
            }
            break;
        }

    }

    public void loadBindState() {
        // Each call creates a new LoadTask, so initViews and every onResume each start a fetch.
        // Only onPostExecute touches the views.
        new LoadTask(activity, false) {

            @Override
            protected Object doInBackground() {
                return UserDataManager.getInstance().getMyMobile();
            }

            @Override
            protected void onPostExecute(View view, Object data) {
                // Assumes getMyMobile yields a String or null. Both null and empty show the bind
                // label.
                phone = (String) data;
                // The label shown here matches what the bind row opens on click, since both depend
                // on phone.
                if (!TextUtils.isEmpty(phone)) {
                    bindPhoneText.setText("更绑手机");
                } else {
                    bindPhoneText.setText("绑定手机号");
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // meInfo is read on each resume, so a password set on another screen relabels the row when
        // this page returns.
        if(UserDataManager.meInfo != null){
            if(UserDataManager.meInfo.is_pwd){
                updatePwdText.setText("修改密码");
            }else{
                updatePwdText.setText("设置密码");
            }
        }
        // The phone is reloaded as well, since binding happens in other fragments and activities.
        loadBindState();
    }


}
