/*
 * Runs the avatar change flow for an activity. A camera capture started after a permission grant,
 * or an image returned under request code 273, is cropped with UCrop to a square of at most 500 by
 * 500. The cropped file is then uploaded together with the stored uid and token. The host activity
 * must forward its onRequestPermissionsResult and onActivityResult calls here, because the picker
 * starts every activity through the activity it holds. A successful upload stores the returned
 * portrait URL in preferences, and both upload callbacks hide the shared loading dialog and show a
 * toast.
 */
package com.elrotro.mgarden.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.elrotro.appstore.StoreApplication;
import com.elrotro.mgarden.bean.AvatarBean;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.request.BaseJsonCallback;
import com.elrotro.mgarden.request.HttpRequests;
import com.elrotro.mgarden.ui.base.LoadingDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class AvatarPicker {

    /**
     * Created on the first crop result and reused for later uploads; the upload callbacks only
     * hide it and never dismiss it.
     */
    LoadingDialog loadingDialog;
    /**
     * Target for startActivityForResult, for UCrop and for the loading dialog; the constructor
     * sets it and detach clears it.
     */
    Activity activity;

    public AvatarPicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Releases the held activity so the picker no longer keeps it reachable; the host calls it
     * when it is finished with the picker.
     */
    public void detach() {
        this.activity = null;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // permission granted: take a photo into external storage
            case 273: {
                // Only the first grant is checked, so the request is expected to carry a single
                // permission; an empty result, as when the request is interrupted, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The camera writes to one fixed file name in the external storage root, so
                    // each capture overwrites the previous one; case 272 of onActivityResult reads
                    // the same path back.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "avatar.png")));
                    // Request code 272 routes this launch to the captured-photo branch of
                    // onActivityResult.
                    activity.startActivityForResult(intent, 272);
                }
            }
            break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result ends here for every request code, so no crop and no upload starts.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // picked image: crop it
            case 273: {
                Uri uri = data.getData();
                // The crop output name adds the md5 of the current time, so each crop gets a new
                // file in the app cache instead of overwriting the last one; case 272 repeats the
                // same naming.
                UCrop.of(uri,
                        Uri.fromFile(new File(StoreApplication.application.getCacheDir().getAbsolutePath() + File.separator + "avatar" + HashUtils.md5(System.currentTimeMillis() + "")
                                + ".jpg"))).withAspectRatio(1, 1).withMaxResultSize(500, 500).start(activity);
            }
            break;
            // captured photo: crop it
            case 272: {
                Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "avatar.png"));
                UCrop.of(uri,
                        Uri.fromFile(new File(StoreApplication.application.getCacheDir().getAbsolutePath() + File.separator + "avatar" + HashUtils.md5(System.currentTimeMillis() + "")
                                + ".jpg"))).withAspectRatio(1, 1).withMaxResultSize(500, 500).start(activity);
            }
            break;
            // cropped image: upload it as the new avatar
            case UCrop.REQUEST_CROP: {
                // The output is the file URI passed to UCrop.of, so URI.create can turn its string
                // back into a File for the upload.
                Uri uri = UCrop.getOutput(data);
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(activity);
                }
                loadingDialog.showMessage("保存头像···");
                Map<String, String> params = new HashMap<String, String>();
                // uid and token come from the shared settings preferences; PrefsUtils returns an
                // empty string when either one is missing, and the request is still sent.
                params.put("uid", PrefsUtils.getString(StoreApplication.application, "SP_UID_KEY"));
                params.put("token", PrefsUtils.getString(StoreApplication.application, "SP_TOKEN_KEY"));
                HttpRequests.uploadFile(com.elrotro.mgarden.utils.netutils.ServerSetting.url("http://www.app.example:80/app_file/portraitAction_updateMarketPortrait.do"), new File(URI.create(uri.toString())), params, new BaseJsonCallback(AvatarBean.class) {
                    @Override
                    public void onSuccess(BResponceBean responceBean) {
                        if (loadingDialog != null)
                            loadingDialog.hide();
                        AvatarBean avatarBean = (AvatarBean) responceBean;
                        // A result of 1 marks success; any other value shows the server's
                        // description instead of the success text.
                        if (avatarBean.getResult() == 1) {
                            ToastUtils.show("头像保存成功 o((≧▽≦o)");
                            // Later readers of SP_AVATAR_URI_KEY get the URL returned by the
                            // server, not the local crop file.
                            PrefsUtils.putString(StoreApplication.application, "SP_AVATAR_URI_KEY", avatarBean.getHeadPortraitUrl());
                        } else {
                            ToastUtils.show(responceBean.getDescription());
                        }
                    }

                    @Override
                    public void onNetworkError(IOException e) {
                        if (loadingDialog != null)
                            loadingDialog.hide();
                        ToastUtils.show(e.getMessage());
                    }
                });
            }
            break;
        }
    }
}
