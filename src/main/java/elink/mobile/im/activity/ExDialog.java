package elink.mobile.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件浏览器：列出目录下的文件，选中一个文件后以 file:// Uri 返回给调用者（RESULT_OK）。
 * 起始目录由 Intent 的 data 给出，标题由 "explorer_title" 给出。
 */
public class ExDialog extends Activity implements AdapterView.OnItemClickListener {

	private ListView fileList;
	private ArrayAdapter<String> fileAdapter;
	private File currentDir;
	private List<File> entries = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("explorer_title");
		if (title != null) {
			setTitle(title);
		}
		fileList = new ListView(this);
		fileAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		fileList.setAdapter(fileAdapter);
		fileList.setOnItemClickListener(this);
		setContentView(fileList);

		Uri start = getIntent().getData();
		File dir = (start != null && start.getPath() != null) ? new File(start.getPath()) : new File("/");
		showDir(dir);
	}

	/**
	 * 显示目录内容：上一级（不在根目录时）、子目录（以 / 结尾）、文件，各自按名称排序
	 */
	private void showDir(File dir) {
		currentDir = dir;
		entries.clear();
		fileAdapter.clear();
		File parent = dir.getParentFile();
		if (parent != null) {
			entries.add(parent);
			fileAdapter.add("..");
		}
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				if (f.isDirectory()) {
					entries.add(f);
					fileAdapter.add(f.getName() + "/");
				}
			}
			for (File f : files) {
				if (f.isFile()) {
					entries.add(f);
					fileAdapter.add(f.getName());
				}
			}
		}
		fileAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File chosen = entries.get(position);
		if (chosen.isDirectory()) {
			showDir(chosen);
		} else {
			Intent data = new Intent();
			data.setData(Uri.fromFile(chosen));
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
