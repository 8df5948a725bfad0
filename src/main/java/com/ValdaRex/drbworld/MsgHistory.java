/*
 * Shows the saved push-message history as a checkable list and lets the user delete selected or
 * all entries. ReadHistory loads one file from external storage, joins its lines and splits the
 * text on commas into mArrayList; CustomAdapter renders each entry and keeps a parallel array of
 * check flags. Deletions go through DelList, which removes checked entries, rebuilds the adapter
 * and then rewrites the whole file through DelHistory. The chkEmpty flag is set to "EMPTY" when
 * the file holds no text or the list empties, and every button tests it so no adapter method runs
 * while mCustomAdapter is still null.
 */
package com.ValdaRex.drbworld;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MsgHistory extends Activity {
	private String TAG = "MsgHistory";

	private CustomAdapter mCustomAdapter = null;
	private ArrayList<String> mArrayList = new ArrayList<String>();
	private ListView mListView = null;
	private CheckBox mAllCheckBox = null;
	private Button btAllDel = null;
	private Button btSelDel = null;
	private View empty = null;
	/**
	 * Starts as "not" and is only ever compared against "EMPTY"; it is set by ReadHistory or
	 * DelHistory.
	 */
	private String chkEmpty = "not";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_history);
		Lib.WriteLog(TAG, "onCreate");

		// Views must be bound before ReadHistory, and the adapter is attached only when the read
		// produced text, so an empty history leaves the list without an adapter and shows the
		// empty view.
		IniLayout();
		ReadHistory();
		if (!chkEmpty.equals("EMPTY"))
			IniList();
	}

	/**
	 * Runs from inside setContentView, before onCreate reaches IniLayout, so the empty view is
	 * also wired here.
	 */
	public void onContentChanged() {
		super.onContentChanged();

		empty = findViewById(R.id.emptytxt_main);
		ListView lv = (ListView) findViewById(R.id.main_listview);
		lv.setEmptyView(empty);
	}

	/**
	 * Builds a fresh adapter over the shared mArrayList; its check array is sized once at
	 * construction, so this must run again whenever the list size changes, as DelList does.
	 */
	private void IniList() {
		mCustomAdapter = new CustomAdapter(this, mArrayList);
		mListView.setAdapter(mCustomAdapter);

		mListView.setOnItemClickListener(mItemClickListener);
	}

	private void IniLayout() {

		mListView = (ListView) findViewById(R.id.main_listview);

		empty = findViewById(R.id.emptytxt_main);
		mListView.setEmptyView(empty);

		btSelDel = (Button) findViewById(R.id.del_select);
		btSelDel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View src) {

				// With an empty history there is no adapter, so only a toast is shown.
				if (chkEmpty.equals("EMPTY")) {
					Toast.makeText(MsgHistory.this, getString(R.string.msg_del_nolist), Toast.LENGTH_LONG).show();

				} else {
					AlertDialog.Builder ad = new AlertDialog.Builder(MsgHistory.this);
					ad.setTitle(getString(R.string.lbl_del_select))
							.setMessage(getString(R.string.msg_del_select_desc))
							.setPositiveButton(getString(R.string.lbl_confirm), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									DelList();
								}
							})
							.setNegativeButton(getString(R.string.lbl_cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create().show();
				}
			}
		});

		btAllDel = (Button) findViewById(R.id.del_all);
		btAllDel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View src) {

				if (chkEmpty.equals("EMPTY")) {
					Toast.makeText(MsgHistory.this, getString(R.string.msg_del_nolist), Toast.LENGTH_LONG).show();
				} else {
					AlertDialog.Builder ad = new AlertDialog.Builder(MsgHistory.this);
					ad.setTitle(getString(R.string.lbl_del_all))
							.setMessage(getString(R.string.msg_del_all_desc))
							.setPositiveButton(getString(R.string.lbl_confirm), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Marks every row so that deleting everything goes through the
									// same DelList path as a selective delete.
									mCustomAdapter.setAllChecked(true);

									DelList();
								}
							})
							.setNegativeButton(getString(R.string.lbl_cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create().show();
				}
			}
		});

		mAllCheckBox = (CheckBox) findViewById(R.id.main_all_check_box);
		mAllCheckBox.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View src) {

				// Skipped when empty because mCustomAdapter is null then.
				if (!chkEmpty.equals("EMPTY")) {
					mCustomAdapter.setAllChecked(mAllCheckBox.isChecked());
					mCustomAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Lines are concatenated with no separator, so entries are delimited only by commas:
	 * "a|b,c|d," yields "a|b" and "c|d", because split drops trailing empty strings. A missing or
	 * unreadable file is only logged, leaving the list empty and chkEmpty unchanged.
	 */
	private void ReadHistory() {
		try {

			String pushMSG = "";

			File sdCard = Environment.getExternalStorageDirectory();
			String m_sysPath = sdCard.getAbsolutePath() + "/" + getString(R.string.APP_FOLDER_DIRECTORY);
			String fname = m_sysPath + "/" + getString(R.string.PUSH_HISTORY_TXT);


			FileInputStream in = new FileInputStream(fname);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = null;
			while ( (line=reader.readLine()) != null ){
				//read all String
				pushMSG += line;
			}
			reader.close();

			String[] pHistory = pushMSG.split("\\,");
			for (int i = 0; i < pHistory.length; i++) {
				mArrayList.add(pHistory[i]);
			}

			// An empty file still splits into one empty string that is added to the list; this
			// flag keeps onCreate from attaching it.
			if (pushMSG.equals("")) {
				chkEmpty = "EMPTY";
			}

		} catch (Exception e) {

			Lib.WriteLog(TAG, "ReadHistory| catch:" + e.toString());

		}
	}

	/**
	 * getChecked returns indices in ascending order, so each removal shifts later entries down by
	 * one; subtracting the count already removed corrects that, e.g. checked {1,3} removes index
	 * 1, then index 3-1=2.
	 */
	private void DelList() {

		int removChk = 0;
		for (int i = 0; i < mCustomAdapter.getChecked().size(); i++)
		{
			int removeIndex = mCustomAdapter.getChecked().get(i);

			mArrayList.remove(removeIndex - removChk);

			removChk++;
		}
		// Clears the old adapter's flags, then IniList replaces it with one whose check array
		// matches the shortened list.
		mCustomAdapter.setAllChecked(false);
		mCustomAdapter.notifyDataSetChanged();
		mAllCheckBox.setChecked(false);

		IniList();

		// The file is rewritten only after the in-memory list changes; a write failure is just
		// logged and the screen keeps the new list.
		DelHistory(mArrayList, this);
	}

	/**
	 * Writes each remaining entry followed by a comma, the format ReadHistory splits on; an empty
	 * list writes an empty file and sets chkEmpty so the buttons fall back to the toast.
	 */
	private void DelHistory(ArrayList<String> arrayList, Context context) {

		Lib.WriteLog(TAG, "DelHistory");


		if (arrayList.size() == 0) {
			chkEmpty = "EMPTY";
		}
		String deledPush  = "";
		for (int i = 0; i < arrayList.size(); i ++) {
			deledPush += arrayList.get(i) + ",";
		}

		try {

			File sdCard = Environment.getExternalStorageDirectory();
			String m_sysPath = sdCard.getAbsolutePath() + "/" + context.getString(R.string.APP_FOLDER_DIRECTORY);
			String fname = m_sysPath + "/" + context.getString(R.string.PUSH_HISTORY_TXT);

			File file = new File(fname);
			FileOutputStream outputStream = new FileOutputStream(file);
			outputStream.write(deledPush.getBytes());
			outputStream.close();

		} catch (Exception e) {

			Lib.WriteLog(TAG, "DelHistory| catch:" + e.toString());

		}
	}

	/**
	 * Tapping a row toggles its check flag; the row checkbox is made unclickable in getView so the
	 * tap reaches this listener.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Lib.WriteLog(TAG, "onItemClick| position: " + position);

			mCustomAdapter.setChecked(position);
			mCustomAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * sArrayList is the same list object as mArrayList, so DelList's removals show up here;
	 * isCheckedConfirm holds one flag per entry as counted at construction.
	 */
	class CustomAdapter extends BaseAdapter {

		private ViewHolder viewHolder = null;
		private LayoutInflater inflater = null;
		private ArrayList<String> sArrayList = new ArrayList<String>();
		private boolean[] isCheckedConfirm;

		public CustomAdapter(Context _context, ArrayList<String> _arrayList) {
			inflater = LayoutInflater.from(_context);
			this.sArrayList = _arrayList;
			isCheckedConfirm = new boolean[_arrayList.size()];
		}

		public void setAllChecked(boolean chk) {
			int count = isCheckedConfirm.length;
			for (int i = 0; i < count; i++) {
				isCheckedConfirm[i] = chk;
			}
		}

		public void setChecked(int position) {
			isCheckedConfirm[position] = !isCheckedConfirm[position];
		}

		/**
		 * Positions are collected in ascending order, which DelList's index correction relies on.
		 */
		public ArrayList<Integer> getChecked() {
			int count = isCheckedConfirm.length;
			ArrayList<Integer> confirm = new ArrayList<Integer>();
			for (int i = 0; i < count; i++) {
				if (isCheckedConfirm[i]) {
					confirm.add(i);	
				}
			}
			return confirm;
		}

		@Override
		public int getCount() {
			return sArrayList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Entries are pipe-delimited: one with more than three fields whose first field contains
		 * "LINK" shows fields 1 and 3 plus a button opening field 2, so "LINK|Title|url|Body"
		 * shows Title and Body; any other entry shows field 0 and field 1 if present, with the
		 * button hidden.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final String linksTmp = sArrayList.get(position);

			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = inflater.inflate(R.layout.push_history_row, null);
				viewHolder.cBox = (CheckBox) convertView.findViewById(R.id.main_check_box);
				viewHolder.txt1 = (TextView) convertView.findViewById(R.id.textView1);
				viewHolder.txt2 = (TextView) convertView.findViewById(R.id.textView2);
				viewHolder.btn = (Button) convertView.findViewById(R.id.button1);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A non-clickable, non-focusable checkbox lets row clicks go to the list's item
			// listener.
			viewHolder.cBox.setClickable(false);
			viewHolder.cBox.setFocusable(false);

			String Records[] = linksTmp.split("\\|");
			if (Records.length > 3 && Records[0].contains("LINK")) {

				String[] myToken = linksTmp.split("\\|");

				viewHolder.txt1.setText(myToken[1]);

				viewHolder.txt2.setText(myToken[3]);

				// Must be made visible again because a recycled row may have hidden it; kept
				// non-focusable so the row stays clickable.
				viewHolder.btn.setVisibility(View.VISIBLE);
				viewHolder.btn.setFocusable(false);
				viewHolder.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {

							String[] myToken = linksTmp.split("\\|");
							// A link containing the app's marker string closes this screen and
							// loads in the existing web view; other http or https links open in an
							// external viewer, and anything else does nothing.
							if (myToken[2].contains(getString(R.string.Uri_LinkChk))) {
								finish();
								Lib.act_covimobileapp.webvw.loadUrl(myToken[2]);
							} else if (myToken[2].contains("http://") || myToken[2].contains("https://")) {
								Intent intentLink = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(myToken[2]));
								startActivity(intentLink);
							}
						} catch (Exception e) {
							Lib.WriteLog(TAG, "CustomAdapter| getView|catch:" + e.toString());
						}
					}
				});
			} else {

				String[] myToken = linksTmp.split("\\|");
				viewHolder.txt1.setText(myToken[0]);

				viewHolder.txt2.setText(myToken.length > 1 ? myToken[1] : "");
				viewHolder.btn.setVisibility(View.GONE);
			}

			// Set on every bind because a recycled view still carries the previous row's check
			// state.
			viewHolder.cBox.setChecked(isCheckedConfirm[position]);

			return convertView;
		} //getView
	}

	/**
	 * Cached in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		private CheckBox cBox = null;
		private TextView txt1 = null;
		private TextView txt2 = null;
		private Button btn = null;
	}
}
