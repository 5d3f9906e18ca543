/*
 * Browses files starting at the path of the launching intent's data Uri and returns the chosen
 * file's absolute path as the filePath extra with RESULT_OK. showDir rebuilds two parallel lists,
 * File objects and display names, so a row position indexes both. Directory rows, including the
 * parent row, navigate in place instead of finishing.
 */
package com.jalrivo.jdc.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 选择文件：从 intent 的目录开始浏览，选中文件后以 filePath 返回其路径
 */
public class FileExplorer extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private TextView titleName;
    /**
     * Kept parallel to the adapter's names: entry i is the file shown in row i.
     */
    private List<File> files = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fileexplorer);

        findViewById(R.id.returnBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleName = (TextView) findViewById(R.id.titleName);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        // Precondition: the intent carries a data Uri whose path names the starting directory.
        showDir(new File(getIntent().getData().getPath()));
    }

    /**
     * 列出目录：".." 返回上级，然后是文件夹，最后是文件
     */
    private void showDir(File dir) {
        files.clear();
        List<String> names = new ArrayList<String>();
        // The filesystem root has no parent, so no ".." row appears there.
        if (dir.getParentFile() != null) {
            files.add(dir.getParentFile());
            names.add("..");
        }
        // listFiles returns null when the path is not a readable directory; the list then holds
        // only the ".." row, if there is one.
        File[] list = dir.listFiles();
        if (list != null) {
            // Directories sort before files, then names are compared ignoring case. Example:
            // b.txt, folder A and a.txt become A/, a.txt, b.txt.
            Arrays.sort(list, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File file : list) {
                files.add(file);
                names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
        titleName.setText(dir.getAbsolutePath());
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = files.get(position);
        if (file.isDirectory()) {
            showDir(file);
        } else {
            Intent data = new Intent();
            data.putExtra("filePath", file.getAbsolutePath());
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
