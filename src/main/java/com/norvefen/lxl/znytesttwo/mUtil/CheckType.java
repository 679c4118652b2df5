/*
 * Lets the user pick a specialty pair from a dialog: it groups stored topics by specialty, then by
 * child specialty, and shows each group as a row of clickable child labels. show builds the group
 * list through getZys, which runs one query for all topics and then one per distinct specialty
 * through getZyByFather. The dialog is kept in a field so the row click listeners can close it. A
 * click saves the chosen pair with SpSaveData, stores it in the public fields, calls the optional
 * UpdateUi callback and dismisses the dialog.
 */
package com.norvefen.lxl.znytesttwo.mUtil;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvefen.lxl.znytesttwo.R;
import com.norvefen.lxl.znytesttwo.mBean.Topic;
import com.norvefen.lxl.znytesttwo.mBean.ZhuanYe;
import com.norvefen.lxl.znytesttwo.spl.TitleDao;

import java.util.ArrayList;
import java.util.List;

public class CheckType {

    /**
     * Rebuilt from scratch on every getZys call, so each show reflects the current database
     * contents.
     */
    private List<ZhuanYe> zys;
    private Activity context;
    private UpdateUi updateUi;
    private Dialog dialog;
    /**
     * Hold the last picked specialty and child; they stay empty strings until a label is clicked.
     */
    public String father="";
    public String childer="";

    public CheckType(Activity context) {
        this.context = context;
    }

    public CheckType(Activity context, UpdateUi updateUi) {
        this.context = context;
        this.updateUi = updateUi;
    }

    /**
     * Keeps specialties in first-seen order. For example, topics with specialties A, B, A, C give
     * three groups A, B, C, and each group triggers its own getBySp query.
     */
    public List<ZhuanYe> getZys() {
        List<String> fas = new ArrayList<>();
        List<Topic> list = new TitleDao(context).getSp();
        zys = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Topic t = list.get(i);
            if (!fas.contains(t.getSpecialty())) {
                fas.add(t.getSpecialty());
                ZhuanYe zy = getZyByFather(t.getSpecialty());
                zys.add(zy);
            }
        }
        return zys;
    }

    /**
     * Builds one group from the topics of specialty s, keeping each distinct child specialty once,
     * in query order.
     */
    public ZhuanYe getZyByFather(String s) {
        ZhuanYe zhuanYe=new ZhuanYe();
        List<Topic> childList = new TitleDao(context).getBySp(s);
        for (int i = 0; i < childList.size(); i++) {
            Topic chi = childList.get(i);
            // Duplicates are found with List.contains, which uses equals. The father name is set
            // only inside this branch, so if the query returns no topics the group comes back
            // without a name.
            if (!zhuanYe.getChilds().contains(chi.getSpecialtychild())) {
                zhuanYe.getChilds().add(chi.getSpecialtychild());
                zhuanYe.setFatherName(s);
            }
        }
        return zhuanYe;
    }

    public void show() {
        zys = getZys();
        // Stored in the field rather than a local because the label click listeners in
        // DialogAdapter dismiss it.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.zhuanye_dialog);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.mystyle);
        WindowManager m = context.getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Sets the dialog width to the full width of the default display.
        params.width = d.getWidth();
        dialog.getWindow().setAttributes(params);
        // Touching outside does not close the dialog, so the user leaves it by picking a label or
        // by the back key.
        dialog.setCanceledOnTouchOutside(false);
        ListView listView = (ListView) dialog.findViewById(R.id.list_view);
        listView.setAdapter(new DialogAdapter(zys));
        dialog.show();
    }

    public interface UpdateUi{
        void updateUi();
    }


    /**
     * Shows one ZhuanYe per row, with the father name as the title and one label per child added
     * to the row's LinearLayout.
     */
    class DialogAdapter extends BaseAdapter {
        List<ZhuanYe> lists;
        public DialogAdapter(List<ZhuanYe> list) {
            lists=list;
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ZhuanYe zhuanYe = lists.get(position);
            ViewHolder viewHolder = new ViewHolder();
            View view = View.inflate(context, R.layout.check_type_item, null);
            viewHolder.textView = (TextView) view.findViewById(R.id.father);
            viewHolder.linearLayout = (LinearLayout) view.findViewById(R.id.lin);
            view.setTag(viewHolder);
            viewHolder.textView.setText(zhuanYe.getFatherName());

            for (int i = 0; i < zhuanYe.getChilds().size(); i++) {
                View inflate = LayoutInflater.from(context).inflate(R.layout.text_item, null);
                final TextView textView = (TextView) inflate.findViewById(R.id.text);
                textView.setText(zhuanYe.getChilds().get(i));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        father=zhuanYe.getFatherName();
                        childer=textView.getText().toString();
                        // The pair is saved before the callback runs, so an UpdateUi
                        // implementation that reads SpSaveData.getSpecialty sees the new choice.
                        SpSaveData.setSpecialty(context,new String[]{father,childer});
                        if (updateUi!=null){
                            updateUi.updateUi();
                        }
                        dialog.dismiss();
                    }
                });
                // These sizes are raw pixels, so labels are 300 by 100 pixels with 15-pixel
                // margins on every screen density.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(300, 100);
                lp.setMargins(15, 15, 15, 15);
                textView.setLayoutParams(lp);
                viewHolder.linearLayout.addView(textView);
            }
            return view;
        }

        class ViewHolder {
            TextView textView;
            LinearLayout linearLayout;
        }
    }

}
