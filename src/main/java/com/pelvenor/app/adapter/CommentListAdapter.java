/*
 * Binds AcCommentEntity comments to list rows that show an avatar, author, time, text and a nested
 * ListView of replies, reusing row views through a ViewHolder stored in the view tag. Each bind
 * renders the comment's replies as colored HTML text and sets three click handlers: the row opens
 * comment detail, the avatar opens the author's person page, and a reply item reads back the
 * replier's name and id. The username and userid fields are shared by getView, the reply click
 * handler and setReplyUserInfo, so what setReplyUserInfo passes on depends on which of them ran
 * last. The constructor keeps the caller's list by reference, so addList and clearList change that
 * list too.
 */
package com.pelvenor.app.adapter;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.pelvenor.app.R;
import com.pelvenor.app.activity.CommentDetailActivity;
import com.pelvenor.app.activity.CommentsNewListActivity;
import com.pelvenor.app.activity.MainPagePerson;
import com.pelvenor.app.entity.AcCommentEntity;
import com.pelvenor.app.entity.ReplyEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.util.StringUtil;
import com.pelvenor.app.view.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommentListAdapter extends BaseAdapter {
	
	private Context mContext;
	private RequestQueue queue;
	private DisplayImageOptions options;
	private ArrayList<AcCommentEntity> acCommentList = new ArrayList<AcCommentEntity>();
	private EditText editText;
	private String clickReply;
	private String username;
	private int userid;
	private SpannableString usernameSpan;
	
	public CommentListAdapter(Context context,
			ArrayList<AcCommentEntity> acCommentList, RequestQueue queue) {
		this.mContext = context;
		this.acCommentList = acCommentList;
		this.queue = queue;
		// Avatars load without disk caching, and every avatar load in getView uses these same
		// options.
		this.options = new DisplayImageOptions.Builder().cacheOnDisk(false).build();
		
	}
	
	/**
	 * Callback for a reply sender's name and id; setReplyUserInfo feeds it from the shared fields,
	 * and the reply click handler passes a no-op instance to CommentsNewListActivity.onReply.
	 */
	public interface OnReplyClickListener{
		void onReply(String username , int id);
	}
	
	/**
	 * Passes on the username and userid fields as they stand: username is the sender of the last
	 * reply bound by any getView call or clicked, whichever came later, and userid is the id
	 * parsed on the last reply click.
	 */
	public void setReplyUserInfo(OnReplyClickListener onReplyClickListener) {
		Log.e("DevLog", "MyClass-sayYourName_start");
		onReplyClickListener.onReply(username, userid);
		Log.e("DevLog", "MyClass-sayYourName_finish");
	}
	

	@Override
	public int getCount() {
		return acCommentList.size();
	}

	@Override
	public Object getItem(int position) {
		return acCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends to the held list but does not call notifyDataSetChanged, so the ListView shows the
	 * new rows only after the caller notifies it.
	 */
	public void addList(ArrayList<AcCommentEntity> commentList) {
		acCommentList.addAll(commentList);
	}

	public void clearList() {
		acCommentList.clear();
	}

	public class ViewHolder {
		CircularImageView userImage;
		TextView name;
		TextView time;
		TextView content;
		ListView replyList;
		ImageView ivImg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final AcCommentEntity acCommentEntity = acCommentList.get(position);
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.comment_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.userImage = (CircularImageView) convertView
					.findViewById(R.id.comment_image);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.comment_user_name);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.comment_time);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.comment_content);
			viewHolder.replyList = (ListView) convertView
					.findViewById(R.id.comment_reply_list);
			viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Hidden on every bind, for new and recycled rows alike, so this row's extra image never
		// shows.
		viewHolder.ivImg.setVisibility(View.GONE);
		//评论列表头像，默认为自己的头像
		String imageUrl;
		// A logged-in user's own comment uses their profile image, or the server avatar URL for
		// their uid when that image is an empty string; any other comment uses the server avatar
		// URL built from the author id.
		if(UserManager.getInstance().isLogin() && 
				UserManager.getInstance().getUserInfo().getUid()==acCommentEntity.getAuthorid()) {
			if("".equals(UserManager.getInstance().getUserInfo().getImgsrc())) {
				imageUrl = "http://api.example/v3/api?protocol=10008&a="+UserManager.getInstance().getUserInfo().getUid();
				
				ImageLoader.getInstance().displayImage(imageUrl, viewHolder.userImage, options);
				
			} else {
				ImageLoader.getInstance().displayImage(UserManager.getInstance().getUserInfo().getImgsrc(), 
						viewHolder.userImage, options);
			}
		} else {
			imageUrl = "http://api.example/v3/api?protocol=10008&a="+acCommentEntity.getAuthorid();
			
			ImageLoader.getInstance().displayImage(imageUrl, viewHolder.userImage, options);
		}
		viewHolder.name.setText(acCommentEntity.getAuthor());
		long timeLong = acCommentEntity.getCommenttime();
		// commenttime is in seconds and DateFormat expects milliseconds, so 90 becomes 90000; "kk"
		// prints the hour of day as 1 to 24.
		timeLong = timeLong * 1000;
		viewHolder.time.setText(DateFormat.format("yyyy/MM/dd    kk:mm",timeLong));
		viewHolder.content.setText(acCommentEntity.getComment());
		ArrayList<ReplyEntity> replyLists = acCommentEntity.getReplys();
		final ArrayList<Spanned> replyStrings = new ArrayList<Spanned>();
		ReplyEntity replyEntity = new ReplyEntity();
		// The nested list is emptied first, so with null replies a recycled row shows none of the
		// previous comment's replies.
		viewHolder.replyList.setAdapter(null);
		if (replyLists != null) {
			int replyNum = replyLists.size();
			for (int i = 0; i < replyNum; i++) {
				replyEntity = replyLists.get(i);
				username = replyEntity.getFrom_username();
				// Reply text is the sender name, "@" and the sender id, then " 回复", the receiver
				// name, the content and the time; the reply click handler reads the id back from
				// between "@" and "回复", so this order must stay.
				String preContent = "<font color='#9175FE'>" +htmlText(username)+ "</font><font color='#FFFFFF'>" +"@"+ replyEntity.getFromid() + "</font>" + 
				" <font size='12sp'>" + " 回复" + "    " + htmlText(replyEntity.getTo_username()) 
				 + " " +htmlText(replyEntity.getContent())  + "     </font>" ;
				// 1000L makes the product a long even if the creation time is an int; "hh" here is
				// the 12-hour clock.
				long createtime = replyEntity.getCreatetime()*1000L;
				replyStrings.add(Html.fromHtml(preContent+DateFormat.format("yyyy/MM/dd hh:mm", createtime)));
			}
			// ArrayAdapter sets CharSequence items directly on the row's TextView, so the colors
			// from Html.fromHtml survive.
			ArrayAdapter<Spanned> arrayAdapter = new ArrayAdapter<Spanned>(
					mContext, R.layout.list_item_comment_reply,
					replyStrings);
			viewHolder.replyList.setAdapter(arrayAdapter);
		}
		
		// 点击评论，进入评论详情
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The detail screen gets "pid" when this adapter was built with a context whose
				// class is named ServiceDetailActivity, otherwise "acid", each with the comment's
				// from_id.
				if ("ServiceDetailActivity".equals(mContext.getClass()
						.getSimpleName()))
					mContext.startActivity(CommentDetailActivity.getIntent2Me(
							mContext, acCommentEntity.getFrom_id(), "pid"));
				else
					mContext.startActivity(CommentDetailActivity.getIntent2Me(
							mContext, acCommentEntity.getFrom_id(), "acid"));
			}
		});
		
		// 点击头像，进入用户名片页面
		viewHolder.userImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping your own avatar while logged in does nothing; any other case opens the
				// author's person page.
				if(!UserManager.getInstance().isLogin() ||
					acCommentEntity.getAuthorid() != UserManager.getInstance().getUserInfo().getUid())
				{
				mContext.startActivity(MainPagePerson.getIntent2Me(mContext, 
						acCommentEntity.getAuthorid(), acCommentEntity.getAuthor()));
				
				}
			}
		});
		
		
		//点击回复项，取出回复者信息并回调
		viewHolder.replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index,
					long id) {
				// clickReply holds the sender part of the tapped reply, the text inside the
				// sender's colored font tag.
				clickReply =  StringUtil.getFormedString(replyStrings.get(index), "<font color='#9175FE'>", "</font>");
				System.out.println(clickReply);
				
				// The id is taken from the displayed text between "@" and "回复"; trim drops the
				// spaces around it before parsing.
				String replierId = StringUtil.getBetweenString(replyStrings.get(index),
						"@", "回复");
				userid = Integer.parseInt(replierId.trim());
				// The name comes from the entity, not the text, and index lines up because
				// replyStrings was filled in the same order from the same reply list.
				username = acCommentEntity.getReplys().get(index).getFrom_username();
				
				// Only the comments list screen takes a reply; it is the context this adapter
				// was built with.
				if (!(mContext instanceof CommentsNewListActivity)) return;
				CommentsNewListActivity cnla = (CommentsNewListActivity) mContext;
				// Hands the values just parsed to the comments screen along with a listener that
				// only logs.
				cnla.onReply(new OnReplyClickListener() {
					
					@Override
					public void onReply(String username, int id) {
						Log.e("DevLog", "callBack-interface-implementor");
					}
				}, username, userid);
			}
		});
		

		return convertView;
	}

	/**
	 * Entity-encodes names and content so a value such as "a<b" shows as typed instead of being
	 * read as markup; null becomes the word "null".
	 */
	private static String htmlText(String text) {
		return text == null ? "null" : TextUtils.htmlEncode(text);
	}

}
