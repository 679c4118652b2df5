/*
 * Drives the home screen: it shows an unread-message badge, opens practice screens from tiles, and
 * makes sure the local question bank exists and is current. onCreateView sends the message
 * request, then loads specialties through TitleDao. An empty result leads to a confirm dialog, a
 * full download in init and storage in analyze. A non-empty result goes to checkUpdate, which may
 * offer incremental updates through updateDialog. Several of these paths end in checkSpecialty, a
 * one-time two-list picker built over the list, fas and chs fields.
 */
package com.norvefen.lxl.znytesttwo.mFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvefen.lxl.mylibrary.BadgeView;
import com.norvefen.lxl.mylibrary.DragLinearLayout;
import com.norvefen.lxl.znytesttwo.MyMessageActivity;
import com.norvefen.lxl.znytesttwo.PagerActivity;
import com.norvefen.lxl.znytesttwo.R;
import com.norvefen.lxl.znytesttwo.SpecialActivity;
import com.norvefen.lxl.znytesttwo.mAdapter.SpDialogAdapter;
import com.norvefen.lxl.znytesttwo.mBean.LoginData;
import com.norvefen.lxl.znytesttwo.mBean.MyTitle;
import com.norvefen.lxl.znytesttwo.mBean.Topic;
import com.norvefen.lxl.znytesttwo.mBean.UpdatePullJson;
import com.norvefen.lxl.znytesttwo.mUtil.CusQuesApplication;
import com.norvefen.lxl.znytesttwo.mUtil.MyPostArray;
import com.norvefen.lxl.znytesttwo.mUtil.PublicMethod;
import com.norvefen.lxl.znytesttwo.mUtil.SpSaveData;
import com.norvefen.lxl.znytesttwo.mUtil.UrlUtil;
import com.norvefen.lxl.znytesttwo.spl.DBhelp;
import com.norvefen.lxl.znytesttwo.spl.TitleDao;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstFragment extends Fragment {

    @ViewInject(R.id.container)
    private DragLinearLayout dragLinearLayout;
    @ViewInject(R.id.title_first)
    private TextView title;




    @ViewInject(R.id.wdxx_text)
    private TextView wdxxTx;

    /**
     * Holds the number of messages in the last reply; it is used only to decide on the badge and
     * label it.
     */
    private int mesNum = 0;

    /**
     * Holds the picker selection. fatherTex starts as the first specialty, so choosing a child
     * without touching the left list saves that first specialty.
     */
    private String fatherTex;
    private String childTex;

    /**
     * Blocking progress dialog. Only initDialog builds it, and initDialog runs only when no
     * specialties are stored; init is the only caller of show.
     */
    private Dialog dialog;

    /**
     * Topics from TitleDao.getSp. checkSpecialty derives the specialties from it, and analyze
     * reloads it after a full download so the picker has data.
     */
    List<Topic> list;
    /**
     * Distinct specialties in first-seen order. The list is never cleared, so only the contains
     * check keeps duplicates out.
     */
    List<String> fas = new ArrayList<>();
    /**
     * Children of the selected specialty, rebuilt by showChild. Child-list click positions index
     * into it, so it must match that list's adapter.
     */
    List<String> chs;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first,container,false);
        ViewUtils.inject(this,view);
        title.getPaint().setFakeBoldText(true);
        // Sent before the bank check and independent of it; its reply affects only the badge.
        getMyMesg();
        list = new TitleDao(getActivity()).getSp();
        // With no stored specialties, offer a full download; otherwise only look for incremental
        // updates.
        if(list.size()==0){
            sql();
            initDialog();
        }else {
            checkUpdate();
        }

        return view;
    }

    private void getMyMesg() {
        final String account = SpSaveData.getUser(getActivity()).getAcount();
        final Map<String,String> map = new HashMap<>();
        map.put("account",account);
        // lastDate is sent only when a non-empty one is saved, so a first request carries only the
        // account.
        if(SpSaveData.getLastDate(getActivity()).length()>0){
            String last = SpSaveData.getLastDate(getActivity());
            map.put("lastDate",last);
        }

        if(PublicMethod.isNetworkAvailable(getActivity())) {
            String url = "http://203.0.113.10:8080/examination/app/message.html";
            Request<JSONArray> megs = new MyPostArray(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray jsonArray) {

                    // The reply's element count becomes the badge, e.g. 3 messages show "3"; an
                    // empty array adds no badge.
                    mesNum = jsonArray.length();

                    if(mesNum > 0){
                        BadgeView bv = new BadgeView(getActivity(),wdxxTx);
                        bv.setText("" + mesNum);
                        bv.show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    PublicMethod.cusToast(getActivity(),getString(R.string.net_wrong),Toast.LENGTH_SHORT);
                }
            }, map);
            CusQuesApplication.getInstance().addToRequestQueue(megs, "mesgs");
        }else {
            PublicMethod.cusToast(getActivity(),getString(R.string.net_wrong),Toast.LENGTH_SHORT);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The loop starts at 1, so child 0 stays fixed. Every later child is made draggable, with
        // itself as its own drag handle.
        for (int i = 1; i < dragLinearLayout.getChildCount(); i++) {
            View child = dragLinearLayout.getChildAt(i);
            dragLinearLayout.setViewDraggable(child, child);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @OnClick({R.id.first_zxlx,R.id.first_sjlx,R.id.first_wdxx,R.id.first_sxlx,R.id.first_btms,R.id.first_mnks,R.id.zsjc})
    public void onClick(View v){
        // PagerActivity is the default target. first_zxlx and first_wdxx replace the intent, and
        // MyMessageActivity gets no extra. zsjc has no case, so it opens PagerActivity with no
        // type extra.
        Intent in = new Intent(getActivity(),PagerActivity.class);
        switch (v.getId()){
            case R.id.first_zxlx:
                in =new Intent(getActivity(),SpecialActivity.class);
                in.putExtra("type",1002);
                break;
            case R.id.first_sxlx:
                in.putExtra("type",1000);
                break;
            case R.id.first_btms:
                in.putExtra("type",1003);
                break;
            case R.id.first_sjlx:
                in.putExtra("type",1001);
                break;
            case R.id.first_mnks:
                in.putExtra("type",1012);
                break;
            case R.id.first_wdxx:
                in = new Intent(getActivity(),MyMessageActivity.class);
                break;
        }

        startActivity(in);
    }

    /**
     * Asks before downloading the bank. The dialog is the screen width minus 200 px wide, e.g. a
     * 1080 px screen gives 880 px. Confirm starts init; cancel leaves the bank empty, so the
     * picker is not shown this time.
     */
    private  void sql(){
        final Dialog mExitDialog;
        mExitDialog = new Dialog(getActivity());
        mExitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mExitDialog.setContentView(R.layout.dialog_quit);
        Window dialogWindow = mExitDialog.getWindow();

        //获取dialogWindow的属性,对其修改即可控制dialog大小
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        lp.width = outMetrics.widthPixels - 200;
        dialogWindow.setAttributes(lp);

        TextView btnConfirm = (TextView) mExitDialog.findViewById(R.id.btnConfirm);
        TextView btnCancel = (TextView) mExitDialog.findViewById(R.id.btnCancel);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                init();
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

    private void init(){
        // The progress dialog from initDialog already exists at this point. analyze, the error
        // listener or the no-network branch dismisses it.
        dialog.show();
        // Without a network the progress dialog is closed at once, so it never stays up with no
        // request pending.
        if(PublicMethod.isNetworkAvailable(getActivity())) {
        String url = "http://203.0.113.10:8080/examination/app/pull.html";
        // Fetches the whole bank as one JSON array with a GET, tagged "data" in the shared queue.
        JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                analyze(jsonArray);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                Toast.makeText(getActivity(),"题库写入失败",Toast.LENGTH_SHORT).show();
                dialog.dismiss();

            }
        });
        CusQuesApplication.getInstance().addToRequestQueue(req, "data");
    }else {
            dialog.dismiss();
            PublicMethod.cusToast(getActivity(), getString(R.string.net_wrong), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Builds the progress dialog but does not show it. Outside touches are ignored, and the key
     * listener returns true for a back-key down event, consuming it. The user therefore cannot
     * dismiss the dialog while the download runs.
     */
    private void initDialog(){
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
            }
        });
        dialog.setContentView(R.layout.dialog_sql);
    }

    /**
     * Each element becomes a MyTitle via Gson. An element that throws JSONException is skipped,
     * and the rest are still stored; DBhelp.intoData then writes the whole list in one call.
     */
    private void analyze(JSONArray jsonArray){
        List<MyTitle> list = new ArrayList<>();
        Gson gson;
        for(int i = 0;i< jsonArray.length();i++){
            try {
                JSONObject js = (JSONObject) jsonArray.get(i);
                gson = new Gson();
                    Type type  = new TypeToken<MyTitle>(){}.getType();
                MyTitle title = gson.fromJson(js.toString(),type);
                list.add(title);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        DBhelp dBhelp = new DBhelp(getActivity());
        dBhelp.intoData(list);
        // reload the specialties now that the question bank has been written
        this.list = new TitleDao(getActivity()).getSp();
        Toast.makeText(getActivity(),"题库写入成功",Toast.LENGTH_SHORT).show();
        gson = new Gson();
        Type type  = new TypeToken<LoginData>(){}.getType();
        // The login JSON's questionUpdateDate is saved as the local update time. On the next
        // start, checkUpdate finds the two equal and sends no update request.
        LoginData loginData = gson.fromJson(SpSaveData.getSp_login(getActivity()),type);
        String updateQuedate = loginData.getQuestionUpdateDate();
        SpSaveData.setUpdateTime(getActivity(),updateQuedate);
        // The progress dialog closes only after the write and reload; then the specialty picker is
        // offered.
        dialog.dismiss();
        checkSpecialty();

    }

    /**
     * Compares the question date in the saved login data with the saved update time. When they are
     * equal nothing happens, and no picker is shown either.
     */
    private void checkUpdate(){
        Gson gson = new Gson();
        Type type  = new TypeToken<LoginData>(){}.getType();
        LoginData loginData = gson.fromJson(SpSaveData.getSp_login(getActivity()),type);
        String updateQuedate = loginData.getQuestionUpdateDate();
        final  String  updatetime = SpSaveData.getUpdateTime(getActivity());
        if(!updateQuedate.equals(updatetime)) {
            // Spaces are encoded by hand because the value goes straight into the query string,
            // e.g. "a b" becomes "a%20b". The value sent is the saved, older time.
            String date = updatetime.replaceAll(" ","%20");
            if(PublicMethod.isNetworkAvailable(getActivity())){
            final String url = "http://203.0.113.10:8080/examination/app/pullUpdate.html?updateQuedate=" + date;
            // This is a POST with no body; the date travels only in the URL.
            JsonArrayRequest req = new JsonArrayRequest(Request.Method.POST, url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray jsonArray) {
                    // The reply can arrive after the fragment is detached. getActivity is then
                    // null, and the calls that follow would fail.
                    if(getActivity() == null) return;
                    // A non-empty reply lists changed questions, so the user is asked first. Empty
                    // or failed replies go straight to the picker, and without a network only a
                    // toast appears.
                    if(jsonArray.length()>0){
                        updateDialog(jsonArray);
                    }else {
                        checkSpecialty();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if(getActivity() == null) return;
                    PublicMethod.cusToast(getActivity(),getString(R.string.net_wrong),Toast.LENGTH_SHORT);
                    checkSpecialty();
                }
            });
            CusQuesApplication.getInstance().addToRequestQueue(req, "update");
        }else {
                PublicMethod.cusToast(getActivity(), getString(R.string.net_wrong), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Shows the two-level specialty picker at most once while UrlUtil.isFistcheck stays false. The
     * flag is cleared before the dialog is built, so repeated calls from updateDialog's loop do
     * nothing after the first.
     */
    public void checkSpecialty(){
        if(UrlUtil.isFistcheck) {
            UrlUtil.isFistcheck = false;
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.zuanye_dialog);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);  //此处可以设置dialog显示的位置
            window.setWindowAnimations(R.style.mystyle);  //添加动画
            dialog.setCanceledOnTouchOutside(false);
            final ListView father = (ListView) dialog.findViewById(R.id.father);
            final ListView child = (ListView) dialog.findViewById(R.id.child);

            father.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    fatherTex = fas.get(position);
                    showChild(child, fatherTex);
                }
            });
            child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    childTex = chs.get(position);
                    // The pair is saved, and the dialog closed, only on a child tap; outside
                    // touches are ignored.
                    SpSaveData.setSpecialty(getActivity(), new String[]{fatherTex, childTex});
                    dialog.dismiss();
                }
            });
            // Fills fas from list in order, skipping repeats. The first entry is then preselected
            // and its children are shown.
            for (int i = 0; i < list.size(); i++) {
                Topic t = list.get(i);
                if (!fas.contains(t.getSpecialty())) {
                    fas.add(t.getSpecialty());
                }
            }
            fatherTex = fas.get(0);
            father.setAdapter(new SpDialogAdapter(getActivity(), fas));
            String s = fas.get(0);
            showChild(child, s);
            dialog.show();
        }
    }
    /**
     * Replaces chs with the distinct child specialties of s from TitleDao.getBySp, in query order,
     * and gives the child list a new adapter over it.
     */
    private void showChild(ListView child,String s){
        chs = new ArrayList<>();
        List<Topic>  childList = new TitleDao(getActivity()).getBySp(s);
        for (int i=0;i<childList.size();i++){
            Topic chi = childList.get(i);
            if(!chs.contains(chi.getSpecialtychild())){
                chs.add(chi.getSpecialtychild());
            }
        }
        child.setAdapter(new SpDialogAdapter(getActivity(),chs));
    }

    /**
     * Reuses the quit-dialog layout with a new title and the same screen-minus-200 px width.
     */
    private void updateDialog(final JSONArray jsonArray){
        final  Dialog mExitDialog = new Dialog(getActivity());
        mExitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mExitDialog.setContentView(R.layout.dialog_quit);
                Window dialogWindow = mExitDialog.getWindow();

        //获取dialogWindow的属性,对其修改即可控制dialog大小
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
                // Each element is parsed to UpdatePullJson and applied with DBhelp.update. An
                // exception stops the loop, so earlier elements stay applied and later ones are
                // not; the dialog still closes. Neither button saves a new update time, and list
                // is not reloaded here.
                try
                {
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject js = (JSONObject) jsonArray.get(i);
                        Type t = new TypeToken<UpdatePullJson>(){}.getType();
                        Gson gson = new Gson();
                        UpdatePullJson json = gson.fromJson(js.toString(), t);
                        DBhelp dBhelp = new DBhelp(getActivity());
                        dBhelp.update(json);
                        checkSpecialty();
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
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
}
