/*
 * Screen for editing the signed-in user's profile. It reads the stored UserInfo once into fields,
 * fills the views from them, and lets the user change nickname, sign text, sex, birthday, city and
 * avatar. Birthday and city come from wheel dialogs whose listeners overwrite the fields. The
 * avatar goes through a permission check, an image picker, a system crop activity and
 * onActivityResult, which saves the cropped bitmap and keeps the result in avatarUrl. Tapping save
 * sends every field to the ModifyContract presenter, and onModifySuccess stores the returned user,
 * posts a modify-success event and closes the screen.
 */
package com.elnevan.lite.ui.personal.modify;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.base.BaseCommonTitleActivity;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.GlideCircleTransform;
import com.elnevan.lite.utils.ImagePickerHelper;
import com.elnevan.lite.utils.ImageUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.TimeUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.widget.SimpleTextWatcher;
import com.elnevan.lite.widget.wheel.DoubleWheelDialog;
import com.elnevan.lite.widget.wheel.FiledName;
import com.elnevan.lite.widget.wheel.SelectDataListener;
import com.elnevan.lite.widget.wheel.SelectSecondLevelDataListener;
import com.elnevan.lite.widget.wheel.TimeDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class EditProfileActivity extends BaseCommonTitleActivity
        implements View.OnClickListener, ModifyContract.IModifyView {
    private ImageView backView;
    private TextView saveText;
    private RelativeLayout portraitLayout;
    private EditText nicknameEdit;
    private ImageView deleteView;
    private ImageView headerView;
    /**
     * Stored avatar address, used only to load the header image at start; a newly cropped avatar
     * goes to avatarUrl instead.
     */
    private String avatar;
    private String nickname;

    /**
     * Set only after a crop finishes and its bitmap is saved; save sends it only when pickType is
     * 1 or 2.
     */
    String avatarUrl;
    private RelativeLayout cityLayout;
    private TextView cityText;
    /**
     * Province is kept next to city even though only city is displayed; both are sent on save.
     */
    private String province;
    private String city;
    private RelativeLayout birthdayLayout;
    private TextView birthdayText;
    private String birthday;
    private TextView manText;
    private TextView womanText;
    /**
     * "1" and "2" select the man and woman styles; any other value leaves both buttons unselected.
     */
    private String sex;
    private TextView sexText;
    private EditText signEdit;
    private ModifyContract.IModifyPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // Without a stored user nothing can be shown or saved, so the screen closes before any
        // view lookup; the later Preferences.getUserInfo() calls rely on this check.
        if (Preferences.getUserInfo() == null) {
            finish();
            return;
        }

        // Order matters: initViews fills the views from the fields loadProfile sets, and
        // bindListeners uses views that initViews looks up, so swapping either pair would hit
        // null.
        loadProfile();

        initViews();

        bindListeners();

        // The new object is not kept here; the presenter field gets its value only through
        // setPresenter, which save needs before it can send anything.
        new ModifyPresenter(this);
    }

    private void loadProfile() {
        // Each getter goes back to Preferences. The values land in fields so dialogs and save can
        // change them without touching the stored user until onModifySuccess saves the server's
        // answer.
        avatar = Preferences.getUserInfo().getAvatar();
        nickname = Preferences.getUserInfo().getNickname();
        province = Preferences.getUserInfo().getProvince();
        city = Preferences.getUserInfo().getCity();
        birthday = Preferences.getUserInfo().getBirthdatFmt();
        sex = Preferences.getUserInfo().getSex();
    }

    private void bindListeners() {
        backView.setOnClickListener(this);
        saveText.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        portraitLayout.setOnClickListener(this);
        // Runs only on later edits: the initial setText in initViews happens before this watcher
        // is added, so the delete icon keeps its layout visibility until the first change.
        // INVISIBLE keeps the icon's space, so the row does not shift.
        nicknameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.INVISIBLE);
                }
            }
        });
        nicknameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        nicknameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        signEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        signEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        setEnterKeyListener(nicknameEdit);
        setEnterKeyListener(signEdit);
    }

    private void initViews() {
        backView = (ImageView) this.findViewById(R.id.iv_back);
        saveText = (TextView) this.findViewById(R.id.tv_save);
        portraitLayout = (RelativeLayout) this.findViewById(R.id.rl_edit_portrait);
        nicknameEdit = (EditText) this.findViewById(R.id.et_edit_nickname);
        deleteView = (ImageView) this.findViewById(R.id.iv_delete_button);
        headerView = (ImageView) this.findViewById(R.id.iv_user_header);

        nicknameEdit.setText(nickname);
        // Puts the cursor after the stored nickname; this needs nickname to be non-null.
        nicknameEdit.setSelection(nickname.length());
        // Shows the stored avatar as a circle; the default header icon covers both the loading
        // phase and a failed load.
        Glide.with(this)
                .setDefaultRequestOptions(
                        new RequestOptions()
                                .centerCrop()
                                .transform(new GlideCircleTransform())
                                .error(R.mipmap.default_header_icon)
                                .placeholder(R.mipmap.default_header_icon)
                )
                .load(avatar)
                .into(headerView);
        cityLayout = (RelativeLayout) this.findViewById(R.id.rl_city);
        cityLayout.setOnClickListener(this);
        birthdayLayout = (RelativeLayout) this.findViewById(R.id.rl_birthday);
        birthdayLayout.setOnClickListener(this);
        birthdayText = (TextView) this.findViewById(R.id.tv_birthday);
        cityText = (TextView) this.findViewById(R.id.tv_city);
        manText = (TextView) this.findViewById(R.id.tv_man);
        manText.setOnClickListener(this);
        womanText = (TextView) this.findViewById(R.id.tv_woman);
        womanText.setOnClickListener(this);
        sexText = (TextView) this.findViewById(R.id.tv_sex);
        signEdit = (EditText) this.findViewById(R.id.et_sign);
        signEdit.setText(Preferences.getUserInfo().getIntroduce());
        // An empty birthday or city keeps the layout's own text in that row.
        if (!TextUtils.isEmpty(birthday)) {
            birthdayText.setText(TimeUtils.toDisplayDate(birthday));
        }
        if (!TextUtils.isEmpty(city)) {
            cityText.setText(city);
        }
        // The selected button gets profile_women_background with dark text and the other gets
        // profile_men_background with white text, the same styling the tv_man and tv_woman clicks
        // apply; sexText changes only for "1" or "2".
        if ("1".equals(sex)) {
            sexText.setText("男");
            manText.setBackgroundResource(R.drawable.profile_women_background);
            womanText.setBackgroundResource(R.drawable.profile_men_background);
            manText.setTextColor(ContextCompat.getColor(this, R.color.color_242424));
            womanText.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else if ("2".equals(sex)) {
            sexText.setText("女");
            manText.setBackgroundResource(R.drawable.profile_men_background);
            womanText.setBackgroundResource(R.drawable.profile_women_background);
            manText.setTextColor(ContextCompat.getColor(this, R.color.white));
            womanText.setTextColor(ContextCompat.getColor(this, R.color.color_242424));
        } else {
            manText.setBackgroundResource(R.drawable.profile_men_background);
            womanText.setBackgroundResource(R.drawable.profile_men_background);
            manText.setTextColor(ContextCompat.getColor(this, R.color.white));
            womanText.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    /**
     * Returning true consumes every Enter key event, down and up, so the EditText never receives
     * it and cannot take a line break from that key.
     */
    private void setEnterKeyListener(final EditText et) {
        et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode ==  KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionGen needs the result forwarded here so it can call the method annotated with
        // the matching request code, permissionSuccess or permissionFailure.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 101 must match the request code used when rl_edit_portrait asks for permissions.
     */
    @PermissionSuccess(requestCode = 101)
    public void permissionSuccess() {
        imagePicker.pickImage();
    }

    @PermissionFail(requestCode = 101)
    public void permissionFailure() {
        // On refusal a dialog offers cancel, which only dismisses, and a positive button that
        // calls PageJumpIn.jumpToAppSettings for this screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permission_hint));
        builder.setMessage(getString(R.string.camera_permission_hint));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PageJumpIn.jumpToAppSettings(EditProfileActivity.this);
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                exit();
                break;
            case R.id.iv_delete_button:
                // Clearing the text also hides the delete icon through the watcher.
                nicknameEdit.setText("");
                break;
            case R.id.rl_birthday:
                // Opening date: the stored birthday when it splits on "-" into exactly three
                // parts, otherwise today moved back 18 years. For today split into year Y, month M
                // and day D, the dialog opens at Y - 18, M, D. Every part must parse with
                // Integer.valueOf, which throws NumberFormatException otherwise.
                Calendar calendar = Calendar.getInstance();
                int age = 18;
                String today = TimeUtils.formatDate(calendar.getTimeInMillis());
                String[] dates = today.split("-");
                TimeDialog td;
                if (!TextUtils.isEmpty(birthday)) {
                    String[] bday = birthday.split("-");
                    if (bday != null && bday.length == 3) {
                        td = new TimeDialog(EditProfileActivity.this, Integer.valueOf(bday[0]), Integer.valueOf(bday[1]), Integer.valueOf(bday[2]));
                    } else {
                        td = new TimeDialog(EditProfileActivity.this, Integer.valueOf(dates[0]) - age, Integer.valueOf(dates[1]), Integer.valueOf(dates[2]));
                    }
                } else {
                    td = new TimeDialog(EditProfileActivity.this, Integer.valueOf(dates[0]) - age, Integer.valueOf(dates[1]), Integer.valueOf(dates[2]));
                }
                td.setListener(new SelectDataListener() {
                    @Override
                    public void onSelected(String detaTime, int position) {
                        // The field keeps the TimeUtils.toDateString form that save sends, while
                        // the label shows the toDisplayDate form; both come from the same picked
                        // value.
                        birthday = TimeUtils.toDateString(detaTime);
                        birthdayText.setText(TimeUtils.toDisplayDate(detaTime));
                    }
                });
                td.show();
                break;
            case R.id.rl_city:
                // The wheel reads city.json through these keys, and the selected text is expected
                // as province and city joined by "-".
                FiledName fn = new FiledName("city.json", "citylist", "city", "area", "name", "name", "s");
                DoubleWheelDialog wheelDialog = new DoubleWheelDialog(this);
                wheelDialog.setData("常驻地", fn);
                wheelDialog.setListener(new SelectSecondLevelDataListener() {
                    @Override
                    public void onSelected(String text, int itemPositionFirst, int itemPositionSecond) {
                        // Only a split into exactly two parts updates province and city: "A-B"
                        // gives province A and city B, while "A" or "A-B-C" changes nothing.
                        if (text != null) {
                            String[] ps = text.split("-");
                            if (ps != null && ps.length == 2) {
                                province = ps[0];
                                city = ps[1];
                                cityText.setText(city);
                            }
                        }
                    }
                });
                wheelDialog.show();
                break;
            case R.id.rl_edit_portrait:
                // From API level M on, runtime permission is asked first and picking continues in
                // permissionSuccess; below M the picker opens at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    PermissionGen.with(this)
                            .addRequestCode(101)
                            .permissions(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA
                            )
                            .request();
                else
                    imagePicker.pickImage();
                break;
            case R.id.tv_man:
                manText.setBackgroundResource(R.drawable.profile_women_background);
                womanText.setBackgroundResource(R.drawable.profile_men_background);
                manText.setTextColor(ContextCompat.getColor(this, R.color.color_242424));
                womanText.setTextColor(ContextCompat.getColor(this, R.color.white));
                // Only sex and the label change here; nothing is sent until save.
                sex = "1";
                sexText.setText("男");
                break;
            case R.id.tv_save:
                UserInfo user = Preferences.getUserInfo();
                // avatarUrl goes out only after a gallery or camera pick (pickType 1 or 2) whose
                // crop produced a saved bitmap; in every other case null is sent as the avatar.
                if (pickType == 1 || pickType == 2) {
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        presenter.modifyProfile(user.getId(), nicknameEdit.getText().toString(), signEdit.getText().toString(),
                                sex, birthday, province, city, avatarUrl);
                    } else {
                        presenter.modifyProfile(user.getId(), nicknameEdit.getText().toString(), signEdit.getText().toString(),
                                sex, birthday, province, city, null);
                    }
                } else {
                    presenter.modifyProfile(user.getId(), nicknameEdit.getText().toString(), signEdit.getText().toString(),
                            sex, birthday, province, city, null);
                }
                break;
            case R.id.tv_woman:
                manText.setBackgroundResource(R.drawable.profile_men_background);
                womanText.setBackgroundResource(R.drawable.profile_women_background);
                manText.setTextColor(ContextCompat.getColor(this, R.color.white));
                womanText.setTextColor(ContextCompat.getColor(this, R.color.color_242424));
                sex = "2";
                sexText.setText("女");
                break;
        }
    }

    /**
     * 0 until a pick finishes; onActivityResult sets 1 for a gallery pick and 2 for a camera pick.
     */
    private int pickType;
    /**
     * Built in a field initializer with this Activity, so it exists before onCreate runs.
     */
    private ImagePickerHelper imagePicker = new ImagePickerHelper(this);
    /**
     * Request code for the crop activity, kept apart from the picker codes handled in
     * onActivityResult.
     */
    private int cropRequestCode = 1111;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results, from a picker or from the crop, change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 8964: picked from gallery, 1984: taken with camera
        if (requestCode == 8964 && data != null) {
            // The gallery branch reads the chosen Uri from the Intent; the camera branch does not
            // read data and takes the Uri from the helper instead.
            imageUri = data.getData();
            pickType = 1;
            startCrop(imageUri);
        } else if (requestCode == 1984) {
            imageUri = imagePicker.getCameraUri();
            pickType = 2;
            startCrop(imageUri);
        } else if (requestCode == cropRequestCode) {
            try {
                // cropUri is the file startCrop told the crop activity to write, so the image is
                // read from there rather than from data.
                if (cropUri != null) {
                    ContentResolver cr = this.getContentResolver();
                    InputStream in = cr.openInputStream(cropUri);
                    Bitmap bitmap;
                    // The stream closes in finally even if decoding throws; decodeStream returns
                    // null for data it cannot decode.
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                    }
                    // Shows the cropped image right away as a circle, before anything is sent to
                    // the server.
                    Glide.with(this)
                            .setDefaultRequestOptions(
                                    new RequestOptions()
                                            .centerCrop()
                                            .circleCrop()
                                            .error(R.mipmap.default_header_icon)
                                            .placeholder(R.mipmap.default_header_icon)
                            )
                            .asBitmap()
                            .load(bitmap)
                            .into(headerView);
                    // The file name is the current time in milliseconds; the returned value
                    // becomes avatarUrl, which save then sends.
                    if (bitmap != null) {
                        avatarUrl = ImageUtils.saveBitmap(System.currentTimeMillis() + "", bitmap);
                    }
                }
            } catch (Exception e) {
                // Any read or save error is only printed, and avatarUrl keeps whatever it held
                // before.
                e.printStackTrace();
            }
        }
    }

    private void startCrop(Uri uri) {
        // Each crop gets a new file in the app's external cache named by the current time in
        // milliseconds; an existing file of that name is replaced by an empty one.
        cropFile = new File(this.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        try {
            if (cropFile.exists()) {
                cropFile.delete();
            }
            cropFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // cropUri is kept in a field because the crop result arrives later in onActivityResult,
        // which reads it.
        cropUri = Uri.fromFile(cropFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // let the crop activity read the source uri
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        // aspectX and aspectY of 1 ask for a square crop. return-data false together with
        // EXTRA_OUTPUT asks the cropper to write the file at cropUri instead of returning a bitmap
        // in the Intent.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        try {
            // When no activity handles the crop action, the exception is printed and the avatar
            // stays as it was.
            startActivityForResult(intent, cropRequestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    Uri imageUri;
    File cropFile;
    Uri cropUri;

    @Override
    public void setPresenter(ModifyContract.IModifyPresenter presenter) {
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
    public void onModifySuccess(Bean bean) {
        // A null Bean leaves the screen open. Otherwise the data must be a UserInfo; it replaces
        // the stored user, and the event is posted to the bus before the screen closes.
        if (bean != null) {
            Preferences.saveUserInfo((UserInfo) bean.getData());
            BaseEvent event = EventFactory.createEvent();
            event.type = "TYPE_MODIFY_PROFILE_SUCCESS";
            EventBusUtils.post(event);
            finish();
        }
    }

    @Override
    public void showToast(String message) {
        ToastUtils.showToast(message);
    }

    void exit() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back goes through exit, the same path as the back icon, and returns true so the default
        // handling does not also run.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }
}
