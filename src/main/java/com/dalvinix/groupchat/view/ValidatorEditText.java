/*
 * An edit text that checks its own content against a type read from XML: 1 is a password of 6 to
 * 20 characters, 2 is an 11-character phone number, and 3 is a non-empty code. validate toasts the
 * failure it finds, shakes the field and returns whether the text passed. Any other type always
 * passes.
 */
package com.dalvinix.groupchat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.StyleableAttrs;
import com.dalvinix.groupchat.util.ToastUtils;

public class ValidatorEditText extends EditText {
	
	private int validatorType;
	private Context context;
	
	public ValidatorEditText(Context context) {
		this(context,null);
	}

	public ValidatorEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context=context;
		TypedArray ta=context.obtainStyledAttributes(attrs,StyleableAttrs.validatorEditText);
		// Without the attribute, the field is validated as a phone number.
		validatorType=ta.getInt(0, 2);
		ta.recycle();
	}
	
	/**
	 * 验证方法，验证失败会根据编辑框的类别弹出相应的文字提示
	 */
	public final boolean validate(){
		boolean valid=true;
		
		String txt=getText().toString();

		switch (validatorType) {
			case 1://密码验证
				if(TextUtils.isEmpty(txt)){
					ToastUtils.showToast(context.getString(R.string.hint_pwd));
					valid=false;
				}else if(txt.length()<6){
					ToastUtils.showToast(context.getString(R.string.hint_pwd_short));
					valid=false;
				}else if(txt.length()>20){
					ToastUtils.showToast(context.getString(R.string.hint_pwd_long));
					valid=false;
				}
				break;
	
			case 2://手机验证
				if(TextUtils.isEmpty(txt)){
					ToastUtils.showToast(context.getString(R.string.hint_phone_input));
					valid=false;
				}
	
				// An empty phone field calls showToast twice, first with the input hint and then
				// with the error; non-empty text that is not exactly 11 characters gets only the
				// error. Only the length is checked.
				if(TextUtils.isEmpty(txt) || txt.length()!=11 || !valid){
					ToastUtils.showToast(context.getString(R.string.hint_phone_error));
					valid=false;
				}
				break;
			case 3://验证码非空的验证
				if(TextUtils.isEmpty(txt)){
					ToastUtils.showToast(context.getString(R.string.hint_code_error));

					valid=false;
				}
				break;
		}
		
		if(!valid){
			Animation animation=AnimationUtils.loadAnimation(context, R.anim.shake);
			// The shake lasts 500 ms whatever duration the anim resource sets.
			animation.setDuration(500);
			startAnimation(animation);
		}
		
		return valid;
	}

}
