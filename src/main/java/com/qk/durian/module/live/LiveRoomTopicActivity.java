/*
 * Room topic editor: the user types the topic text and picks at most one tag, either from a fixed
 * set of built-in tags or from the trend list held in the static KeyboardUtils.trendTags. Picking
 * in either list clears the checks in the other. The choice is kept in selectedTagName and
 * trendSelected. Saving sends the tag name, the text and whether the tag came from the trend list
 * through updateRoomTopic. Because the trend list is static, tags added here and their check flags
 * remain for later openings in the same process.
 */
package com.qk.durian.module.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.gson.TopicTagBean;
import com.qk.durian.main.adapter.recyclerview.XRecyclerView;
import com.qk.durian.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.InputDialog;
import unnamed.KeyboardUtils;
import unnamed.LiveRoomManager;
import unnamed.LoadTask;
import unnamed.RecyclerViewConfigurer;
import unnamed.ToastUtil;
import unnamed.TopicTagAdapter;

public class LiveRoomTopicActivity extends MyActivity {

    /**
     * 标签列表
     */
    private XRecyclerView fixedTagList, trendsTagList;
    /**
     * 话题内容
     */
    private EditText topicInput;
    /**
     * 字数统计
     */
    private TextView countView;
    /**
     * Eleven built-in tags are added each time initView runs, all unchecked until matched against
     * tagName.
     */
    private List<TopicTagBean> topicTags = new ArrayList<>();
    private TopicTagAdapter fixedTagAdapter, trendsTagAdapter;
    /**
     * selectedTagName starts as the tag the screen was opened with; "" means no tag is chosen.
     */
    private String tagName, selectedTagName = "", topicTitle;
    /**
     * Sent as 1 or 0 on save to say which list the chosen tag came from.
     */
    private boolean trendSelected;

    @Override
    public boolean parseIntent(Intent intent) {
        tagName = intent.getStringExtra("nameTag");
        topicTitle = intent.getStringExtra("title");
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_live_room_topic);
    }


    @Override
    public void initView() {
        selectedTagName = tagName;
        setTitleWithRight("房间话题", "保存");

        topicTags.add(new TopicTagBean("挂房听歌",false));
        topicTags.add(new TopicTagBean("单身求撩",false));
        topicTags.add(new TopicTagBean("游戏开黑",false));
        topicTags.add(new TopicTagBean("浪漫恋爱",false));
        topicTags.add(new TopicTagBean("好歌合唱",false));
        topicTags.add(new TopicTagBean("情侣CP",false));
        topicTags.add(new TopicTagBean("闲聊八卦",false));
        topicTags.add(new TopicTagBean("新人求带",false));
        topicTags.add(new TopicTagBean("挂房睡觉",false));
        topicTags.add(new TopicTagBean("心情树洞",false));
        topicTags.add(new TopicTagBean("寻找知己",false));

        countView = (TextView) findViewById(R.id.tv_number);
        topicInput = (EditText) findViewById(R.id.et_topic_content);

        fixedTagList = (XRecyclerView) findViewById(R.id.rcv_fixed_tag);
        RecyclerViewConfigurer.setup(this.activity, fixedTagList, true, 4);

        topicInput.setText(topicTitle);
        fixedTagList.setPullRefreshEnabled(false);
        fixedTagList.setLoadingMoreEnabled(false);
        fixedTagAdapter = new TopicTagAdapter(activity);

        // A built-in tag whose name equals tagName is checked. A null tagName matches nothing,
        // because equals(null) is false.
        for (int i = 0; i < topicTags.size(); i++) {
            if (topicTags.get(i).name.equals(tagName)) {
                topicTags.get(i).isCheck = true;
                trendSelected = false;
            }
        }
        fixedTagList.setAdapter(fixedTagAdapter);
        fixedTagAdapter.setData(topicTags);

        trendsTagList = (XRecyclerView) findViewById(R.id.rcv_trends_tag);
        RecyclerViewConfigurer.setup(this.activity, trendsTagList, true, 4);
        trendsTagList.setLoadingMoreEnabled(false);
        trendsTagList.setPullRefreshEnabled(false);
        // If the trend list is null, the adapter gets null. If it is empty, it gets an "add tag"
        // entry marked isAdd 2. Otherwise, only the entry matching tagName is checked. Because
        // this loop runs after the fixed one, a name found in both lists leaves trendSelected
        // true.
        if (KeyboardUtils.trendTags != null) {
            if (KeyboardUtils.trendTags.size() == 0) {
                KeyboardUtils.trendTags.add(new TopicTagBean("添加标签", false, 2));
            } else {
                for (int i = 0; i < KeyboardUtils.trendTags.size(); i++) {
                    if (KeyboardUtils.trendTags.get(i).name.equals(tagName)) {
                        KeyboardUtils.trendTags.get(i).isCheck = true;
                        trendSelected = true;
                    } else {
                        KeyboardUtils.trendTags.get(i).isCheck = false;
                    }
                }
            }
        }
        trendsTagAdapter = new TopicTagAdapter(activity);
        trendsTagList.setAdapter(trendsTagAdapter);
        trendsTagAdapter.setData(KeyboardUtils.trendTags);

        topicInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String trim = topicInput.getText().toString().trim();
                // The counter shows the trimmed length over 20; for example, "  hi " shows "2/20".
                // It only displays the count and does not stop typing.
                countView.setText(trim.length() + "/20");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        fixedTagAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<TopicTagBean>() {
            @Override
            public void onItemClick(View view, TopicTagBean entity, int position) {
                // Tapping the tag that is already chosen unchecks it and clears the name. Tapping
                // any other tag clears every trend check and checks only the tapped built-in tag.
                if(entity.name.equals(selectedTagName)) {
                    topicTags.get(position).isCheck = false;
                    selectedTagName = "";
                }else {
                    for (int i =0;i<KeyboardUtils.trendTags.size();i++) {
                        KeyboardUtils.trendTags.get(i).isCheck = false;
                    }
                    trendsTagAdapter.notifyDataChanged();
                    for (int i = 0; i < topicTags.size(); i++) {
                        if (i == position) {
                            topicTags.get(i).isCheck = true;
                            selectedTagName = topicTags.get(i).name;
                            trendSelected = false;
                        } else {
                            topicTags.get(i).isCheck = false;
                        }
                    }
                }
                fixedTagAdapter.notifyDataChanged();
            }
        });
        trendsTagAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<TopicTagBean>() {
            @Override
            public void onItemClick(View view, TopicTagBean entity, int position) {
                // The isAdd 2 entry opens an input dialog. Non-empty text is inserted at index 0
                // as an unchecked tag with isAdd 1, so the add entry stays last. Empty text is
                // ignored, and duplicate names are not checked.
                if (entity.isAdd == 2) {
                    new InputDialog(activity, false, true, "添加标签", "", 1, "保存", new InputDialog.InputCallback() {
                        @Override
                        public void onConfirm(View v, InputDialog dialog, EditText editText) {

                            String trim = editText.getText().toString();
                            if (TextUtils.isEmpty(trim)) {
                                return;
                            }
                            KeyboardUtils.trendTags.add(0, new TopicTagBean(trim, false, 1));
                            trendsTagAdapter.notifyDataChanged();
                            ToastUtil.show("保存");
                        }

                        @Override
                        public void onCancel() {

                        }
                    },true,false,"").show();
                } else {
                    // Unchecking the chosen trend tag also resets trendSelected, so a save with no
                    // tag sends 0.
                    if(entity.name.equals(selectedTagName)) {
                        KeyboardUtils.trendTags.get(position).isCheck = false;
                        selectedTagName = "";
                        trendSelected = false;
                    }else {
                        for (int i =0;i<topicTags.size();i++) {
                            topicTags.get(i).isCheck = false;
                        }
                        fixedTagAdapter.notifyDataChanged();
                        for (int i = 0; i < KeyboardUtils.trendTags.size(); i++) {
                            if (i == position) {
                                trendSelected = true;
                                KeyboardUtils.trendTags.get(i).isCheck = true;
                                selectedTagName = KeyboardUtils.trendTags.get(i).name;
                            } else {
                                KeyboardUtils.trendTags.get(i).isCheck = false;
                            }
                        }
                    }
                    trendsTagAdapter.notifyDataChanged();
                }
            }
        });
    }

    @Override
    public void onClickTopRight(View view) {
        // Only empty text blocks saving; the text is sent untrimmed, and the tag name may be ""
        // when no tag is chosen.
        String topic = topicInput.getText().toString();
        if (TextUtils.isEmpty(topic)) {
            ToastUtil.show("话题内容不能为空");
            return;
        }
        new LoadTask(activity, "保存中...", true) {
            @Override
            public Object doInBackground() {
                return LiveRoomManager.getInstance().updateRoomTopic(selectedTagName,topic,trendSelected?1:0);
            }

            @Override
            public void onPostExecute(View v, Object res) {
                // The screen closes only on success; otherwise it stays open with the user's
                // input.
                boolean isSuccess = (boolean) res;
                if (isSuccess) {
                    finish();
                }
            }
        };
    }
}
