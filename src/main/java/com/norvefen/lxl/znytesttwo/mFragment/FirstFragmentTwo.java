/*
 * Drives the home screen's expandable menu and keeps the local question bank in step with the
 * server. On creation it reads the stored topics; when there are none it asks the user to download
 * the full bank, shows a blocking wait dialog, fetches a JSON array with Volley, converts each
 * item with Gson and writes the items through DBhelp. When topics exist it compares the server
 * update date, kept in the saved login JSON, with the locally saved date, and if they differ it
 * requests only the changed items and offers to apply them. A Handler given to MsgNum drives a
 * numeric badge, and menu clicks open the matching activities.
 */
package com.norvefen.lxl.znytesttwo.mFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvefen.lxl.znytesttwo.MyMessageActivity;
import com.norvefen.lxl.znytesttwo.PagerActivity;
import com.norvefen.lxl.znytesttwo.R;
import com.norvefen.lxl.znytesttwo.SpecialActivity;
import com.norvefen.lxl.znytesttwo.StudyActivity;
import com.norvefen.lxl.znytesttwo.TestActivity;
import com.norvefen.lxl.znytesttwo.TongJIActivity;
import com.norvefen.lxl.znytesttwo.mAdapter.MyExpandableAdapter;
import com.norvefen.lxl.znytesttwo.mBean.LoginData;
import com.norvefen.lxl.znytesttwo.mBean.MyTitle;
import com.norvefen.lxl.znytesttwo.mBean.Topic;
import com.norvefen.lxl.znytesttwo.mBean.UpdatePullJson;
import com.norvefen.lxl.znytesttwo.mUtil.CheckType;
import com.norvefen.lxl.znytesttwo.mUtil.CusQuesApplication;
import com.norvefen.lxl.znytesttwo.mUtil.MsgNum;
import com.norvefen.lxl.znytesttwo.mUtil.PublicMethod;
import com.norvefen.lxl.znytesttwo.mUtil.SpSaveData;
import com.norvefen.lxl.mylibrary.BadgeView;
import com.norvefen.lxl.znytesttwo.spl.DBhelp;
import com.norvefen.lxl.znytesttwo.spl.TitleDao;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstFragmentTwo extends Fragment {
    /**
     * Anchor view for the BadgeView built in inits; the badge drawn on it shows the count.
     */
    @ViewInject(R.id.num)
    private TextView num;
    /**
     * Menu list whose adapter and click listeners are set in inits and envent.
     */
    @ViewInject(R.id.list_view)
    private ExpandableListView listView;
    //自定义适配器
    private MyExpandableAdapter adapter;
    private Context context;
    /**
     * Built in inits. It reads msg.what as the badge count and is passed to every MsgNum this
     * fragment creates, including the one made in onResume.
     */
    Handler mainHandler;

    //初始化时载入题库
    List<Topic> list;
    // 自定义的dialog
    private Dialog dialog;

    public FirstFragmentTwo() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        // 读取本地题库，为空则提示载入题库，否则检查更新并确认用户已选专业
        View view = inflater.inflate(R.layout.fragment_first_fragment_two, container, false);
        // Order matters here: inject fills num and listView, inits then builds the adapter, and
        // the listeners set by envent read that adapter when clicked.
        ViewUtils.inject(this,view);
        inits();
        envent();

        // An empty topic list means no bank has been loaded yet, which selects the first-load path
        // instead of the update check.
        list=new TitleDao(getActivity()).getSp();
        if(list.size()==0)
        {
            // sql only shows the prompt. initDialog runs right after it and builds the wait dialog
            // that init shows later, so that dialog exists before the user can press confirm.
            sql();
            initDialog();
        }
        else
        {
            //访问服务器，云题库是否有更新
            checkUpdate();
            //没有选过专业，要重新选
            String[] spels= SpSaveData.getSpecialty(getActivity());
            // A null array or an empty first entry counts as no specialty chosen, so the selection
            // dialog is shown.
            if(spels ==null || spels[0].length()==0) {
                new CheckType(getActivity()).show();
            }
        }
        return view;
    }

    private void envent() {
        // Each child label picks the screen and a type code. Most practice labels open
        // PagerActivity with type 1000, 1001, 1003 or 1004, SpecialActivity gets 1002, and the
        // remaining labels replace the intent with their own activity.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                String msg= adapter.getChild(groupPosition,childPosition).toString();
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                Intent in=new Intent(getActivity(),PagerActivity.class);
                switch (msg)
                {
                    //隐患排查
                    case "隐患排查":
                        // This label, like any label that matches no case, still reaches
                        // startActivity with the PagerActivity intent and no type extra.
                        break;
                    //顺序练习
                    case "顺序练习":
                        in.putExtra("type",1000);
                        break;
                    //随机练习
                    case "随机练习":
                        in.putExtra("type",1001);
                        break;
                    //专项练习
                    case "专项练习":
                        in=new Intent(getActivity(),SpecialActivity.class);
                        in.putExtra("type",1002);
                        break;
                    //背题模式
                    case "背题模式":
                        in.putExtra("type",1003);
                        break;
                    //模拟考试
                    case "模拟考试":
                        in.putExtra("type",1004);
                        break;
                    //正式考试
                    case "正式考试":
                        in=new Intent(getActivity(),TestActivity.class);
                        break;
                    //资料查看
                    case "资料查看":
                        in=new Intent(getActivity(),StudyActivity.class);
                        break;
                    //数据统计
                    case "数据统计":
                        in=new Intent(getActivity(),TongJIActivity.class);
                        break;
                    //系统消息
                    case "系统消息":
                        in=new Intent(getActivity(),MyMessageActivity.class);
                        break;
                }
                startActivity(in);
                // Returning false leaves the click to the list's default handling.
                return false;
            }
        });
        // Only group positions 0, 2 and 3 open an activity directly; the other groups just expand
        // or collapse. Returning false keeps the default expand or collapse behaviour for the
        // clicked group as well.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Intent in;
                switch (groupPosition)
                {
                    //数据统计
                    case 3:
                        in=new Intent(getActivity(),TongJIActivity.class);
                        startActivity(in);
                        break;
                    //资料查看
                    case 2:
                        in=new Intent(getActivity(),StudyActivity.class);
                        startActivity(in);
                        break;
                    //系统消息
                    case 0:
                        in=new Intent(getActivity(),MyMessageActivity.class);
                        startActivity(in);
                        break;
                }
                return false;
            }
        });

    }

    private void inits() {
        // A null indicator hides the default expand arrow on the group rows.
        listView.setGroupIndicator(null);
        context=getActivity();
        adapter=new MyExpandableAdapter(getActivity());
        listView.setAdapter(adapter);

        BadgeView badge=new BadgeView(getActivity(),num );
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.what is the count. For example, 3 shows the badge with the text "3", while 0
                // hides it.
                if (msg.what != 0)
                {
                    badge.setVisibility(View.VISIBLE);

                    badge.setText(""+msg.what);
                    badge.show();
                }
                else {
                    badge.setVisibility(View.GONE);
                }
            }
        };
        // Hands the handler to a new MsgNum. onResume does the same, so a fresh MsgNum with this
        // handler is made each time the fragment resumes.
        new MsgNum(getActivity(),mainHandler);
    }

    /**
     * 当第一次载入题库时，弹出对话框
     */
    private void sql() {
        // Download prompt built from the shared dialog_quit layout.
        final Dialog mExitDialog= new Dialog(getActivity());
        mExitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mExitDialog.setContentView(R.layout.dialog_quit);
        Window dialogWindow = mExitDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // The dialog is made narrower than the screen. For example, a 1080-pixel-wide display
        // gives an 880-pixel dialog.
        lp.width = outMetrics.widthPixels - 200;
        dialogWindow.setAttributes(lp);
        TextView btnConfirm= (TextView) mExitDialog.findViewById(R.id.btnConfirm);
        TextView btnCancel= (TextView) mExitDialog.findViewById(R.id.btnCancel);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm starts the download before closing the prompt. Cancel only closes it and
                // leaves the bank empty, so the prompt appears again the next time the view is
                // created.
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

    private void init() {
        // The wait dialog stays up until one of three paths dismisses it: analyze on success, the
        // error listener, or the no-network branch.
        dialog.show();
        if(PublicMethod.isNetworkAvailable(getActivity()))
        {
            String url= "http://203.0.113.10:8080/examination/app/pull.html";
            // The three-argument JsonArrayRequest issues a GET. It is queued under the tag "data"
            // on the application's shared queue.
            final JsonArrayRequest req=new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray jsonArray) {
                    analyze(jsonArray);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    Toast.makeText(getActivity(), "题库写入失败", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            });
            //从主活动中获得请求队列
            CusQuesApplication.getInstance().addToRequestQueue(req,"data");
        }
        else
        {
            PublicMethod.cusToast(getActivity(),getString(R.string.net_wrong),Toast.LENGTH_SHORT);
            dialog.dismiss();
        }

    }


    /**
     * 解析生成的json数据，写入到数据库中，并保存题库更新时间
     */
    private void analyze(JSONArray jsonArray) {
        MyTitle title;
        List<MyTitle> list=new ArrayList<>();
        // Each element is mapped to MyTitle with Gson. An element whose get fails with
        // JSONException is skipped, so the list can be shorter than the array.
        for (int i = 0; i <jsonArray.length() ; i++) {
            try {
                JSONObject js= (JSONObject) jsonArray.get(i);
                Gson gson=new Gson();
                Type type=new TypeToken<MyTitle>(){}.getType();
                title=gson.fromJson(js.toString(),type);
                list.add(title);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        DBhelp dBhelp=new DBhelp(getActivity());
        // All parsed titles are written in a single intoData call after the loop.
        dBhelp.intoData(list);
        Toast.makeText(getActivity(), "题库写入成功", Toast.LENGTH_SHORT).show();
        // 获得用户
        Gson gson=new Gson();
        Type type=new TypeToken<LoginData>(){}.getType();
        // The date saved here comes from the login JSON stored earlier, not from this response.
        // Saving it lets the next checkUpdate find equal dates and skip the request.
        LoginData loginData=gson.fromJson(SpSaveData.getSp_login(getActivity()),type);
        //获得最新更新时间，保存
        String updateQuedate=loginData.getQuestionUpdateDate();
        SpSaveData.setUpdateTime(getActivity(),updateQuedate);
        dialog.dismiss();
    }

    /**
     * 向服务器发送当前题库的更新时间，服务器返回回来需要更新的数据
     */
    private void checkUpdate() {
        // 获得用户
        Gson gson=new Gson();
        Type type=new TypeToken<LoginData>(){}.getType();
        // The server date comes from the stored login JSON. The local date is whatever analyze,
        // updateDialog or the empty-date branch below last saved.
        LoginData loginData=gson.fromJson(SpSaveData.getSp_login(getActivity()),type);
        final String updateQuedate=loginData.getQuestionUpdateDate();
        final String updatetime=SpSaveData.getUpdateTime(getActivity());

        //如果服务器的题库更新时间和本地题库更新时间不同，就请求服务器的更新
        if(!updateQuedate.equals(updatetime))
        {
            // An empty local date gives nothing to compare against, so it is set to the server
            // date and nothing is fetched.
            if(updatetime.isEmpty())
            {
                SpSaveData.setUpdateTime(getActivity(),updateQuedate);
            }
            else
            {
                // Spaces are escaped so the date can sit in the query string; for example "a b"
                // becomes "a%20b". Other characters are sent as they are.
                String date=updatetime.replaceAll(" ","%20");
                //如果存在网络
                if(PublicMethod.isNetworkAvailable(getActivity()))
                {
                    String url= "http://203.0.113.10:8080/examination/app/pullUpdate.html?updateQuedate="+date;

                    JsonArrayRequest req=new JsonArrayRequest(Method.POST, url, new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray jsonArray) {
                            // getActivity() is checked because the response can arrive after the
                            // fragment has detached. An empty array means there is nothing to
                            // update, so no dialog appears.
                            if(jsonArray.length() > 0 && getActivity() != null)
                            {
                                updateDialog(jsonArray);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if(getActivity() != null)
                                PublicMethod.cusToast(getActivity(),getString(R.string.net_wrong),Toast.LENGTH_SHORT);
                        }
                    });

                    CusQuesApplication.getInstance().addToRequestQueue(req,"update");
                }
                else
                {
                    PublicMethod.cusToast(getActivity(),getString(R.string.net_wrong),Toast.LENGTH_SHORT);
                }
            }
        }
    }



    /**
     * 载入题库时的等待对话框，屏蔽返回键
     */
    private void initDialog() {
        dialog =new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with the key listener below, this keeps the user from closing the wait dialog
        // while the download is pending.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for the back key's down event consumes it, so the back key does
                // not close the dialog; other keys pass through.
                return keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN;
            }
        });
        dialog.setContentView(R.layout.dialog_sql);
    }

    /**
     * 更新题库对话框
     */
    private void updateDialog(final JSONArray jsonArray )
    {
        // Reuses the dialog_quit layout and the same width rule as sql, replacing the title with
        // the update question.
        final Dialog mExitDialog= new Dialog(getActivity());
        mExitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mExitDialog.setContentView(R.layout.dialog_quit);
        Window dialogWindow = mExitDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        lp.width = outMetrics.widthPixels - 200;
        dialogWindow.setAttributes(lp);
        TextView btnConfirm= (TextView) mExitDialog.findViewById(R.id.btnConfirm);
        TextView btnCancel= (TextView) mExitDialog.findViewById(R.id.btnCancel);
        TextView title= (TextView) mExitDialog.findViewById(R.id.title);
        title.setText("有题目需要更新，是否更新");
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each element becomes an UpdatePullJson that is applied with its own
                // DBhelp.update call. Any exception ends the loop early: items already applied
                // stay, later ones are skipped and the update time is not saved, so the next
                // checkUpdate asks again. The dialog closes either way.
                try {
                    JSONObject js ;
                    for(int i=0;i<jsonArray.length();i++)
                    {
                        js = (JSONObject) jsonArray.get(i);
                        Type t=new TypeToken<UpdatePullJson>(){}.getType();
                        Gson gson=new Gson();
                        UpdatePullJson json=  gson.fromJson(js.toString(),t);
                        // 更新数据库
                        new DBhelp(getActivity()).update(json);
                    }
                    //提示结束，提示成功
                    Toast.makeText(getActivity(), "题库写入成功", Toast.LENGTH_SHORT).show();
                    //更新用户本地更新时间
                    Gson gson=new Gson();
                    Type type=new TypeToken<LoginData>(){}.getType();
                    LoginData loginData=gson.fromJson(SpSaveData.getSp_login(getActivity()),type);
                    //获得最新更新时间，保存
                    String updateQuedate=loginData.getQuestionUpdateDate();
                    // Saving the server date makes the local and server dates equal, so
                    // checkUpdate stops offering this update.
                    SpSaveData.setUpdateTime(getActivity(),updateQuedate);
                }
                catch (Exception e)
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

    @Override
    public void onResume() {
        super.onResume();
        // This also runs on the first resume right after onCreateView, so two MsgNum instances are
        // created when the fragment first appears.
        new MsgNum(getActivity(),mainHandler);
    }

}
