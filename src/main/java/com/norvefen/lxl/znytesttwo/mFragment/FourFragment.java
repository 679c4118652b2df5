/*
 * Shows the signed-in user's account, specialty and avatar, and handles the user-page actions:
 * logging out, choosing a question bank, opening the statistics or password screens, pulling
 * question updates and changing the avatar. Clicks reach one xUtils-annotated handler that
 * dispatches on view id. Changing the avatar runs as a chain of activity results: a gallery or
 * camera result goes to startPicZoom, and its crop result goes to uploadImage and then uploadFile.
 * The camera path keeps mfilePath and Image_File_Name in fields between showPicDialog and
 * onActivityResult, and the host must call setSaveOnLineTime before the logout confirm button is
 * pressed.
 */
package com.norvefen.lxl.znytesttwo.mFragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvefen.lxl.mylibrary.RoundImageView;
import com.norvefen.lxl.znytesttwo.R;
import com.norvefen.lxl.znytesttwo.TongJIActivity;
import com.norvefen.lxl.znytesttwo.UpdataPwdActivity;
import com.norvefen.lxl.znytesttwo.mBean.LoginData;
import com.norvefen.lxl.znytesttwo.mBean.UpdatePullJson;
import com.norvefen.lxl.znytesttwo.mBean.User;
import com.norvefen.lxl.znytesttwo.mUtil.CheckType;
import com.norvefen.lxl.znytesttwo.mUtil.CusQuesApplication;
import com.norvefen.lxl.znytesttwo.mUtil.PublicMethod;
import com.norvefen.lxl.znytesttwo.mUtil.SpSaveData;
import com.norvefen.lxl.znytesttwo.mUtil.UrlUtil;
import com.norvefen.lxl.znytesttwo.myInterface.SaveOnLineTime;
import com.norvefen.lxl.znytesttwo.spl.DBhelp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户界面
 */

public class FourFragment extends Fragment {

    //camera是调用照相，Image用于选取图片，Crop用于裁剪
    private static final int Image_Request_Code = 0;
    /**
     * Request codes are passed to startActivityForResult and matched again in onActivityResult, so
     * the three values must stay distinct for the one switch to tell the gallery, camera and crop
     * flows apart.
     */
    private static final int Camera_Request_Code = 1;
    private static final int Crop_Request_Code = 2;

    /**
     * Held as a field so the option listeners created in showPicDialog can dismiss the same
     * dialog; each call of showPicDialog replaces it.
     */
    private Dialog mDialog;//dialog
    /**
     * Set in showPicDialog as the account plus ".png", so account "abc" gives "abc.png"; the
     * camera result reads it again to locate the photo.
     */
    private String Image_File_Name;//默认的文件名：用户名
    /**
     * Assigned only on the camera path; onActivityResult rebuilds the photo file from this
     * directory and Image_File_Name.
     */
    private String mfilePath;//拍照的默认存放位置
    /**
     * Loaded in init; its account names the avatar file and its photo path forms the avatar URL.
     */
    private User u;

    @ViewInject(R.id.name)
    private TextView acount;//用户名
    @ViewInject(R.id.spe)
    private TextView spe;//专业方向
    /**
     * Invoked on logout confirm before the hosting activity is finished.
     */
    private SaveOnLineTime saveOnLineTime;//退出前保存时间

    @ViewInject(R.id.ivUserPic)
    private RoundImageView ivUserPic;//头像
    @ViewInject(R.id.back)
    private TextView back;


    /**
     * Must be called by the host before logout, since the confirm listener calls saveOnLineTime
     * without a null check.
     */
    public void setSaveOnLineTime(SaveOnLineTime saveOnLineTime) {
        this.saveOnLineTime = saveOnLineTime;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_four, container, false);
        // Binds the @ViewInject fields and the @OnClick handler to the inflated view; it must run
        // before init, which writes to spe, acount and ivUserPic.
        ViewUtils.inject(this, view);
        init();
        return view;
    }


    private void init() {
        u = SpSaveData.getUser(getActivity());
        String[] spels = SpSaveData.getSpecialty(getActivity());
        // The label reads "first-second" only when the first entry is non-empty, so
        // ["Math","Algebra"] shows "Math-Algebra"; a null array or an empty first entry shows a
        // blank label.
        if (spels != null) {
            if (spels[0].length() != 0)
                spe.setText(spels[0] + "-" + spels[1]);
            else spe.setText("");
        } else spe.setText("");
        // A null account is shown as an empty string instead of the text "null".
        acount.setText(u.getAcount() == null ? "" : u.getAcount());
        // The avatar URL is a fixed server prefix followed by the stored photo path, loaded
        // asynchronously by ImageLoader with the shared avatar display options.
        String photo_url = "http://203.0.113.1:8080/education_resources/" + u.getPhoto();
        ImageLoader.getInstance().displayImage(photo_url, ivUserPic, UrlUtil.mImageOptionsUserPic);
    }

    /**
     * Seven view ids share this handler; spe and my_ku fall through to the same bank-selection
     * case.
     */
    @OnClick({R.id.rl_back, R.id.ivUserPic, R.id.my_ku, R.id.spe, R.id.rl_tongji, R.id.rl_pwd, R.id.rl_gxtk})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                //退出
                end();
                break;
            case R.id.ivUserPic:
                //点击更换头像
                showPicDialog();
                break;
            case R.id.spe:
            case R.id.my_ku:
                //选择题库
                new CheckType(getActivity(), new CheckType.UpdateUi() {
                    @Override
                    public void updateUi() {
                        String[] spels = SpSaveData.getSpecialty(getActivity());
                        if (spels != null) {
                            if (spels[0].length() != 0)
                                spe.setText(spels[0] + "-" + spels[1]);
                            else spe.setText("");
                        } else spe.setText("");
                    }
                }).show();
                break;
            case R.id.rl_tongji:
                //跳转统计页面
                Intent in = new Intent(getActivity(), TongJIActivity.class);
                startActivity(in);
                break;
            case R.id.rl_pwd:
                //跳转修改密码界面
                Intent in1 = new Intent(getActivity(), UpdataPwdActivity.class);
                startActivity(in1);
                break;
            case R.id.rl_gxtk:
                checkUpdate();
                break;
            default:
                break;
        }
    }

    /**
     * 退出
     */
    private void end() {
        final Dialog mExitDialog = new Dialog(getActivity());
        mExitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mExitDialog.setContentView(R.layout.dialog_finish);
        Window dialogWindow = mExitDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // The dialog is as wide as the screen less 200 pixels, so a 1080-pixel-wide display gives
        // an 880-pixel dialog.
        lp.width = outMetrics.widthPixels - 200;
        dialogWindow.setAttributes(lp);
        TextView btnConfirm = (TextView) mExitDialog.findViewById(R.id.btnConfirm);
        TextView btnCancel = (TextView) mExitDialog.findViewById(R.id.btnCancel);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online time is saved first and then the activity is finished; the confirm path
                // does not dismiss the dialog itself.
                saveOnLineTime.saveOnLineTime();
                getActivity().finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExitDialog.dismiss();
            }
        });
        mExitDialog.show();
    }


    /**
     * 检查更新，有无最新书库
     */
    private void checkUpdate() {
        //更新时间
        Gson gson = new Gson();
        // TypeToken supplies the LoginData type so Gson can parse the login JSON kept by
        // SpSaveData.
        Type type = new TypeToken<LoginData>() {
        }.getType();
        LoginData loginData = gson.fromJson(SpSaveData.getSp_login(getActivity()), type);
        // The server's question update date from the stored login response is compared with the
        // locally stored update time; equal strings mean the bank is current, so only a toast is
        // shown and no request is made.
        String updateQuedate = loginData.getQuestionUpdateDate();
        String updatetime = SpSaveData.getUpdateTime(getActivity());
        if (updateQuedate.equals(updatetime)) {
            PublicMethod.cusToast(getActivity(), getString(R.string.isnew), Toast.LENGTH_SHORT);
        } else {
            // Spaces are replaced by %20 so a date-time value containing a space can sit in the
            // query string.
            String date = updatetime.replaceAll(" ", "%20");
            //或者当前网络的WiFi、data状态
            if (PublicMethod.isNetworkAvailable(getActivity())) {
                // The local update time, not the server's date, is sent, so the server can return
                // entries changed since the last local update.
                String url = "http://203.0.113.1:8080/examination/app/pullUpdate.html?updateQuedate=" + date;
                // A POST whose JSON array response is handed to updateDialog.
                JsonArrayRequest req = new JsonArrayRequest(Request.Method.POST, url,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray jsonArray) {
                                // An empty array means nothing to update, so neither a dialog nor
                                // a toast is shown; nor a dialog once the fragment has left its
                                // activity.
                                if (jsonArray.length() > 0 && getActivity() != null)
                                    updateDialog(jsonArray);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The null check keeps getString and the toast from running after the
                        // fragment has left its activity.
                        if (getActivity() != null)
                            PublicMethod.cusToast(getActivity(), getString(R.string.net_wrong), Toast.LENGTH_SHORT);
                    }
                });
                // Queued on the application-wide Volley queue under the tag "update".
                CusQuesApplication.getInstance().addToRequestQueue(req, "update");
            } else {
                PublicMethod.cusToast(getActivity(), getString(R.string.net_wrong), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 更新题目的数据
     *
     * @param jsonArray
     */
    private void updateDialog(final JSONArray jsonArray) {
        // Builds a confirmation dialog with the same width rule as end; confirming turns each
        // array element into an UpdatePullJson through Gson and writes it through DBhelp.update.
        final Dialog mExitDialog = new Dialog(getActivity());
        mExitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mExitDialog.setContentView(R.layout.dialog_quit);
        Window dialogWindow = mExitDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        lp.width = outMetrics.widthPixels - 200;
        dialogWindow.setAttributes(lp);
        TextView btnConfirm = (TextView) mExitDialog.findViewById(R.id.btnConfirm);
        TextView btnCancel = (TextView) mExitDialog.findViewById(R.id.btnCancel);
        TextView title = (TextView) mExitDialog.findViewById(R.id.title);
        title.setText("有题目需要更新，是否更新");
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One try covers the whole loop. A failing entry stops the remaining ones, entries
                // already written stay, the user is told, and the dialog still closes.
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element is cast to JSONObject; a failed cast or a JSON error is
                        // caught by the surrounding catch.
                        JSONObject js = (JSONObject) jsonArray.get(i);
                        Gson gson = new Gson();
                        UpdatePullJson json
                                = gson.fromJson(js.toString(), UpdatePullJson.class);
                        // A new DBhelp is created for every entry.
                        new DBhelp(getActivity()).update(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "题库写入失败", Toast.LENGTH_SHORT).show();
                }
                mExitDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExitDialog.dismiss();
            }
        });
        mExitDialog.show();
    }

    /**
     * 修改头像
     */
    private void showPicDialog() {
        // A new dialog is built on every avatar click and kept in mDialog for the option
        // listeners.
        mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_selectimg);
        // Derived here so the camera intent and the later camera result use the same file name.
        Image_File_Name = u.getAcount() + ".png";
        TextView tvChooseExsitImg = (TextView) mDialog.findViewById(R.id.tvChooseImg);
        TextView tvCamerImg = (TextView) mDialog.findViewById(R.id.tvCamerImg);
        tvChooseExsitImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentFromGallery = new Intent();
                intentFromGallery.setType("image/*");
                intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                // The picked image comes back under Image_Request_Code, and the selection dialog
                // is dismissed once the picker is launched.
                startActivityForResult(intentFromGallery, Image_Request_Code);
                mDialog.dismiss();
            }
        });
        tvCamerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is offered only when external storage is mounted; otherwise a
                // not_sdcard toast is shown.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    try {
                        // Photos go to znyTest/header under external storage, and the directory is
                        // created if missing.
                        mfilePath = Environment.getExternalStorageDirectory() + "/znyTest/header";
                        File dir = new File(mfilePath);//文件夹对象
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File f = new File(dir, Image_File_Name);
                        // This local u hides the User field; its file Uri is sent as EXTRA_OUTPUT
                        // so the camera writes the full photo to that file instead of returning a
                        // thumbnail.
                        Uri u = Uri.fromFile(f);
                        intent.putExtra("orientation", 0);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                        startActivityForResult(intent, Camera_Request_Code);
                    } catch (ActivityNotFoundException e) {
                        // Raised when no activity can handle the capture intent; the user gets a
                        // toast and the dialog still closes below.
                        PublicMethod.cusToast(getActivity(), getString(R.string.not_storage), Toast.LENGTH_SHORT);
                    }
                } else {
                    PublicMethod.cusToast(getActivity(), getString(R.string.not_sdcard), Toast.LENGTH_SHORT);
                }
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Crop the picture
     */
    public void startPicZoom(Uri uri) {
        // Asks a crop activity for a 1:1 square of 300 by 300 pixels; return-data true requests
        // the bitmap in the result extras under "data", which uploadImage reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, Crop_Request_Code);
    }

    /**
     * 上传照片
     *
     * @param data
     * @throws IOException
     */
    private void uploadImage(Intent data) throws IOException {
        // Null extras mean nothing is shown or uploaded; otherwise the cropped bitmap replaces the
        // avatar on screen before the upload, and any exception is only printed.
        Bundle extras = data.getExtras();
        if (extras != null) {
            try {
                Bitmap bitmap = extras.getParcelable("data");
                ivUserPic.setImageBitmap(bitmap);
                uploadFile(bitmap);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 把头像写入缓存文件并上传
     *
     * @param bitmap
     */
    private void uploadFile(Bitmap bitmap) {
        try {
            // The same cache file name is used for every upload, so each new avatar overwrites the
            // previous one.
            File f = new File(getActivity().getCacheDir(),
                    "znytext.png");
            f.createNewFile();
            //Convert bitmap to byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The bitmap is PNG-encoded into memory first and then written to the cache file in
            // one call.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bitmapdata = bos.toByteArray();
            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
            // The file goes as the multipart body parameter "file" with an X-Requested-With
            // header, and the account is appended to the URL as a query value.
            RequestParams params = new RequestParams();
            params.addHeader("X-Requested-With", "XMLHttpRequest");
            params.addBodyParameter("file", f);
            HttpUtils httpUtils = new HttpUtils();
            String s = "http://203.0.113.1:8080/examination/app/saveImg.heml?account="
                    + SpSaveData.getUser(getActivity()).getAcount();
            // A null callback is passed, so the server's reply and any upload failure are not
            // reported.
            httpUtils.send(HttpRequest.HttpMethod.POST, s, params, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on the request code alone; resultCode is not consulted.
        switch (requestCode) {
            case Image_Request_Code:
                // The Uri of the picked image goes straight to the crop step.
                if (data != null)
                    startPicZoom(data.getData());
                break;
            case Camera_Request_Code:
                // The camera result is located from the directory and file name set in
                // showPicDialog, inserted into MediaStore to obtain a content Uri, and then
                // cropped; a FileNotFoundException is printed and no crop starts.
                File f = new File(mfilePath + "/" + Image_File_Name);
                Uri u = null;
                try {
                    u = Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),
                            f.getAbsolutePath(), null, null));
                    startPicZoom(u);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case Crop_Request_Code:
                // Only a crop result with data reaches uploadImage.
                if (data != null) {
                    try {
                        uploadImage(data);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
