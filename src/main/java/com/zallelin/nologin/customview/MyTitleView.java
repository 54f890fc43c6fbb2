/*
 * Builds a title bar from the titleview layout, configured by MyTitleView attributes: a status-bar
 * spacer, logo, left and right buttons, a title, and a head-icon/login area. The constructor reads
 * all attributes into fields and then calls init. init inflates the layout and caches the child
 * views that the public setters use, so those setters work only after construction. Clicks from
 * the wired children go to onClick, which hands the left and right buttons to optional listeners
 * and starts activities for the head icon, login and sign-up entries.
 */
package com.zallelin.nologin.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallelin.nologin.LoginActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.RegisterActivity;
import com.zallelin.nologin.UserIconActivity;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.SharePrefenceUtils;

public class MyTitleView extends LinearLayout implements View.OnClickListener {

	private Context context;
	private TitleLeftOnclikListener leftOnclikListener;
	private TitleRightOnclikListener rightOnclikListener;
	private RelativeLayout layout;
	private Button bt_left;
	private Button bt_right;
	private ImageView imageView;
	private TextView tvtitle;
	private LinearLayout ll_head;
	private Button bt_logout;
	private String sLeft, sTitle, sRight;
	private boolean isShow;
	private Drawable drawable;
	private int textColor;
	private int backgroundColor;
	private float textSize;
	private Drawable mdrawable;
	private int righttextColor;
	private boolean showLogo;
	/**
	 * Public so that callers can reach the top bar container directly.
	 */
	public RelativeLayout rl_topBar;
	private SharePrefenceUtils spUtils;
	private String spName = "zallelin_userinfo";
	private String loginType = "login_type";

	private String spUserName = "userinfo_name";
	private LinearLayout ll_toHeadIcon;
	private LinearLayout ll_signandlogin;
	private TextView tv_name;

	public MyTitleView(Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Attributes of the MyTitleView styleable are all read before init(), which depends on
		// these fields.
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyTitleView);

		// The title color defaults to a fixed gray. rightTextColor defaults to -1, which init
		// reads as "use the title color".
		textColor = typedArray.getColor(R.styleable.MyTitleView_titleColor, Color.parseColor("#4c4a49"));
		righttextColor = typedArray.getColor(R.styleable.MyTitleView_rightTextColor, -1);
		// The background color defaults to 0, fully transparent, and is used only when no titleBg
		// drawable is given.
		backgroundColor = typedArray.getColor(R.styleable.MyTitleView_titleBgColor, 0);
		mdrawable = typedArray.getDrawable(R.styleable.MyTitleView_titleBg);
		sLeft = typedArray.getString(R.styleable.MyTitleView_leftText);
		sRight = typedArray.getString(R.styleable.MyTitleView_rightText);
		sTitle = typedArray.getString(R.styleable.MyTitleView_titleName);
		isShow = typedArray.getBoolean(R.styleable.MyTitleView_isShow, false);
		showLogo = typedArray.getBoolean(R.styleable.MyTitleView_showLogo, false);
		// A value of 0 means the titleSize attribute was not set.
		textSize = typedArray.getDimensionPixelSize(R.styleable.MyTitleView_titleSize, 0);
		typedArray.recycle();
		init(context);

	}

	/**
	 * Passing true hides the right button with GONE, so it no longer takes space; passing false
	 * shows it.
	 */
	public void highRight(boolean isshow) {
		if (isshow) {
			bt_right.setVisibility(View.GONE);
		} else
			bt_right.setVisibility(View.VISIBLE);
	}

	private void init(Context context) {
		// The preferences are opened here because showLoginStatus reads the stored user name from
		// them.
		spUtils = new SharePrefenceUtils(context, SharePrefenceUtils.SP_NAME);
		// Inflating with this view as root attaches the layout's views as its children, so the
		// findViewById calls below search them.
		LayoutInflater.from(context).inflate(R.layout.titleview, this);

		// From KitKat on, the spacer is sized to the status bar height. INVISIBLE still reserves
		// that space, so isShow decides only whether the spacer is seen, not whether the bar
		// shifts down. Below KitKat the spacer keeps its layout size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int height = ScreenUtils.getStatusHeight(context);
			TextView status_view = findViewById(R.id.status_view);
			status_view.setHeight(height);
			if (isShow) {
				status_view.setVisibility(View.VISIBLE);
			} else
				status_view.setVisibility(View.INVISIBLE);
		}

		rl_topBar = findViewById(R.id.linearLayout1);
		ImageView iv_logo = findViewById(R.id.iv_logo);
		iv_logo.setVisibility(showLogo ? View.VISIBLE : View.INVISIBLE);
		imageView = findViewById(R.id.imageView_titleView);
		imageView.setOnClickListener(this);
		bt_left = findViewById(R.id.bt_titleview_left);
		// Left text removes the button's compound drawables, so a text label shows without the
		// default icon.
		if (sLeft != null) {
			bt_left.setCompoundDrawables(null, null, null, null);
			bt_left.setText(sLeft);
		}
		bt_left.setOnClickListener(this);
		bt_right = findViewById(R.id.bt_titleview_right);
		// Without rightText, the right button is INVISIBLE. It still has a click listener, which
		// takes effect once setRightVisible or highRight shows it.
		if (sRight == null) {
			bt_right.setVisibility(View.INVISIBLE);

		} else {
			bt_right.setVisibility(View.VISIBLE);
			bt_right.setText(sRight);
			// Any nonzero titleSize gives the right button a fixed 13sp; the attribute's pixel
			// value is not applied.
			if (textSize != 0) {
				bt_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			}
			// Example: with rightTextColor unset the value is -1, so the right button takes
			// titleColor, which is the gray default when titleColor is also unset.
			bt_right.setTextColor(righttextColor == -1 ? textColor : righttextColor);
		}

		bt_right.setOnClickListener(this);
		tvtitle = findViewById(R.id.tv_titleview);
		tvtitle.setTypeface(MyApplication.typeface_bld);
		tvtitle.setText(sTitle);
		layout = findViewById(R.id.ll_titleview);
		// A titleBg drawable takes precedence over titleBgColor.
		if (mdrawable != null) {
			layout.setBackground(mdrawable);
		} else
			layout.setBackgroundColor(backgroundColor);
		tvtitle.setTextColor(textColor);
		// Language code 7 gives 13sp and code 3 gives 14sp; any other code keeps the size from the
		// layout.
		if(MyApplication.mLanguageUtils.getLanguage()==7){
			tvtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
		}else if(MyApplication.mLanguageUtils.getLanguage()==3){
			tvtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		}

		ll_head = findViewById(R.id.ll_headView);

		ll_toHeadIcon = findViewById(R.id.ll_title_toheadicon);
		ll_toHeadIcon.setOnClickListener(this);
		ll_signandlogin = findViewById(R.id.ll_loginandsign);
		tv_name = findViewById(R.id.tv_title_name);
		findViewById(R.id.bt_title_login).setOnClickListener(this);
		findViewById(R.id.bt_title_sign).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case matches an id whose click listener is set in init.
		switch (v.getId()) {

		case R.id.bt_titleview_left:
			// With no left listener, the button finishes the host, which requires the context to
			// be an Activity.
			if (leftOnclikListener == null) {
				((Activity) context).finish();
			} else
				leftOnclikListener.leftOnclick();
			break;
		case R.id.bt_titleview_right:
			if (rightOnclikListener != null) {
				rightOnclikListener.rightOnclick();
			}
			break;
		// The head-icon container and the image view both open the same screen.
		case R.id.ll_title_toheadicon:
			openUserIcon();
			break;
		case R.id.imageView_titleView:
			openUserIcon();
			break;
		case R.id.bt_title_login:
			Intent login = new Intent(context, LoginActivity.class);
			context.startActivity(login);
			break;
		case R.id.bt_title_sign:
			Intent signUp = new Intent(context, RegisterActivity.class);
			context.startActivity(signUp);
			break;
		}
	}

	private void openUserIcon() {
		Intent intent = new Intent(context, UserIconActivity.class);
		context.startActivity(intent);
	}

	public void setLeftListener(TitleLeftOnclikListener leftOnclikListener) {
		this.leftOnclikListener = leftOnclikListener;
	}

	public void setRightListener(TitleRightOnclikListener rightOnclikListener) {
		this.rightOnclikListener = rightOnclikListener;
	}

	public void setRightText(String string) {
		bt_right.setText(string);
	}

	public void setbackground(int id) {
		layout.setBackgroundResource(id);
	}

	public void setHeadView(MyCicleView drawable) {
		imageView.setImageDrawable(drawable);
	}

	public void setHeadViewVisable() {
		ll_head.setVisibility(View.VISIBLE);
	}

	public interface TitleLeftOnclikListener {
		public void leftOnclick();
	}

	public interface TitleRightOnclikListener {
		public void rightOnclick();
	}

	/**
	 * setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
	 * first. This replaces any drawables on the left button and keeps its text.
	 */
	public void setTitleLeftDrawable(Drawable drawable) {

		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

		bt_left.setCompoundDrawables(drawable, null, null, null);

	}

	public void setTitleRightDrawable(Drawable drawable) {

		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		bt_right.setCompoundDrawables(null, null, drawable, null);
		// The text is cleared so only the icon shows.
		bt_right.setText("");
	}

	/**
	 * Writes the stored name, or a fixed default when none is stored, to the name view, then makes
	 * that view INVISIBLE. It removes the login/sign-up block with GONE, and gives the head-icon
	 * area the tag background and click handling.
	 */
	public void showLoginStatus(int i) {
		String name = spUtils.getSpString(spUserName);
		if (TextUtils.isEmpty(name)) {
			name = "Vitalo Tracker";
		}
		tv_name.setText(name);
		tv_name.setVisibility(View.INVISIBLE);
		ll_signandlogin.setVisibility(View.GONE);
		ll_toHeadIcon.setOnClickListener(this);
		ll_toHeadIcon.setBackgroundResource(R.drawable.title_right_tag);

	}

	public void setLeftVisible(int visible) {
		bt_left.setVisibility(visible);
	}

	public void setRightVisible(int visible) {
		bt_right.setVisibility(visible);
	}
}
