/*
 * Topic picking screen: it lists topics, searches them as the user types or presses search, and
 * posts the tapped topic as a TYPE_SELECT_TOPIC event before closing. Empty input shows the plain
 * topic list and non-empty input shows search results, both paged from 0 with pageIndex holding
 * the page last requested. initViews ends with a loadTopics call through the presenter field, so
 * it runs after TopicSearchPresenter is constructed. First pages arrive through showResults and
 * later pages through showMoreResults.
 */
package com.elnevan.lite.ui.search.topic;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.TopicSearchAdapter;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.ui.base.BaseTitleFullScreenActivity;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.KeybordUtils;
import com.elnevan.lite.utils.ProgressBarUtils;
import com.elnevan.lite.utils.StatusBarUtil;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.widget.SimpleTextWatcher;

public class TopicSearchActivity extends BaseTitleFullScreenActivity implements TopicSearchContract.ISearchView {


    private RecyclerView recyclerView;
    private TopicSearchAdapter adapter;
    private EditText searchInput;
    private TopicSearchContract.ITopicSearchPresenter presenter;
    /**
     * Reset to 0 by every new search or list load and raised by one before each load-more request.
     */
    int pageIndex;
    private View loadingLayout;
    private TextView emptyNoticeView;
    private TextView cancelView;
    private View statusBarView;
    private View emptyView;
    private ProgressBar loadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_search);
        // Attaches the cancel and back clicks to tvCancel and ivBack through
        // TopicSearchActivity_ViewBinding.
        ButterKnife.bind(this);
        new TopicSearchPresenter(this);
        initViews();
        initListeners();
        initStatusBar();
    }
    void initViews(){

        // Inflated once and given to the adapter only when the first page has no topics.
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null);
        emptyNoticeView= (TextView) emptyView.findViewById(R.id.tv_empty_notice);
        emptyNoticeView.setText(getString(R.string.search_no_data));
        cancelView=(TextView)findViewById(R.id.tvCancel);
        statusBarView=findViewById(R.id.status_bar);
        loadingBar=(ProgressBar)findViewById(R.id.id_loading);
        loadingLayout=findViewById(R.id.layout_loading);
        ProgressBarUtils.setProgressColor(this,R.color.color_FFDD00,loadingBar);
        searchInput=(EditText)findViewById(R.id.etSearch);
        searchInput.setHint("搜索话题名称");
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the search action is handled; empty input gets a toast and the action is
                // consumed.
                if(i==EditorInfo.IME_ACTION_SEARCH){
                    if(TextUtils.isEmpty(searchInput.getText().toString())){
                        ToastUtils.showToast("请输入搜索话题名称");
                        return true;
                    }
                    pageIndex=0;
                    presenter.searchTopics(searchInput.getText().toString(),pageIndex+"");
                    KeybordUtils.closeKeyboard(searchInput,TopicSearchActivity.this);
                }
                // Returning false leaves the action unconsumed so the editor can also handle it.
                return false;
            }
        });

        // search while typing, fall back to the plain topic list when the input is empty
        searchInput.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit restarts at page 0, so typing "ab" sends one search for "a" and
                // another for "ab".
                if(!TextUtils.isEmpty(searchInput.getText().toString())){
                    pageIndex=0;
                    presenter.searchTopics(searchInput.getText().toString(),pageIndex+"");
                }else{
                    pageIndex=0;
                    presenter.loadTopics(pageIndex+"");
                }

            }
        });
        recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        adapter=new TopicSearchAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeybordUtils.closeKeyboard(searchInput,TopicSearchActivity.this);

                return false;
            }
        });
        // The loading layout shows until hideLoading removes it.
        pageIndex=0;
        showLoading();
        presenter.loadTopics(pageIndex+"");
    }

    void initStatusBar() {
        // From Lollipop on, the status bar placeholder takes the status bar's height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarView.getLayoutParams().height= StatusBarUtil.getStatusBarHeight((Context) this);
        }
    }
    void initListeners(){
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                BaseEvent event= EventFactory.createEvent();
                event.type="TYPE_SELECT_TOPIC";
                // data carries the tapped item to whoever handles TYPE_SELECT_TOPIC.
                event.data=adapter.getData().get(i);
                EventBusUtils.post(event);
                closePage();
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The input picks which request continues paging: text continues the search and
                // empty input continues the plain list.
                pageIndex++;
                if(!TextUtils.isEmpty(searchInput.getText().toString())) {
                    presenter.searchTopics(searchInput.getText().toString(), pageIndex + "");
                }else{
                    presenter.loadTopics(pageIndex+"");
                }
            }
        },recyclerView);

    }

    /**
     * Called by TopicSearchActivity_ViewBinding when the cancel view is clicked.
     */
    @OnClick
    void tvCancel(){
        closePage();
    }

    @OnClick
    void ivBack(){
        closePage();
    }



    /**
     * Shown before the first topic load in initViews and hidden again by hideLoading.
     */
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }
    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }



    @Override
    public void setPresenter(TopicSearchContract.ITopicSearchPresenter presenter) {
        this.presenter=presenter;
    }
    @Override
    public void showResults(TopicBean bean) {
        // A null bean leaves the list unchanged; a bean with no topics clears the rows and shows
        // the empty notice.
        if(bean!=null){
            adapter.setNewData(bean.getTopics());
            if(bean.getTopics()==null||bean.getTopics().size()==0){
                adapter.setEmptyView(emptyView);
            }
        }
    }
    @Override
    public void showNetworkError() {
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void onResultsEmpty() {

    }

    /**
     * The text watcher already reloads the plain list when the input empties.
     */
    @Override
    public void onSearchCleared() {

    }

    @Override
    public void showMoreResults(TopicBean list) {
        // A page with topics is appended and loading may continue; a null or empty page ends
        // paging with loadMoreEnd(true).
        if(list!=null){
            if(list.getTopics()!=null&&list.getTopics().size()>0){
                adapter.addData(list.getTopics());
                adapter.loadMoreComplete();
            }else {
                adapter.loadMoreEnd(true);
            }
        }else{
            adapter.loadMoreEnd(true);
        }
    }

    @Override
    public void showLoadMoreFailed() {
        // The guard keeps pageIndex at 0 or above; after a failed page 2 it returns to 1, so the
        // next scroll asks for page 2 again.
        if (pageIndex > 0) {
            pageIndex--;
        }
        adapter.loadMoreFail();
    }
}
