// Stand-in for the AVOS Cloud feedback SDK: one comment of the feedback thread.
package com.avos.avoscloud.feedback;

public class Comment {

	private final String content;

	public Comment(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
