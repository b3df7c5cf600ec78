/*
 * Drives a user search screen: the keyword box starts a background user lookup whose results fill
 * a RecyclerView, and an empty result shows a no-result view instead. Past keywords are kept as a
 * list of at most five, newest first, loaded from AppConfig2 and written back after each change.
 * The same list is mirrored as rows in historyLayout. Tapping a history row fills the box and
 * searches, and each row has its own delete button. initData and loadHistory use the views that
 * initView looks up, so initView has to run first.
 */
package com.qk.durian.module.search;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.gson.SearchUserInfo;
import com.qk.durian.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig2;
import unnamed.RecyclerViewConfigurer;
import unnamed.LoadTask;
import unnamed.SearchUserAdapter;
import unnamed.SearchUserLoader;
import unnamed.KeyboardUtils;

public class SearchFragment extends MyActivity {
    private EditText keywordEdit;
    private LinearLayout historyLayout;
    private View historyView;
    private View scrollKeywordView;
    private View nothingView;
    private View backView;
    private View clearView;
    private View firstNothingView;
    private RecyclerView recyclerView;
    private SearchUserAdapter adapter;
    /**
     * Shared loader instance; its searchUserInfo call runs on the background side of the LoadTask
     * in search.
     */
    private SearchUserLoader searchApi = SearchUserLoader.getInstance();
    /**
     * Index 0 is the newest keyword, and the row order in historyLayout follows the list order.
     */
    private List<String> history;//搜索历史；
    /**
     * Set while a search is in flight so repeated taps or Enter presses start no second request;
     * every way out of search and its task resets it.
     */
    private boolean searching;//是否在搜索中；
    /**
     * Snapshot of the box text taken when search starts and read later by the background task, so
     * edits made in the meantime don't change the query.
     */
    private String keyword;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_search);
    }

    @Override
    public void initView(){
        keywordEdit = (EditText) findViewById(R.id.et_keyword);
        historyLayout = (LinearLayout) findViewById(R.id.llyt_history);
        historyView = findViewById(R.id.v_history);
        scrollKeywordView = findViewById(R.id.v_scroll_keyword);
        recyclerView = (RecyclerView) findViewById(R.id.rcv_search);
        clearView = findViewById(R.id.v_search_clear);
        nothingView = findViewById(R.id.v_search_nothing);
        backView = findViewById(R.id.v_back);
        firstNothingView = findViewById(R.id.tv_first_nothing);


        RecyclerViewConfigurer.setup(activity, recyclerView, true);
        adapter = new SearchUserAdapter(activity);
        recyclerView.setAdapter(adapter);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the keyboard's search action and a hardware Enter key start a search;
                // returning true consumes the event so the editor does nothing else with it.
                if (actionId==EditorInfo.IME_ACTION_SEARCH || (event!=null && event.getKeyCode()== KeyEvent.KEYCODE_ENTER)){
                    search();
                    return true;
                }
                return false;
            }
        });
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the box holds text.
                if (TextUtils.isEmpty(keywordEdit.getText().toString())){
                    clearView.setVisibility(View.GONE);
                }else{
                    clearView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void initData() {
        loadHistory();
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keywordEdit.setText("");
                // Emptying the adapter and hiding the no-result view returns the screen to its
                // pre-search state, with the keyword suggestions visible again.
                adapter.setData(new ArrayList());
                nothingView.setVisibility(View.GONE);
                scrollKeywordView.setVisibility(View.VISIBLE);
                KeyboardUtils.showKeyboard(keywordEdit);
            }
        });
        findViewById(R.id.tv_clear_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the list in place and removes every row, then saves null through
                // AppConfig2 and shows the first-use empty hint.
                if (history!=null){
                    history.clear();
                }
                historyLayout.removeAllViews();
                historyView.setVisibility(View.GONE);
                firstNothingView.setVisibility(View.VISIBLE);
                AppConfig2.saveSearchHistory(null);
            }
        });
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    /**
     * Reads the saved list and builds rows from the last entry to the first; because
     * addHistoryView inserts each row at index 0, the rows end up in list order. Example: [c, a,
     * b] adds b, then a above it, then c on top, giving c, a, b.
     */
    private void loadHistory() {
        history = AppConfig2.getSearchHistory();
        final int size = history.size();
        if (size>0){
            historyLayout.removeAllViews();
            for (int i = size-1; i >=0; i--) {
                String route = history.get(i);
                addHistoryView(route);
            }
            historyView.setVisibility(View.VISIBLE);
            firstNothingView.setVisibility(View.GONE);
        }else{
            historyView.setVisibility(View.GONE);
            firstNothingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the keyboard and takes the current text. An empty keyword only shows the suggestions
     * and clears the busy flag; otherwise the keyword goes to the front of the history and a
     * LoadTask with a loading message runs the lookup.
     */
    public void search() {
        if (searching){
            return;
        }
        searching = true;
        KeyboardUtils.hideKeyboard(activity);
        keyword = keywordEdit.getText().toString();
        if (TextUtils.isEmpty(keyword)){
            scrollKeywordView.setVisibility(View.VISIBLE);
            searching = false;
        }else{
            addHistory(keyword);
            new LoadTask(activity, "正在搜索中..."){

                @Override
                public Object doInBackground() {
                    //搜索内容
                    return searchApi.searchUserInfo(keyword,0);
                }

                @Override
                public void onPostExecute(View view, Object result) {
                    // The first-use hint is hidden once any search returns a result, whatever that
                    // result holds.
                    firstNothingView.setVisibility(View.GONE);

                    SearchUserInfo datas = (SearchUserInfo) result;
                    // A null or empty user_list shows the no-result view over an empty list; in
                    // both branches the suggestion view is hidden.
                    if(datas.user_list!=null&&datas.user_list.size()>0){
                        adapter.setData(datas.user_list);
                        scrollKeywordView.setVisibility(View.GONE);
                        nothingView.setVisibility(View.GONE);
                    } else {
                        adapter.setData(new ArrayList());
                        scrollKeywordView.setVisibility(View.GONE);
                        nothingView.setVisibility(View.VISIBLE);
                    }
                    hideLoading();
                    searching = false;
                }

                @Override
                public void onError(View view) {
                    // On failure the previous results stay on screen; only the loading state and
                    // the busy flag are reset.
                    hideLoading();
                    searching = false;
                }
            };
        }
    }

    /**
     * Moves or inserts keyword at the front of history and saves the list. searched starts at the
     * list size, which means not found, and a match sets it to that index. Example: with [a, b,
     * c], searching c finds index 2, removes it and gives [c, a, b]; searching a finds index 0 and
     * returns with nothing changed or saved.
     */
    private void addHistory(String keyword) {
        int searched = history.size();
        for (int i=0; i<history.size(); i++){
            String route = history.get(i);
            if (route.equals(keyword)){
                searched = i;
                break;
            }
        }
        if (searched<history.size()){
            if (searched==0){
                return;
            }else{
                history.remove(searched);
                historyLayout.removeViewAt(searched);
            }
        }
        history.add(0, keyword);
        addHistoryView(keyword);
        historyView.setVisibility(View.VISIBLE);
        // Keeps only the first five entries, so a sixth keyword drops the oldest one at the end.
        // subList returns a view backed by the old list, and that view becomes the history.
        if (history.size()>5){
            history = history.subList(0, 5);
        }
        AppConfig2.saveSearchHistory(history);
        final int size = history.size();
        // The rows are rebuilt from the trimmed list so they match it one to one, replacing the
        // rows added and removed above.
        if (size>0){
            historyLayout.removeAllViews();
            for (int i = size-1; i >=0; i--) {
                String route = history.get(i);
                addHistoryView(route);
            }
        }
    }

    /**
     * Builds one row and inserts it at the top of historyLayout; both click handlers capture this
     * keyword.
     */
    private void addHistoryView(final String keyword) {
        final View historyItem = View.inflate(activity, R.layout.item_search_history, null);
        ((TextView)historyItem.findViewById(R.id.tv_keyword)).setText(keyword);
        historyItem.findViewById(R.id.v_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the first entry equal to the keyword by value, together with this row,
                // and hides the history section once the list is empty.
                history.remove(keyword);
                historyLayout.removeView(historyItem);
                if (history.size() == 0){
                    historyView.setVisibility(View.GONE);
                }
                AppConfig2.saveSearchHistory(history);
            }
        });
        historyItem.findViewById(R.id.v_keyword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text also updates the clear button through the watcher before search
                // reads the box.
                keywordEdit.setText(keyword);
                search();
            }
        });
        historyLayout.addView(historyItem, 0);
    }

}
