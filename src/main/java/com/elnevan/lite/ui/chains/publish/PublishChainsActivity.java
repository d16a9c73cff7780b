/*
 * Runs the screen where a signed-in user writes a title and body and publishes them as a chain.
 * Text watchers cap the title at 20 and the body at 80 characters, limit line breaks, update the
 * counters and restyle the publish button. A click checks the login, network and fields, then
 * calls the presenter. The presenter shows the loading dialog, calls the model and reports back
 * through the IPublishView callbacks. A success toasts, posts a refresh event and closes the
 * screen.
 */
package com.elnevan.lite.ui.chains.publish;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.base.BaseCommonTitleActivity;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.NetworkUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.widget.SimpleTextWatcher;

public class PublishChainsActivity extends BaseCommonTitleActivity implements View.OnClickListener, PublishChainsContract.IPublishView {

    private TextView publishView;
    private EditText titleEdit, contentEdit;
    private TextView titleCountView, contentCountView;

    /**
     * Set only by setPresenter, which the PublishChainsPresenter constructor calls, so it stays
     * null until the end of onCreate.
     */
    private PublishChainsContract.IPublishPresenter presenter;

    @Override
    public boolean shouldShowTitleDivider() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chains_publish);

        initViews();
        setupTextWatchers();
        // Must come after initViews, which assigns publishView; starts greyed out because both
        // fields are empty.
        setPublishEnabled(false);

        // The presenter registers itself through setPresenter, so the instance is kept only via
        // that callback.
        new PublishChainsPresenter(this);
    }

    void initViews() {
        publishView = (TextView) findViewById(R.id.tv_publish);
        publishView.setOnClickListener(this);

        findViewById(R.id.iv_back).setOnClickListener(this);

        contentEdit = (EditText) findViewById(R.id.et_content);
        contentCountView = (TextView) findViewById(R.id.tv_num);
        titleEdit = (EditText) findViewById(R.id.et_title);
        titleCountView = (TextView) findViewById(R.id.tv_title_num);
    }

    /**
     * Both watchers follow the same order: check the length limit first, then blank lines, then
     * the line-break count, and update the counter only when nothing was removed.
     */
    private void setupTextWatchers() {
        contentEdit.addTextChangedListener(new SimpleTextWatcher() {
            private CharSequence lastText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = contentEdit.getSelectionStart();
                selectionEnd = contentEdit.getSelectionEnd();
                //限制字数
                if (lastText.length() > 80) {
                    // Removes the overflow just before the cursor: with lastText at 83 characters
                    // and the cursor at 83, it deletes 80..83 and leaves 80.
                    s.delete(selectionStart - (lastText.length() - 80), selectionEnd);
                    // Setting the text back moves the cursor to the start, so the next line puts
                    // it at the end again.
                    contentEdit.setText(s);
                    contentEdit.setSelection(s.length());
                    ToastUtils.showToast("只能输入80个字");
                } else if (selectionStart > 0 && lastText.toString().endsWith("\n\n")) {//限制空行
                    // Removes the character just before the cursor when the text ends in two
                    // newlines, so the body never holds an empty line.
                    s.delete(selectionStart - 1, selectionEnd);
                    contentEdit.setText(s);
                    contentEdit.setSelection(s.length());
                } else if (selectionStart > 0 && StringUtils.countOccurrences(lastText.toString(), "\n") > 9) {
                    // Once there are more than nine line breaks, each further typed character
                    // before the cursor is dropped.
                    s.delete(selectionStart - 1, selectionEnd);
                    contentEdit.setText(s);
                    contentEdit.setSelection(s.length());
                } else {
                    // The counter is refreshed only in this branch, so it can lag by one edit
                    // after a removal.
                    contentCountView.setText(lastText.length() + "/80");
                }
                // Runs on every branch, so the button follows the text even after a character was
                // removed.
                updatePublishButtonState();
            }
        });

        titleEdit.addTextChangedListener(new SimpleTextWatcher() {
            private CharSequence lastText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = titleEdit.getSelectionStart();
                selectionEnd = titleEdit.getSelectionEnd();
                //限制字数
                if (lastText.length() > 20) {
                    // Same trimming as the body, with a limit of 20.
                    s.delete(selectionStart - (lastText.length() - 20), selectionEnd);
                    titleEdit.setText(s);
                    titleEdit.setSelection(s.length());
                    ToastUtils.showToast("只能输入20个字");
                } else if (selectionStart > 0 && lastText.toString().endsWith("\n")) {
                    // A title that ends in a newline loses the character before the cursor, which
                    // keeps the title to one line as it is typed.
                    s.delete(selectionStart - 1, selectionEnd);
                    titleEdit.setText(s);
                    titleEdit.setSelection(s.length());
                } else if (selectionStart > 0 && StringUtils.countOccurrences(lastText.toString(), "\n") > 10) {
                    s.delete(selectionStart - 1, selectionEnd);
                    titleEdit.setText(s);
                    titleEdit.setSelection(s.length());
                } else {
                    // The title counter, like the body counter, is refreshed only when the edit
                    // was kept.
                    titleCountView.setText(lastText.length() + "/20");
                }

                updatePublishButtonState();
            }
        });
    }

    private void updatePublishButtonState() {
        // Both fields must be non-empty for the button to look active.
        if (TextUtils.isEmpty(contentEdit.getText().toString()) || TextUtils.isEmpty(titleEdit.getText().toString())) {
            setPublishEnabled(false);
        } else {
            setPublishEnabled(true);
        }
    }

    /**
     * Changes only the color and background, never setEnabled, so clicks always reach onClick and
     * submitPublish checks the fields again.
     */
    private void setPublishEnabled(boolean enabled) {
        if (enabled) {
            publishView.setTextColor(ContextCompat.getColor(this, R.color.color_242424));
            publishView.setBackgroundResource(R.drawable.publish_right_bg);
        } else {
            publishView.setTextColor(ContextCompat.getColor(this, R.color.color_9c9c9c));
            publishView.setBackgroundResource(R.drawable.publish_right_bg_no_selected);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                closePage();
                break;

            case R.id.tv_publish:
                // A user with no stored user info is sent to login instead, and the text stays in
                // place.
                if (Preferences.getUserInfo() != null) {
                    submitPublish();
                } else {
                    PageJumpIn.jumpToLogin(this);
                }
                break;
        }
    }

    void submitPublish() {
        // The checks run in order (network, title, body), and only the first failing one shows a
        // toast.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast("网络不可用，请检查网络");
            return;
        }

        if (TextUtils.isEmpty(titleEdit.getText().toString())) {
            ToastUtils.showToast("请填写标题");
            return;
        }


        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            ToastUtils.showToast("请填写内容");
            return;
        }
        // Newlines are removed from the title before sending; the literal "4" is passed as the
        // type argument as it is.
        presenter.publish(Preferences.getUserId(), contentEdit.getText().toString(), "4", titleEdit.getText().toString().replace("\n", ""));
    }

    @Override
    public void setPresenter(PublishChainsContract.IPublishPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public void onPublishSuccess() {
        ToastUtils.showToast(getString(R.string.publish_success));

        // The refresh event goes out before finish, so other screens get it while this one is
        // still open.
        BaseEvent event = EventFactory.createEvent();
        event.type = "TYPE_REFRESH_MY_PAGE";
        EventBusUtils.post(event);
        finish();
    }

    @Override
    public void onPublishFailed() {
        ToastUtils.showToast(getString(R.string.publish_failed));
    }
}
