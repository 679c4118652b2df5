/*
 * Shows downloadable study files grouped by category. On creation it fetches the category list,
 * adds one tappable text row per category to the LinearLayout, and loads the files of the first
 * category straight away; tapping another row reloads the list for that category's typeId. The
 * search field drives the ListView's filter text. Tapping a file opens the local copy if one
 * exists under PublicMethod.setFilePath(), or starts MyDownFile to fetch it. Both requests go
 * through the queue of CusQuesApplication, and their responses replace typeList, fileList and the
 * adapter, with the nodate image shown when a request fails or returns nothing.
 */
package com.norvefen.lxl.znytesttwo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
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
import com.norvefen.lxl.znytesttwo.mAdapter.FileAdapter;
import com.norvefen.lxl.znytesttwo.mBean.MyFileType;
import com.norvefen.lxl.znytesttwo.mBean.MyFiles;
import com.norvefen.lxl.znytesttwo.mUtil.CusQuesApplication;
import com.norvefen.lxl.znytesttwo.mUtil.MyDownFile;
import com.norvefen.lxl.znytesttwo.mUtil.MyPostArray;
import com.norvefen.lxl.znytesttwo.mUtil.PublicMethod;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudyActivity extends Activity {

    @ViewInject(R.id.rv)
    private ListView lv;
    @ViewInject(R.id.ll)
    private LinearLayout ll;
    @ViewInject(R.id.sv)
    private SearchView sv;
    @ViewInject(R.id.nodate)
    ImageView nodate;

    /**
     * Replaced by a new FileAdapter on each non-empty file response; the item click reads the
     * tapped file from it.
     */
    private FileAdapter adapter;
    private List<MyFiles> fileList;
    /**
     * Category rows in the same order as typeList, so index 0 of both is the first category; the
     * click handler walks it to reset every row's colour.
     */
    private List<TextView> list;
    private List<MyFileType> typeList;
    /**
     * Id of the selected category, which getFileList sends as the typeId query parameter.
     */
    private String typeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study);
        // Injection must come before init and envent, which use the injected views; it also binds
        // onClick to the back button through its @OnClick annotation.
        ViewUtils.inject(this);

        init();
        envent();
    }

    private void init(){
        nodate.setVisibility(View.GONE);

        // The file list is loaded only after the category response arrives, from showType, so lv
        // starts empty.
        getType();
        // Lets the SearchView handler in envent set the list's filter text; rows are filtered only
        // if the adapter implements Filterable.
        lv.setTextFilterEnabled(true);
    }

    private void getType(){
        // Without a network nothing is requested and no message is shown, so the screen stays
        // blank with the placeholder hidden.
        if(PublicMethod.isNetworkAvailable(this)) {
            String typeUrl = "http://203.0.113.1:8080/examination/app/informationfileType.html";
            Request<JSONArray> req = new JsonArrayRequest(Request.Method.POST, typeUrl, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray jsonArray) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<MyFileType>() {
                    }.getType();
                    // Rebuilt on every response; if any element fails to parse, the catch skips
                    // showType(), no category rows are added and the placeholder shows.
                    typeList = new ArrayList<>();
                    try {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = (JSONObject) jsonArray.get(i);
                            MyFileType mesgType = gson.fromJson(jo.toString(), type);
                            typeList.add(mesgType);
                        }
                        showType();
                    } catch (Exception e) {
                        e.printStackTrace();
                        nodate.setVisibility(View.VISIBLE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    nodate.setVisibility(View.VISIBLE);
                }
            });

            CusQuesApplication.getInstance().addToRequestQueue(req, "mesgtype");
        }
    }

    private void showType() {
        // An empty category array shows the placeholder and adds no rows, so no file request
        // follows.
        if(typeList.size() == 0){
            nodate.setVisibility(View.VISIBLE);
        }else{
            list = new ArrayList<>();
            // s and tv are final so each row's click listener keeps its own category and view.
            for (final MyFileType s : typeList) {
                final TextView tv = new TextView(this);
                tv.setText(s.getName());
                tv.setTextSize(20f);
                tv.setTextColor(getResources().getColor(R.color.line));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(10, 6, 10, 6);
                tv.setLayoutParams(lp);
                tv.setGravity(Gravity.CENTER);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Every row is reset to the normal colour before the tapped one is
                        // highlighted, so only one row shows the selected colour; the highlight
                        // changes at once, while the list changes when the request answers.
                        for(TextView ttv : list){
                            ttv.setTextColor(getResources().getColor(R.color.line));
                        }
                        typeId = s.getId();

                        getFileList();
                        tv.setTextColor(getResources().getColor(R.color.app_clor));
                    }
                });
                ll.addView(tv);
                list.add(tv);
            }

            // The first category is selected automatically, just as if its row had been tapped.
            if(!list.isEmpty()) {
                list.get(0).setTextColor(getResources().getColor(R.color.app_clor));
                typeId = typeList.get(0).getId();

                getFileList();
            }
        }
    }

    private void getFileList(){
        if(PublicMethod.isNetworkAvailable(this)){
            String url = "http://203.0.113.1:8080/examination/app/informationFileList.html";
            // typeId is appended unchanged; with typeId 7 the URL ends in
            // informationFileList.html?typeId=7.
            url = url + "?typeId=" + typeId;
            Request<JSONArray> req = new MyPostArray(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray jsonArray) {
                    try {
                        // A new list per response, so files from an earlier category never mix
                        // with the new ones.
                        fileList = new ArrayList<>();
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject json = (JSONObject) jsonArray.get(i);
                            Gson gson = new Gson();
                            Type type = new TypeToken<MyFiles>(){}.getType();
                            MyFiles file = gson.fromJson(json.toString(), type);

                            fileList.add(file);
                        }

                        // An empty result shows the placeholder and takes the previous category's
                        // files off the list.
                        if(fileList.size() == 0){
                            nodate.setVisibility(View.VISIBLE);
                            lv.setAdapter(null);
                        }else{
                            nodate.setVisibility(View.GONE);

                            // A new adapter is built on the new list rather than updating the old
                            // one.
                            adapter = new FileAdapter(StudyActivity.this, fileList);
                            lv.setAdapter(adapter);
                        }
                    }catch (Exception e){
                        nodate.setVisibility(View.VISIBLE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    nodate.setVisibility(View.VISIBLE);
                }
            });

            CusQuesApplication.getInstance().addToRequestQueue(req, "mesgs");
        }else{
            // Unlike getType, a missing network here shows a toast.
            PublicMethod.cusToast(this, getString(R.string.net_wrong), Toast.LENGTH_SHORT);
        }
    }

    private void envent(){
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Toast.makeText(StudyActivity.this, "你选择的类别是："+query, Toast.LENGTH_SHORT).show();
                // Returning true marks the submit as handled by this listener.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty text clears the filter, so deleting the query brings back the whole list;
                // any other text becomes the filter.
                if(TextUtils.isEmpty(newText))
                    lv.clearTextFilter();
                else
                    lv.setFilterText(newText);
                return true;
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the adapter directly, so the file is the one in the tapped
                // row.
                MyFiles file = adapter.getItem(i);

                // A null name, or one that would resolve outside the download folder, ends the
                // click with no action.
                if(!isInFolder(PublicMethod.setFilePath(), file.getName())){
                    return;
                }

                // The local path is the folder path, a slash and the file name; an existing file
                // is opened, otherwise MyDownFile is run for this file.
                if(new File(PublicMethod.setFilePath().getPath()+"/"+file.getName()).exists()){
                    PublicMethod.openFile(PublicMethod.setFilePath().getPath()+"/"+file.getName(), StudyActivity.this);
                }else{
                    new MyDownFile(StudyActivity.this, file).execute();
                }
            }
        });
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. With base
     * /sdcard/docs, "a.pdf" gives /sdcard/docs/a.pdf, which starts with /sdcard/docs/ and passes,
     * while "../a.pdf" gives /sdcard/a.pdf and fails. Appending the separator stops a sibling such
     * as /sdcard/docs2 from passing. Any IOException while resolving counts as outside.
     */
    private boolean isInFolder(File base, String name) {
        if (name == null) {
            return false;
        }
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = new File(base, name).getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Bound by ViewUtils.inject to the back_study view; it only closes the activity.
     */
    @OnClick(R.id.back_study)
    public void onClick(View view) {
        finish();
    }
}
