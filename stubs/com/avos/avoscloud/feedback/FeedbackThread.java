// Stand-in for the AVOS Cloud feedback SDK: the thread's comments are kept on the device, in the
// shared preferences "feedback_thread" under "comments" (a JSON array of texts), and sync hands them
// to the callback.
package com.avos.avoscloud.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import com.avos.avoscloud.AVException;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class FeedbackThread {

	public interface SyncCallback {
		void onCommentsSend(List<Comment> comments, AVException e);

		void onCommentsFetch(List<Comment> comments, AVException e);
	}

	private final SharedPreferences store;
	private final List<Comment> comments = new ArrayList<Comment>();
	private final List<Comment> unsent = new ArrayList<Comment>();

	FeedbackThread(Context context) {
		store = context.getSharedPreferences("feedback_thread", Context.MODE_PRIVATE);
		try {
			JSONArray saved = new JSONArray(store.getString("comments", "[]"));
			for (int i = 0; i < saved.length(); i++) {
				comments.add(new Comment(saved.getString(i)));
			}
		} catch (JSONException e) {
			comments.clear();
		}
	}

	public List<Comment> getCommentsList() {
		return comments;
	}

	public void add(Comment comment) {
		comments.add(comment);
		unsent.add(comment);
	}

	/** Stores the comments added since the last sync, then hands the whole thread to the callback. */
	public void sync(SyncCallback callback) {
		JSONArray saved = new JSONArray();
		for (Comment comment : comments) {
			saved.put(comment.getContent());
		}
		store.edit().putString("comments", saved.toString()).commit();
		if (callback != null) {
			if (!unsent.isEmpty()) {
				callback.onCommentsSend(new ArrayList<Comment>(unsent), null);
			}
			callback.onCommentsFetch(comments, null);
		}
		unsent.clear();
	}
}
