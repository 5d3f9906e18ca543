/*
 * Lists the users found by a friend search, decoded with Gson from the data_list extra, with one
 * row of name and phone per user. Tapping a row opens the friend-add dialog for that user, using
 * the SDK and out parameter held by MainFragmentActivity.
 */
package com.jalrivo.jdc.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.activity.MainFragmentActivity;
import com.jalrivo.jdc.app.activity.OldBaseActivity;
import com.jalrivo.jdc.app.bean.ChatCmdList;
import com.jalrivo.jdc.app.bean.UserInfo;
import com.jalrivo.jdc.app.common.GsonUtil;
import com.jalrivo.jdc.app.config.DialogGroupFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查找好友的结果：点击用户选择分组添加为好友
 */
public class FindUserReultActivity extends OldBaseActivity {
    /**
     * Kept as a field so the click handler can map a row position back to the UserInfo the row was
     * built from.
     */
    private List<UserInfo> users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_user_list_layout);

        findViewById(R.id.returnBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titleName)).setText("查找结果");

        // data_list 是服务器 1021 的应答
        ChatCmdList cmdList = GsonUtil.gson2Bean(getIntent().getStringExtra("data_list"),
                ChatCmdList.class);
        // A response without data gives an empty list, so the screen shows no rows instead of
        // failing.
        users = cmdList.getData() != null ? cmdList.getData() : new ArrayList<UserInfo>();
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (UserInfo userInfo : users) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("name", userInfo.getName());
            // The phone number is wrapped in parentheses for display: a tel of 12345 shows as
            // (12345), and a null tel shows as (null).
            row.put("tel", "(" + userInfo.getTel() + ")");
            rows.add(row);
        }

        ListView listView = (ListView) findViewById(R.id.find_user_list);
        listView.setAdapter(new SimpleAdapter(this, rows, R.layout.find_usr_list_item,
                new String[]{"name", "tel"}, new int[]{R.id.tv_find_user_name, R.id.tv_find_user_tel}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows were built in the order of users, so the clicked position is also the index
                // of the user to add.
                DialogGroupFactory.getDialog(DialogGroupFactory.DIALOGID_FIREND_ADD, users.get(position),
                        FindUserReultActivity.this, MainFragmentActivity.getSDK(),
                        MainFragmentActivity.getOutParam()).show();
            }
        });
    }
}
