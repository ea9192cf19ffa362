/*
 * Lets the user browse external storage and return a path. A folder row opens that folder, and a
 * file row ends the screen with that file. In folder mode, a button returns the folder being
 * shown. The layout is built in code, and entries and the adapter's labels are filled as parallel
 * lists, so a clicked position maps straight to its File.
 */
package framework.filePicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件/目录选择：extra "isDirectory" 为 "true" 时选择目录，否则选择文件。
 * 结果以 "fileName"（完整路径）和 "succes" 返回。
 */
public class FileManagerActivity extends Activity {
	private File currentDir;
	private boolean pickDirectory;
	private TextView pathView;
	private ArrayAdapter<String> adapter;
	private List<File> entries = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any other value or a missing extra means file mode.
		pickDirectory = "true".equals(getIntent().getStringExtra("isDirectory"));
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		pathView = new TextView(this);
		layout.addView(pathView);
		if (pickDirectory) {
			Button choose = new Button(this);
			choose.setText("选择此目录");
			choose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishWith(currentDir);
				}
			});
			layout.addView(choose);
		}
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes entries directly because show() adds to both lists in the same
				// order.
				File file = entries.get(position);
				if (file.isDirectory()) {
					show(file);
				} else if (!pickDirectory) {
					finishWith(file);
				}
			}
		});
		layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		show(Environment.getExternalStorageDirectory());
	}

	private void show(File dir) {
		currentDir = dir;
		pathView.setText(dir.getAbsolutePath());
		entries.clear();
		adapter.clear();
		// The ".." row appears only when a parent exists, so it is absent at the filesystem root.
		if (dir.getParentFile() != null) {
			entries.add(dir.getParentFile());
			adapter.add("..");
		}
		// listFiles returns null for a folder that cannot be read, and then only the ".." row is
		// shown.
		File[] files = dir.listFiles();
		if (files != null) {
			// File ordering compares path names, so folders and files are mixed alphabetically.
			Arrays.sort(files);
			for (File file : files) {
				// In folder mode, only folders are listed.
				if (file.isDirectory() || !pickDirectory) {
					entries.add(file);
					adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
				}
			}
		}
	}

	private void finishWith(File file) {
		Intent data = new Intent();
		data.putExtra("fileName", file.getAbsolutePath());
		data.putExtra("succes", true);
		setResult(RESULT_OK, data);
		finish();
	}
}
