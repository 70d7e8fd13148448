/*
 * Lets the user post a comment or reply on a node, note, tip or trip, taking the target and the
 * replied-to comment from the launching intent and sending the text when done is pressed. A
 * sending flag blocks repeat posts until the request succeeds, which closes the screen, or fails,
 * which keeps it open for another try.
 */
package com.bradalor.android;

import android.os.Bundle;
import android.widget.Toast;

import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.model.Comment;
import com.bradalor.android.model.inter.Commentable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripCommentActivity extends TextActivity {

	String objId;
	String replyId;
	String replyName;
	Commentable.CommentableType commentType;
	boolean sending = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ids arrive as longs and are sent as strings; a missing extra becomes "0".
		objId = "" + getIntent().getLongExtra("notify_object_id", 0);
		replyId = "" + getIntent().getLongExtra("reply_id", 0);
		replyName = getIntent().getStringExtra("reply_name");
		String cType = getIntent().getStringExtra("comment_type");
		// The type is matched against each enum's toString; an absent or unknown value leaves
		// commentType null.
		if(Commentable.CommentableType.Node.toString().equals(cType)){
			commentType = Commentable.CommentableType.Node;
		}
		else if(Commentable.CommentableType.Note.toString().equals(cType)){
			commentType = Commentable.CommentableType.Note;
		}
		else if(Commentable.CommentableType.Tip.toString().equals(cType)){
			commentType = Commentable.CommentableType.Tip;
		}
		else if(Commentable.CommentableType.Trip.toString().equals(cType)){
			commentType = Commentable.CommentableType.Trip;
		}
	}
	
	@Override
	protected void onDonePressed(String content) {
		super.onDonePressed(content);
		// Ignores presses while a request is in flight, so a double tap posts once.
		if(!sending){
			sending = true;
			Toast.makeText(getApplicationContext(), R.string.comment_reply_sending, Toast.LENGTH_SHORT).show();
			BradaLorClient.comment(objId, commentType, content, replyId, new ResponseCallback<Comment>(getApplicationContext()){

				@Override
				public void onSuccess(JSONArray json, List<Comment> response) {
					super.onSuccess(json, response);
				}

				@Override
				public void onSuccess(JSONObject json, Comment response) {
					super.onSuccess(json, response);
					Toast.makeText(TripCommentActivity.this.getApplicationContext(), R.string.comment_reply_success, Toast.LENGTH_SHORT).show();
					TripCommentActivity.this.sending = false;
					TripCommentActivity.this.finish();
				}

				@Override
				public void onFailure(int statusCode, Throwable error) {
					super.onFailure(statusCode, error);
					// A failure clears the flag so pressing done again retries.
					Toast.makeText(TripCommentActivity.this.getApplicationContext(), R.string.comment_reply_failed, Toast.LENGTH_SHORT).show();
					TripCommentActivity.this.sending = false;
				}

			});
		}
	}

}
