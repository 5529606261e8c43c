/*
 * Shows the default feedback thread as a plain list of strings and lets the user add to it. A sync
 * runs on opening and again after each send, and onCommentsFetch rebuilds the list from the
 * comments it receives. Text that is blank after trimming is never sent.
 */
package com.melrobex.szbus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.feedback.Comment;
import com.avos.avoscloud.feedback.FeedbackAgent;
import com.avos.avoscloud.feedback.FeedbackThread;

import java.util.List;

/**
 * The feedback thread: its comments, and a field to send a new one.
 */
public class ThreadActivity extends Activity {

	private FeedbackThread thread;
	private ArrayAdapter<String> adapter;
	private EditText et_comment;

	private FeedbackThread.SyncCallback mSyncCallback = new FeedbackThread.SyncCallback() {

		@Override
		public void onCommentsSend(List<Comment> comments, AVException e) {
		}

		@Override
		public void onCommentsFetch(List<Comment> comments, AVException e) {
			// Cleared first so that each fetch shows the thread once, not appended to what was
			// already shown.
			adapter.clear();
			for (Comment comment : comments) {
				adapter.add(comment.getContent());
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thread);
		setTitle(R.string.feedback);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.lv_comments)).setAdapter(adapter);
		et_comment = (EditText) findViewById(R.id.et_comment);

		thread = new FeedbackAgent(this).getDefaultThread();
		thread.sync(mSyncCallback);

		Button btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Trimmed, so text made only of spaces counts as empty and is dropped.
				String content = et_comment.getText().toString().trim();
				if (content.length() == 0) {
					return;
				}
				thread.add(new Comment(content));
				thread.sync(mSyncCallback);
				// Cleared after the add, so a second tap finds the field empty and sends nothing.
				et_comment.setText("");
			}
		});
	}
}
