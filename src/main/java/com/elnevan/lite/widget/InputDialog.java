/*
 * Builds a full-width dialog anchored to the bottom, holding a text field, a horizontal row of
 * attachments and buttons that pass work back through an InputCallback set with setInputCallback.
 * The caller supplies the attachment lists through setImages or setVideo. The dialog keeps
 * references to those same lists and removes items from them in place when a delete icon is
 * tapped, so the caller sees the change. Whether videoPath is null decides the mode: with a video,
 * a tap previews the video and a delete empties everything; otherwise a tap previews that picture
 * and a delete removes only that picture.
 */
package com.elnevan.lite.widget;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.CommentPictureAdapter;
import com.elnevan.lite.bean.CommentBean;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * The comment composer at the bottom of the screen: the text, the pictures or the video picked
 * for it, and buttons to pick more and to send. It edits the lists the caller hands it.
 */
public class InputDialog extends Dialog {
    /**
     * Its methods run only while a callback is set; the picking methods get the dialog's current
     * medias list, which is null until setImages or setVideo has been called.
     */
    public interface InputCallback {
        void onSelectImage(List<LocalMedia> medias);

        void onSelectVideo(List<LocalMedia> medias);

        void onPreviewImage(int position, List<LocalMedia> medias);

        void onPreviewVideo(String path);

        void onSend(String content);
    }

    private final EditText inputEdit;
    private final RecyclerView pictureList;
    private final CommentPictureAdapter pictureAdapter = new CommentPictureAdapter();
    private InputCallback callback;
    /**
     * Held by reference, not copied; paths feeds the adapter and medias goes to the callback.
     */
    private List<String> paths;
    private List<LocalMedia> medias;
    /**
     * Non-null only in video mode; it switches tap and delete handling between the video and the
     * pictures.
     */
    private String videoPath;

    public InputDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_comment_input, null);
        setContentView(view);
        inputEdit = (EditText) view.findViewById(R.id.et_comment_input);
        pictureList = (RecyclerView) view.findViewById(R.id.rv_comment_pictures);
        pictureList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        pictureList.setAdapter(pictureAdapter);
        pictureAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The delete icon is told apart by its id; a click on any other child opens a
                // preview.
                if (view.getId() == R.id.img_delete) {
                    removeAttachment(position);
                } else if (callback != null) {
                    if (videoPath != null) {
                        callback.onPreviewVideo(videoPath);
                    } else {
                        callback.onPreviewImage(position, medias);
                    }
                }
            }
        });
        view.findViewById(R.id.tv_select_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSelectImage(medias);
                }
            }
        });
        view.findViewById(R.id.tv_select_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSelectVideo(medias);
                }
            }
        });
        view.findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The text is trimmed, so input made only of whitespace is sent as an empty
                    // string; this handler neither clears nor dismisses the dialog.
                    callback.onSend(inputEdit.getText().toString().trim());
                }
            }
        });
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Shows the keyboard when the dialog opens and resizes the window, so the attachment
            // row and buttons stay above the keyboard.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public void setInputCallback(InputCallback callback) {
        this.callback = callback;
    }

    /** The comment being answered, or null to comment on the post. */
    public void setReplyTarget(CommentBean target) {
        setReplyTarget(target, getContext().getString(R.string.comment_reply));
    }

    /** The comment being answered, named after the prefix, or null to comment on the post. */
    public void setReplyTarget(CommentBean target, String prefix) {
        // For a reply the hint is the prefix, a space, the nickname and a colon; for example,
        // prefix "Re" and nickname "user1" give "Re user1:".
        inputEdit.setHint(target == null ? "说点什么吧..." : prefix + " " + target.getUserNickname() + ":");
    }

    /** Shows the picked pictures; deleting one removes it from both lists. */
    public void setImages(List<String> paths, List<LocalMedia> medias) {
        this.paths = paths;
        this.medias = medias;
        // Clearing videoPath switches taps and deletes to picture handling.
        this.videoPath = null;
        showAttachments(true);
    }

    /** Shows the picked video (paths holds its one path); deleting it empties both lists. */
    public void setVideo(List<String> paths, List<LocalMedia> medias, String videoPath) {
        this.paths = paths;
        this.medias = medias;
        this.videoPath = videoPath;
        showAttachments(false);
    }

    private void showAttachments(boolean pictures) {
        // A null or empty list hides the row instead of showing an empty strip.
        pictureList.setVisibility(paths == null || paths.isEmpty() ? View.GONE : View.VISIBLE);
        pictureAdapter.setPictures(paths, pictures);
    }

    /**
     * paths must be non-null here, as set by setImages or setVideo.
     */
    private void removeAttachment(int position) {
        if (videoPath != null) {
            paths.clear();
            if (medias != null) {
                medias.clear();
            }
            videoPath = null;
        } else {
            // The item at position leaves paths, and leaves medias only if medias has that index,
            // so two lists that start aligned by position stay aligned.
            paths.remove(position);
            if (medias != null && position < medias.size()) {
                medias.remove(position);
            }
        }
        // After a video is deleted videoPath is null, so the list, now empty, is shown in picture
        // mode and hidden.
        showAttachments(videoPath == null);
    }

    /** Empties the text and the attachments shown. */
    public void clearInput() {
        // Only the views are reset; the caller's paths and medias lists keep their items and
        // remain referenced here.
        inputEdit.setText("");
        videoPath = null;
        pictureList.setVisibility(View.GONE);
        pictureAdapter.setPictures(null, true);
    }
}
