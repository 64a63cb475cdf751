/*
 * Shows and edits the signed-in user's profile: account, nickname, birthday, province, gender and
 * avatar. The rows are filled from MyApplication.instance.user, and tapping a row opens a picker
 * dialog shown under a fixed tag, so restoreDialogs can reattach listeners after recreation. When
 * the network is up, a picked value goes out through EditInfoBroadcaster with a numeric code, and
 * results come back as broadcasts that EditInfoReceiver turns into refreshInfo, showError,
 * onModifySucceeded or onModifyFailed. Avatar changes run camera or gallery, then crop, then
 * decodeAndUpload, chained by request codes 1 to 4 in onActivityResult, and onDestroy cancels all
 * Volley requests carrying requestTag.
 */
package com.bravano.vvportal.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageRequest;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.PasswordHostActivity;
import com.bravano.vvportal.prefs.FileCopier;
import com.bravano.vvportal.async.EditInfoBroadcaster;
import com.bravano.vvportal.callback.LoadListener;
import com.bravano.vvportal.callback.TextListener;
import com.bravano.vvportal.customview.CircleImageView;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.dialog.AlertDialogFragment;
import com.bravano.vvportal.dialog.ChangeHeaderDialog;
import com.bravano.vvportal.dialog.ChangeHeaderListener;
import com.bravano.vvportal.dialog.DatePickerDialog;
import com.bravano.vvportal.dialog.GenderPickerDialog;
import com.bravano.vvportal.dialog.ProvincePickerDialogFragment;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.helper.Md5Util;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.util.UriUtil;
import com.zjupress.aHsBsV1.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EditInfoFragment extends BaseFragment implements View.OnClickListener, ChangeHeaderListener, TextListener {
    /**
     * Dialogs are shown under these tags and restoreDialogs finds them by the same strings, so a
     * changed value breaks reattachment after recreation.
     */
    public static String TAG_HEAD = "frag_head";
    public static String TAG_DATE_PICKER = "frag_date_picker";
    public static String TAG_PROVINCE_PICKER = "frag_province_picker";
    public static String TAG_GENDER_PICKER = "frag_gender_picker";
    /**
     * Set in onAttachContext and read in onCreate, so it must exist before onCreate runs;
     * EditInfoReceiver also checks it to skip broadcasts once the host is destroyed.
     */
    PasswordHostActivity activity;
    private FragmentManager fragmentManager;
    private PopupFragmentTitle titleBar;
    private View btnReturn;
    private View rlNickName;
    private View rlBirthday;
    private View rlGender;
    private View rlProvince;
    private View rlQuit;
    private View rlModifyPassword;
    /**
     * Package-visible because AvatarLoadListener and AvatarErrorListener set its image.
     */
    CircleImageView ivHead;
    private TextView tvAccount;
    private TextView tvNickName;
    private TextView tvBirthday;
    private TextView tvProvince;
    private TextView tvGender;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives as long as the fragment,
     * not its view.
     */
    private EditInfoReceiver editReceiver;
    /**
     * Called without a null check in onClick, onModifySucceeded and refreshInfo, so
     * setEditListener must run before any of those paths.
     */
    private EditInfoCallback editListener;
    /**
     * The camera writes its photo here (request code 3) and that file is then cropped; cropUri is
     * where the crop result lands for decodeAndUpload.
     */
    private Uri cameraUri;
    private Uri cropUri;
    /**
     * Pixel size from edit_info_user_logo_size; used as the crop output width and height and as
     * the divisor when picking a sample size.
     */
    private int logoSize;
    /**
     * user.province is a 1-based index into this array, and a value of 0 or less means no
     * province.
     */
    private String[] provinces;

    /**
     * Unique per instance because it includes the creation time, so onDestroy cancels only this
     * fragment's requests.
     */
    private String requestTag;
    /**
     * Read from the KEY_SHOW_TITLE argument; stays false when there are no arguments.
     */
    private boolean showTitle;

    /**
     * One instance serves the logout alert both when it is first shown and when it is restored.
     */
    private PickerDialogCallback pickerCallback;

    /**
     * Called by ReturnClickListener, which checks it for null.
     */
    LoadListener callback;

    /**
     * showTitle goes into the arguments so that it survives recreation and is read back in
     * onCreate.
     */
    public static EditInfoFragment newInstance(boolean showTitle) {
        EditInfoFragment fragment = new EditInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_SHOW_TITLE", showTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The cast throws ClassCastException when the host is not a PasswordHostActivity.
        activity = (PasswordHostActivity) getActivity();
    }

    public void setEditListener(EditInfoCallback editListener2) {
        editListener = editListener2;
    }

    public void setCallback(LoadListener listener) {
        callback = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The millisecond timestamp makes two fragments created at different times use different
        // tags.
        requestTag = "frag_edit_info" + System.currentTimeMillis();
        fragmentManager = getFragmentManager();
        registerReceiver();
        // Both URIs point at fixed files from FileCacheHelper, so they are rebuilt the same way
        // after recreation.
        cameraUri = Uri.fromFile(FileCacheHelper.getTempHeadImgFile());
        cropUri = Uri.fromFile(FileCacheHelper.getCropHeadImgFile());
        // Uses activity, so onAttachContext must already have set it.
        logoSize = (int) activity.getResources().getDimension(R.dimen.edit_info_user_logo_size);
        provinces = activity.getResources().getStringArray(R.array.province);
        pickerCallback = new PickerDialogCallback(this);
        Bundle args = getArguments();
        if (args != null) {
            showTitle = args.getBoolean("KEY_SHOW_TITLE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate layout
        View view = inflater.inflate(R.layout.fragment_edit_info, container, false);

        //bind layout views
        bindViews(view);

        //bind click listeners
        bindClickListeners();

        //reattach listeners to dialogs restored after recreation
        restoreDialogs();

        //load user logo
        loadHeadImage();

        //fill user info
        fillUserInfo();

        // Every touch on blank space is consumed here, so it does not reach whatever lies behind
        // this view.
        view.setOnTouchListener(new BlankTouchListener2(this));
        return view;
    }

    /**
     * Every view field stays null until this runs, which is why onCreateView calls it before
     * anything else.
     */
    private void bindViews(View view) {
        titleBar = view.findViewById(R.id.pft_edit_info);
        btnReturn = view.findViewById(R.id.btn_popup_frag_return);
        rlNickName = view.findViewById(R.id.rl_edit_info_nick_name);
        rlBirthday = view.findViewById(R.id.rl_edit_info_birthday);
        rlGender = view.findViewById(R.id.rl_edit_info_gender);
        rlProvince = view.findViewById(R.id.rl_edit_info_province);
        rlModifyPassword = view.findViewById(R.id.rl_edit_info_modify_password);
        rlQuit = view.findViewById(R.id.rl_edit_info_quit);
        tvAccount = view.findViewById(R.id.tv_edit_info_account);
        tvNickName = view.findViewById(R.id.tv_edit_info_nick_name);
        tvBirthday = view.findViewById(R.id.tv_edit_info_birthday);
        tvProvince = view.findViewById(R.id.tv_edit_info_province);
        tvGender = view.findViewById(R.id.tv_edit_info_gender);
        ivHead = view.findViewById(R.id.iv_edit_info_head);
    }

    private void bindClickListeners() {
        rlNickName.setOnClickListener(this);
        rlBirthday.setOnClickListener(this);
        rlGender.setOnClickListener(this);
        rlProvince.setOnClickListener(this);
        rlQuit.setOnClickListener(this);
        rlModifyPassword.setOnClickListener(this);
        ivHead.setOnClickListener(this);
        setItemsClickable(true);
    }

    private void setItemsClickable(boolean clickable) {
        rlNickName.setClickable(clickable);
        rlBirthday.setClickable(clickable);
        rlGender.setClickable(clickable);
        rlProvince.setClickable(clickable);
        rlQuit.setClickable(clickable);
        rlModifyPassword.setClickable(clickable);
        ivHead.setClickable(clickable);
    }

    /**
     * Dialogs re-created by the FragmentManager are looked up by the tags they were shown under
     * and get the same listener that onClick or showLogoutAlert gives them. Each cast assumes its
     * tag is only ever used for that dialog class.
     */
    private void restoreDialogs() {
        Fragment f1 = fragmentManager.findFragmentByTag(TAG_HEAD);
        Fragment f2 = fragmentManager.findFragmentByTag("frag_tag_alert_logout");
        Fragment f3 = fragmentManager.findFragmentByTag(TAG_GENDER_PICKER);
        Fragment f4 = fragmentManager.findFragmentByTag(TAG_DATE_PICKER);
        Fragment f5 = fragmentManager.findFragmentByTag(TAG_PROVINCE_PICKER);
        if (f1 != null) {
            ChangeHeaderDialog hd = (ChangeHeaderDialog) f1;
            hd.setListener(this);
        }
        if (f2 != null) {
            AlertDialogFragment ad = (AlertDialogFragment) f2;
            ad.setListener(pickerCallback);
        }
        if (f3 != null) {
            GenderPickerDialog gd = (GenderPickerDialog) f3;
            gd.setListener(this);
        }
        if (f4 != null) {
            DatePickerDialog dd = (DatePickerDialog) f4;
            dd.setListener(this);
        }
        if (f5 != null) {
            ProvincePickerDialogFragment pd = (ProvincePickerDialogFragment) f5;
            pd.setCallback(this);
        }
    }

    /**
     * Three-level lookup keyed by the MD5 hex of the head URL: the memory cache first, then the
     * disk cache, whose hits are copied into memory, then the network. With no signed-in user
     * nothing is loaded and the view keeps its current image.
     */
    public void loadHeadImage() {
        if (MyApplication.instance.user != null) {
            //head image url
            String headUrl = ImageLoader.getHeadImageUrl();

            //load from cache
            Bitmap head1 = MyApplication.instance.memoryCache.get(Md5Util.md5Hex(headUrl));
            if (head1 != null) {
                ivHead.setImageBitmap(head1);
            } else {
                Bitmap head2 = MyApplication.instance.diskCache.getBitmap(Md5Util.md5Hex(headUrl));
                if (head2 != null) {
                    MyApplication.instance.memoryCache.put(Md5Util.md5Hex(headUrl), head2);
                    ivHead.setImageBitmap(head2);
                } else {
                    //cache missed -> load from network
                    ImageRequest avatarRequest = new ImageRequest(headUrl, new AvatarLoadListener(this, headUrl), 300, 300, ImageView.ScaleType.CENTER, Bitmap.Config.ARGB_8888, new AvatarErrorListener(this));
                    // The tag lets onDestroy cancel this request, so no listener touches ivHead
                    // after the fragment is gone.
                    avatarRequest.setTag((Object) requestTag);
                    MyApplication.instance.requestQueue.add(avatarRequest);
                }
            }
        }
    }

    public void setNickName(String nickName) {
        TextViewHelper.setTextOrEmpty(tvNickName, nickName);
    }

    private void showLogoutAlert() {
        Resources res = getResources();
        AlertDialogFragment logoutDialog = AlertDialogFragment.newInstance("frag_tag_alert_logout", res.getString(R.string.sts_14028), res.getString(R.string.sts_14027), res.getString(R.string.sts_12031), res.getString(R.string.sts_12030), true, true);
        // Shown under the same tag restoreDialogs looks up, so the listener set next is restored
        // after recreation.
        logoutDialog.show(fragmentManager, "frag_tag_alert_logout");
        logoutDialog.setListener(pickerCallback);
    }

    private void fillUserInfo() {
        // The title bar is hidden unless the KEY_SHOW_TITLE argument was true.
        if (showTitle) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }
        btnReturn.setOnClickListener(new ReturnClickListener(this));
        if (MyApplication.instance.user != null) {
            // Type 2 hides the quit row and leaves the modify-password row as laid out; type 1
            // shows modify-password, and other types hide it. onClick also ignores every tap for
            // type 2.
            if (MyApplication.instance.user.type == 2) {
                rlQuit.setVisibility(View.GONE);
            } else {
                rlQuit.setVisibility(View.VISIBLE);
                if (MyApplication.instance.user.type == 1) {
                    rlModifyPassword.setVisibility(View.VISIBLE);
                } else {
                    rlModifyPassword.setVisibility(View.GONE);
                }
            }
            // The account line shows the mobile number, falls back to the mail address, and falls
            // back again to the account name.
            if (!TextUtils.isEmpty(MyApplication.instance.user.mobile)) {
                TextViewHelper.setTextOrEmpty(tvAccount, MyApplication.instance.user.mobile);
            } else if (!TextUtils.isEmpty(MyApplication.instance.user.mail)) {
                TextViewHelper.setTextOrEmpty(tvAccount, MyApplication.instance.user.mail);
            } else {
                TextViewHelper.setTextOrEmpty(tvAccount, MyApplication.instance.user.account);
            }
            setNickName(MyApplication.instance.user.nickname);
            // birthday is epoch milliseconds and 0 means unset; SimpleDateFormat formats it in the
            // device's default time zone. refreshInfo repeats this formatting, so the two must
            // change together.
            if (MyApplication.instance.user.birthday == 0) {
                tvBirthday.setText("");
            } else {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                TextViewHelper.setTextOrEmpty(tvBirthday, format.format(new Date(MyApplication.instance.user.birthday)));
            }
            if (MyApplication.instance.user.province <= 0) {
                TextViewHelper.setTextOrEmpty(tvProvince, "");
            } else {
                // 1-based lookup: province 3 shows provinces[2]. The value must not exceed
                // provinces.length.
                TextViewHelper.setTextOrEmpty(tvProvince, provinces[MyApplication.instance.user.province - 1]);
            }
            // Gender 1 and 2 map to two labels and anything else shows blank; onTagChanged uses
            // the same codes in reverse.
            if (MyApplication.instance.user.gender == 1) {
                tvGender.setText(getResources().getString(R.string.sts_15010));
            } else if (MyApplication.instance.user.gender == 2) {
                tvGender.setText(getResources().getString(R.string.sts_15013));
            } else {
                tvGender.setText("");
            }
        }
    }

    /**
     * Runs on the logout alert's positive button. The quit row stays unclickable while the request
     * is in flight and is re-enabled by onModifyFailed or onModifySucceeded; when offline only the
     * network error is shown.
     */
    final void modifyInfo() {
        if (ApiClient.isNetworkConnected()) {
            rlQuit.setClickable(false);
            ApiClient.logout(requestTag, new ModifyInfoCallback(this));
        } else {
            activity.showNetworkError();
        }
    }

    final void onModifyFailed() {
        rlQuit.setClickable(true);
        activity.showToast(R.string.sts_12004);
    }

    final void onModifySucceeded() {
        rlQuit.setClickable(true);
        activity.showToast(R.string.sts_12003);
        // editListener must be set, since it is called without a null check.
        editListener.onModifySucceeded();
    }

    private void openCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // "output" is the MediaStore extra that tells the camera app to write the full-size photo
        // to cameraUri rather than return a thumbnail.
        intent.putExtra("output", cameraUri);
        startActivityForResult(intent, 3);
    }

    @Override
    public void onCamera() {
        openCamera();
    }

    private void openGallery() {
        Intent intent = new Intent().setType("image/*");
        // From API level 19 the document picker is used (code 1), and its Uri is turned into a
        // file path later; on older levels GET_CONTENT is used (code 2), and its Uri goes straight
        // to cropping.
        if (Build.VERSION.SDK_INT >= 19) {
            startActivityForResult(intent.setAction("android.intent.action.OPEN_DOCUMENT").addCategory("android.intent.category.OPENABLE"), 1);
        } else {
            startActivityForResult(intent.setAction("android.intent.action.GET_CONTENT"), 2);
        }
    }

    /**
     * Asks the crop activity for a square, logoSize by logoSize JPEG written to cropUri;
     * return-data false keeps the bitmap out of the result intent. The reply arrives with code 4.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", logoSize);
        intent.putExtra("outputY", logoSize);
        intent.putExtra("scale", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        intent.putExtra("output", cropUri);
        startActivityForResult(intent, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so cancelled or failed picks are ignored. The codes chain: 1,
        // 2 and 3 lead to startCrop, and 4 leads to decodeAndUpload.
        if (resultCode == -1) {
            if (requestCode == 1) {
                String filePath = UriUtil.getFilePath(MyApplication.instance, data.getData());
                if (filePath != null) {
                    startCrop(Uri.fromFile(new File(filePath)));
                } else {
                    // Shown when UriUtil cannot map the picked document to a file path; duration 0
                    // is Toast.LENGTH_SHORT.
                    Toast.makeText(activity, R.string.sts_14023, 0).show();
                }
            } else if (requestCode == 2) {
                startCrop(data.getData());
            } else if (requestCode == 3) {
                startCrop(cameraUri);
            } else if (requestCode == 4) {
                decodeAndUpload(cropUri);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing without a user, for user type 2, or when ScreenUtil.isFrequentCall()
        // returns true. Each dialog gets its listener before it is shown under the tag
        // restoreDialogs expects.
        if (MyApplication.instance.user != null && MyApplication.instance.user.type != 2 && !ScreenUtil.isFrequentCall()) {
            switch (v.getId()) {
                case R.id.iv_edit_info_head:
                    ChangeHeaderDialog headDialog = ChangeHeaderDialog.newInstance();
                    headDialog.setListener(this);
                    headDialog.show(fragmentManager, TAG_HEAD);
                    return;
                case R.id.rl_edit_info_birthday:
                    DatePickerDialog dateDialog = DatePickerDialog.newInstance();
                    dateDialog.setListener(this);
                    dateDialog.show(fragmentManager, TAG_DATE_PICKER);
                    return;
                case R.id.rl_edit_info_nick_name:
                    // The nickname row opens no dialog here and only calls
                    // editListener.onCameraRequested; the modify-password row below likewise calls
                    // onGalleryRequested.
                    editListener.onCameraRequested();
                    return;
                case R.id.rl_edit_info_gender:
                    GenderPickerDialog genderDialog = GenderPickerDialog.newInstance();
                    genderDialog.setListener(this);
                    genderDialog.show(fragmentManager, TAG_GENDER_PICKER);
                    return;
                case R.id.rl_edit_info_province:
                    ProvincePickerDialogFragment provinceDialog = ProvincePickerDialogFragment.newInstance();
                    provinceDialog.setCallback(this);
                    provinceDialog.show(fragmentManager, TAG_PROVINCE_PICKER);
                    return;
                case R.id.rl_edit_info_modify_password:
                    editListener.onGalleryRequested();
                    return;
                case R.id.rl_edit_info_quit:
                    showLogoutAlert();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onNameChanged(String nickName) {
        if (ApiClient.isNetworkConnected()) {
            // Code 0 with the new nickname as data; as in the other edit paths, nothing is sent
            // when offline.
            EditInfoBroadcaster.dispatchResult(0, (Object) nickName);
        } else {
            activity.showNetworkError();
        }
    }

    @Override
    public void onTitleChanged(String birthday) {
        // Linear search turns the given string into a 1-based province index: a match at
        // provinces[2] sends 3, and no match sends 0.
        int province = 0;
        int i = 0;
        while (true) {
            if (i >= provinces.length) {
                break;
            } else if (birthday.equals(provinces[i])) {
                province = i + 1;
                break;
            } else {
                i++;
            }
        }
        if (ApiClient.isNetworkConnected()) {
            EditInfoBroadcaster.dispatchResult(1, Integer.valueOf(province));
        } else {
            activity.showNetworkError();
        }
    }

    @Override
    public void onPhoto() {
        openGallery();
    }

    @Override
    public void onTagChanged(String province) {
        // The sts_15013 label becomes 2 and any other string becomes 1, matching the codes
        // fillUserInfo displays.
        int gender = province.equals(getResources().getString(R.string.sts_15013)) ? 2 : 1;
        if (ApiClient.isNetworkConnected()) {
            EditInfoBroadcaster.dispatchResult(2, Integer.valueOf(gender));
        } else {
            activity.showNetworkError();
        }
    }

    /**
     * Two decoding passes over the same Uri. The first reads only the dimensions, without pixel
     * memory; a second stream is then opened because the first has been read, and the image is
     * decoded subsampled. A missing file is only logged, and the user sees nothing.
     */
    private void decodeAndUpload(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream boundsStream = MyApplication.instance.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(boundsStream, null, options);
            } finally {
                closeQuietly(boundsStream);
            }
            // The average of the two size ratios; for example, 800x1200 with logoSize 200 gives (6
            // + 4) / 2 = 5. An image smaller than logoSize gives 0, which BitmapFactory treats
            // like 1, meaning no subsampling.
            int inSample = ((options.outHeight / logoSize) + (options.outWidth / logoSize)) / 2;
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSample;
            InputStream bitmapStream = MyApplication.instance.getContentResolver().openInputStream(uri);
            Bitmap topLevelBitmap;
            try {
                topLevelBitmap = BitmapFactory.decodeStream(bitmapStream, null, options);
            } finally {
                closeQuietly(bitmapStream);
            }
            FileCopier.saveBitmap(topLevelBitmap);
            // Code 4 carries no data; it goes out only when decoding produced a bitmap and the
            // network is up.
            if (topLevelBitmap != null) {
                if (ApiClient.isNetworkConnected()) {
                    EditInfoBroadcaster.dispatchResult(4, null);
                } else {
                    activity.showNetworkError();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null-safe, and logs a failed close instead of throwing, so a close error in a finally block
     * cannot replace a decode result or exception.
     */
    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called by EditInfoReceiver on success. The type picks the row to redraw: 3 nickname, plus
     * editListener.onInfoRefreshed; 0 birthday; 1 province; 2 gender; 4 reloads the avatar and
     * calls onAvatarUpdated. This numbering is separate from the dispatchResult codes, where
     * nickname is 0.
     */
    void refreshInfo(int type) {
        if (MyApplication.instance.user != null) {
            if (type == 3) {
                setNickName(MyApplication.instance.user.nickname);
                editListener.onInfoRefreshed();
            } else if (type == 0) {
                if (MyApplication.instance.user.birthday != 0) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    TextViewHelper.setTextOrEmpty(tvBirthday, format.format(new Date(MyApplication.instance.user.birthday)));
                } else {
                    tvBirthday.setText("");
                }
            } else if (type == 1) {
                if (MyApplication.instance.user.province <= 0) {
                    TextViewHelper.setTextOrEmpty(tvProvince, "");
                } else {
                    TextViewHelper.setTextOrEmpty(tvProvince, provinces[MyApplication.instance.user.province - 1]);
                }
            } else if (type == 2) {
                if (MyApplication.instance.user.gender == 1) {
                    tvGender.setText(getResources().getString(R.string.sts_15010));
                } else if (MyApplication.instance.user.gender == 2) {
                    tvGender.setText(getResources().getString(R.string.sts_15013));
                } else {
                    tvGender.setText("");
                }
            } else if (type == 4) {
                loadHeadImage();
                editListener.onAvatarUpdated();
            }
            // Shown for every type, including ones that match no branch, whenever a user is
            // present.
            activity.showToast(R.string.sts_15001);
        }
    }

    /**
     * The error code is not used; every failure shows the same toast.
     */
    void showError(int error) {
        activity.showToast(R.string.sts_15002);
    }

    /**
     * Listens for both result actions; EditInfoReceiver tells them apart and reads the worker
     * flag.
     */
    private void registerReceiver() {
        editReceiver = new EditInfoReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("edit_info_fail");
        filter.addAction("edit_info_success");
        BroadcastHelper.registerReceiver(editReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // The receiver and the tagged requests are released here, paired with onCreate, so neither
        // calls into this fragment afterwards.
        BroadcastHelper.unregisterReceiver(editReceiver);
        MyApplication.instance.requestQueue.cancelAll(requestTag);
        super.onDestroy();
    }

    /**
     * No state of this fragment's own is saved: the URIs and the province list are rebuilt in
     * onCreate, and showTitle comes back from the arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
