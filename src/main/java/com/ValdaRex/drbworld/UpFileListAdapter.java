/*
 * Binds UpFileListHolder items to rows of the given layout for the UpFileList screen. A row counts
 * as a folder when its data text equals the folder or up label, ignoring case. Folder rows show
 * the folder icon and hide the checkbox, while file rows show a formatted size and a checkbox.
 * Checked files are kept in hashmapCheckbox by name, and each change tells UpFileList whether to
 * show its upload button.
 */
package com.ValdaRex.drbworld;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * 업로드 파일 목록 어댑터: 폴더와 상위 항목은 폴더 표시, 파일은 체크박스와 크기
 */
public class UpFileListAdapter extends ArrayAdapter<UpFileListHolder> {

	/** 체크된 파일 (파일명, 경로) */
	public HashMap<String, String> hashmapCheckbox = new HashMap<String, String>();

	private UpFileList activity;
	private int iLayout;

	public UpFileListAdapter(UpFileList activity, int iLayout, List<UpFileListHolder> items) {
		super(activity, iLayout, items);
		this.activity = activity;
		this.iLayout = iLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vw = convertView;
		if (vw == null) {
			vw = LayoutInflater.from(activity).inflate(iLayout, parent, false);
		}

		final UpFileListHolder item = getItem(position);
		// Any data text other than the two labels must parse as a long byte count, or parseLong
		// throws while the row is drawn.
		boolean bFolder = item.getData().equalsIgnoreCase(activity.getString(R.string.lbl_folder))
				|| item.getData().equalsIgnoreCase(activity.getString(R.string.lbl_up));

		((TextView) vw.findViewById(R.id.tvFile)).setText(item.getName());
		((TextView) vw.findViewById(R.id.tvDescription)).setText(bFolder ? item.getData() : Lib.FormattedFileSize((int) Long.parseLong(item.getData())));
		((ImageView) vw.findViewById(R.id.ivFolder)).setVisibility(bFolder ? View.VISIBLE : View.INVISIBLE);

		CheckBox cbFile = (CheckBox) vw.findViewById(R.id.checkboxFile);
		// The old listener is removed before setChecked, so restoring a recycled row's state does
		// not run the previous row's listener and change the map.
		cbFile.setOnCheckedChangeListener(null);
		cbFile.setVisibility(bFolder ? View.INVISIBLE : View.VISIBLE);
		// The map is keyed by name, so two files with the same name share one entry and one
		// checked state.
		cbFile.setChecked(hashmapCheckbox.containsKey(item.getName()));
		cbFile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				CoviMobileApp.UpdateClose();
				if (isChecked) {
					hashmapCheckbox.put(item.getName(), item.getPath());
				} else {
					hashmapCheckbox.remove(item.getName());
				}
				UpFileList.UploadBtnView(hashmapCheckbox.size() > 0);
			}
		});

		return vw;
	}
}
