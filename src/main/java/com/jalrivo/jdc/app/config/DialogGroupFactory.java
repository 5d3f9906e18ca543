/*
 * Builds modal dialogs for group, friend, received-file and account actions, one kind per request
 * id. A caller passes an id, an argument object, the activity and the AnyChat SDK handles to
 * getDialog. The shared instance's initDialog then creates a fresh non-cancelable Dialog and
 * stores it in a static field. A per-kind builder inflates a layout into it and wires its buttons.
 * Confirm handlers check the input, hand the work to GroupUtil or UserProUtil with the SDK
 * handles, and close the dialog; most failed checks show a toast and leave it open. The returned
 * dialog is never shown here, so the caller must show it.
 */
package com.jalrivo.jdc.app.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatOutParam;
import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.bean.ReFile;
import com.jalrivo.jdc.app.bean.Task;
import com.jalrivo.jdc.app.bean.UserInfo;
import com.jalrivo.jdc.app.common.FileUtils;
import com.jalrivo.jdc.app.common.GroupUtil;
import com.jalrivo.jdc.app.common.MessageCache;
import com.jalrivo.jdc.app.common.StringUtils;
import com.jalrivo.jdc.app.common.UserProUtil;
import com.jalrivo.jdc.app.utils.SPUtils;
import com.jalrivo.jdc.app.utils.T;
import com.jalrivo.jdc.app.widget.flatui.views.FlatEditText;

import java.io.File;
import java.util.List;

public class DialogGroupFactory
{
	/**
	 * Dialog kinds accepted by initDialog; ids 2, 3, 5 and 7 have no case there, so their dialog
	 * comes back with no content view.
	 */
	public static final int DIALOGID_GROUP_SELECT = 1;
	public static final int DIALOGID_GROUP_CHANGE_NAME = 2;
	public static final int DIALOGID_GROUP_DEL = 3;
	public static final int DIALOGID_GROUP_ADD = 4;
	public static final int DIALOGID_GROUP_ADD_FRIEND = 5;
	public static final int DIALOGID_GROUP_ADD_GROUP = 6;
	public static final int DIALOGID_GROUP_SHOW_FIREND_PRO = 7;
	public static final int DIALOGID_FIREND_FIND = 8;
	public static final int DIALOGID_FIREND_ADD = 9;
	public static final int DIALOGID_REVEIVE_FILE = 10;
	public static final int DIALOGID_USER_NAME = 11;
	public static final int DIALOGID_USER_TEL = 12;
	public static final int DIALOGID_USER_PSW = 13;
	public static final int DIALOGID_USER_DEL = 14;
	/**
	 * Prompt kinds for initDialogEditview, a separate set from the dialog ids even though the
	 * values 1 to 5 overlap.
	 */
	public static final int DIALOGID_INPUT_CHANGE = 1;
	public static final int DIALOGID_INPUT_GROUP = 2;
	public static final int DIALOGID_INPUT_FRIEND = 3;
	public static final int DIALOGID_INPUT_NAME = 4;
	public static final int DIALOGID_INPUT_TEL = 5;

	/**
	 * Holds the dialog built by the latest initDialog call; getDialog returns it and most button
	 * handlers dismiss through it.
	 */
	private static Dialog mDialog;
	/**
	 * Recreated only when initDialog receives a different activity than mContext.
	 */
	private LayoutInflater mLayoutInlater;
	private TextView mTextViewTitle;
	/**
	 * Eagerly created instance used by getDialog; because it is public and non-final,
	 * getDialogGroupFactory re-creates it if it has been set to null.
	 */
	public static DialogGroupFactory mDialogFactory = new DialogGroupFactory();
	private Activity mContext;
	/**
	 * Id of the most recently requested dialog, updated even for ids that build no content.
	 */
	public static int mCurrentDialogId = 0;

	private DialogGroupFactory()
	{

	}

	public static DialogGroupFactory getDialogGroupFactory()
	{
		if (mDialogFactory == null)
		{
			mDialogFactory = new DialogGroupFactory();
		}
		return mDialogFactory;
	}

	/**
	 * Builds through the shared instance and returns the static field, so each call yields a new,
	 * unshown Dialog.
	 */
	public static Dialog getDialog(int dwDialogId, Object object,
			Activity context,
			AnyChatCoreSDK anyChatSDK, AnyChatOutParam outParam)
	{
		mDialogFactory.initDialog(dwDialogId, object, context, anyChatSDK,
				outParam);
		return mDialog;
	}

	public static int getCurrentDialogId()
	{
		return mCurrentDialogId;
	}

	/**
	 * Replaces mDialog with a new Dialog and fills it according to dwDialogId. object is forwarded
	 * untouched, and each builder casts or parses it for its own kind: an int id, a UserInfo or a
	 * ReFile.
	 */
	public void initDialog(int dwDialogId, Object object, Activity context,
			AnyChatCoreSDK anyChatSDK, AnyChatOutParam outParam)
	{
		// Compared by reference; views inflated later belong to the activity the inflater was
		// obtained from.
		if (mContext != context)
		{
			mContext = context;
			mLayoutInlater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		mCurrentDialogId = dwDialogId;
		mDialog = new Dialog(mContext, R.style.CommonDialog);
		// With both flags off, the back key and taps outside cannot close the dialog, so only the
		// button handlers dismiss it.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		switch (dwDialogId)
		{
		case DIALOGID_GROUP_SELECT:
			// 显示组名和删除分组
			initDialogGroupSelect(mDialog, object, context, anyChatSDK,
					outParam);
			break;
		case DIALOGID_GROUP_ADD:
			// 输入分组名称
			initDialogEditview(mDialog, object, context, anyChatSDK, outParam,
					DIALOGID_INPUT_GROUP);
			break;
		case DIALOGID_FIREND_FIND:
			// 输入查找的用户
			initDialogEditview(mDialog, object, context, anyChatSDK, outParam,
					DIALOGID_INPUT_FRIEND);
			break;
		case DIALOGID_FIREND_ADD:
			// 选择添加好友的分组
			initDialogListUser(mDialog, object, context, anyChatSDK, outParam);
			break;
		case DIALOGID_REVEIVE_FILE:
			// 打开接收的文件
			initDialogOpenFile(mDialog, object, context);
			break;
		// This id opens the rename prompt: the group id in object and the typed name go to
		// GroupUtil.updateGroup.
		case DIALOGID_GROUP_ADD_GROUP:
			// 输入分组新名称
			initDialogEditview(mDialog, object, context, anyChatSDK, outParam,
					DIALOGID_INPUT_CHANGE);
			break;
		case DIALOGID_USER_NAME:
			// 输入新用户名
			initDialogEditview(mDialog, object, context, anyChatSDK, outParam,
					DIALOGID_INPUT_NAME);
			break;
		case DIALOGID_USER_TEL:
			// 输入新手机号
			initDialogEditview(mDialog, object, context, anyChatSDK, outParam,
					DIALOGID_INPUT_TEL);
			break;
		case DIALOGID_USER_PSW:
			// 修改密码界面
			initDialogUpdatePsw(mDialog, object, context, anyChatSDK, outParam);
			break;
		case DIALOGID_USER_DEL:
			// 删除用户
			initDialogUserDel(mDialog, object, context, anyChatSDK, outParam);
			break;

		default:
			break;
		}

	}

	/**
	 * Confirms removal for the int id given by the string form of object; if that string does not
	 * parse, Integer.parseInt throws NumberFormatException while the dialog is being built.
	 */
	private void initDialogUserDel(final Dialog dialog, Object object, final Activity context, final AnyChatCoreSDK anyChatSDK, final AnyChatOutParam outParam) {
		View view = mLayoutInlater.inflate(R.layout.dialog_del_user, null);
		final int srcId = Integer.parseInt(String.valueOf(object)); 
		Button btnResume = (Button) view.findViewById(R.id.btn_resume);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnResume.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				// Runs the deletion through GroupUtil and then closes; no result from the call is
				// checked here.
				GroupUtil.delUser(context, srcId, anyChatSDK, outParam);
				mDialog.dismiss();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{

				mDialog.dismiss();
			}
		});
		dialog.setContentView(view);
	}

	/**
	 * Lets the user pick which friend group receives the UserInfo in object. Group names come from
	 * the cached main fragment for the stored user id, or 0 when none is stored, and are listed in
	 * list order. A spinner position is therefore also an index into list.
	 */
	private void initDialogListUser(final Dialog dialog, Object object,
			final Activity context, final AnyChatCoreSDK anyChatSDK,
			final AnyChatOutParam outParam)
	{
		final UserInfo userInfo = (UserInfo)object;
		View view = mLayoutInlater.inflate(
				R.layout.dialog_add_fridend_group_list, null);
		Spinner groups = (Spinner) view.findViewById(R.id.sp_groups);
		Button resume = (Button) view.findViewById(R.id.dialog_btn_resume);
		Button cancel = (Button) view.findViewById(R.id.dialog_btn_cancel);
		int userID = SPUtils.getInt(context, "jdc_user_id",0);
		final List<Task> list = MessageCache.getFragmentMain(context, userID).getFriendGroups();
		String[] strgroups = new String[list.size()];
		for (int i = 0; i < list.size(); i++)
		{
			strgroups[i] = list.get(i).getTaskName();
		}
		ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(context,
				R.layout.text_spinner, strgroups);
		groups.setAdapter(spinner_adapter);
		groups.setOnItemSelectedListener(new OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position, long id)
			{
				// Stores the selection in the instance field groupId, which the confirm handler
				// below reads when it sends the request.
				groupId = list.get(position).getTaskId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});
		resume.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Uses the group id last written by the selection listener; the dialog closes
				// after the call.
				GroupUtil.addFriend(context, userInfo, groupId, anyChatSDK,
						outParam);
				dialog.dismiss();

			}
		});
		cancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
	}

	/**
	 * Asks whether to open a received file described by the ReFile in object; the prompt shows the
	 * sender and file name, and opening launches a viewer for the stored path.
	 */
	private void initDialogOpenFile(final Dialog dialog, Object object,
			final Activity context)
	{
		final ReFile reFile = (ReFile) object;
		View view = mLayoutInlater.inflate(R.layout.dialog_open_file, null);
		TextView tvMsg = (TextView) view.findViewById(R.id.txt_dialog_prompt);
		Button btnOpen = (Button) view.findViewById(R.id.btn_change_name);
		Button btnCancel = (Button) view.findViewById(R.id.btn_group_del);
		String msg = "打开来自："
				+ reFile.getUserName()
				+ " 的文件："
				+ reFile.getFileName();
		tvMsg.setText(msg);
		final String path = reFile.getFilePath();
		btnOpen.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				File file = new File(path);
				// The MIME type from FileUtils is paired with a file Uri so the system can choose
				// an app that handles ACTION_VIEW for that type.
				String type = FileUtils.getMIMEType(file );
				intent.setDataAndType(Uri.fromFile(file), type);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					T.showShort(context, "没有可以打开该文件的应用");
				}
				mDialog.dismiss();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{

				mDialog.dismiss();
			}
		});
		dialog.setContentView(view);
	}

	/**
	 * One text-input dialog serves five prompts chosen by type: rename group, add group, find
	 * friend, new user name and new phone number. object is parsed as an int for every type, so
	 * callers of the other prompts must still pass a parseable value; only the rename prompt uses
	 * it.
	 */
	private void initDialogEditview(final Dialog dialog, Object object,
			final Activity context, final AnyChatCoreSDK anyChatSDK,
			final AnyChatOutParam outParam, final int type)
	{
		final int groupId = Integer.parseInt(String.valueOf(object));
		View view = mLayoutInlater.inflate(R.layout.dialog_editview, null);
		TextView showMsg = (TextView) view.findViewById(R.id.txt_dialog_prompt);
		final EditText inputText = (EditText) view
				.findViewById(R.id.ed_input_text);
		Button btnResume = (Button) view.findViewById(R.id.btn_resume);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		switch (type)
		{
		case DIALOGID_INPUT_CHANGE:
			showMsg
					.setText(context.getText(R.string.fragment_dialog_del));
			break;
		case DIALOGID_INPUT_GROUP:
			showMsg.setText(context.getText(R.string.dialog_add_group_msg));
			break;
		case DIALOGID_INPUT_FRIEND:
			showMsg.setText(context.getText(R.string.dialog_add_user_msg));
			break;
		case DIALOGID_INPUT_NAME:
			showMsg.setText(context.getText(R.string.dialog_update_user_name));
			break;
		case DIALOGID_INPUT_TEL:
			showMsg.setText(context.getText(R.string.dialog_update_user_tel));
			break;
		default:
			break;
		}
		btnResume.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String inputName = inputText.getText().toString().trim();
				switch (type)
				{
				case DIALOGID_INPUT_CHANGE:
					if (!StringUtils.isEmpty(inputName))
					{
						GroupUtil.updateGroup(context, inputName, groupId,
								anyChatSDK, outParam);
					} else
					{
						T.showShort(context, "请输入分组名称");
						// Returning skips the dismiss at the end, so the user can correct the
						// input.
						return;
					}
					break;
				case DIALOGID_INPUT_GROUP:
					if (!StringUtils.isEmpty(inputName))
					{
						GroupUtil.addGroup(context, inputName, anyChatSDK,
								outParam);
					} else
					{
						T.showShort(context, "请输入分组名称");
						return;
					}
					break;
				case DIALOGID_INPUT_FRIEND:
					// This case checks that at least one group exists instead of checking the
					// input, and it has no return, so the dialog closes even after the toast.
					if (MessageCache.getGroupNumber(context) > 0)
					{
						GroupUtil.findFriend(context, inputName, anyChatSDK,
								outParam);
					}
					else{
						T.showShort(context, "请先添加分组！");
					}
					break;
				case DIALOGID_INPUT_NAME:
					if (!StringUtils.isEmpty(inputName))
					{
						UserProUtil.updateName(context, inputName, anyChatSDK,
								outParam);
					} else
					{
						T.showShort(context, "请输入新的用户名");
						return;
					}
					break;
				case DIALOGID_INPUT_TEL:
					if (!StringUtils.isEmpty(inputName))
					{
						UserProUtil.updateTel(context, inputName, anyChatSDK,
								outParam);
					} else
					{
						T.showShort(context, "请输入新的手机号");
						return;
					}
					break;
				default:
					break;
				}
				mDialog.dismiss();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mDialog.dismiss();
			}
		});
		dialog.setContentView(view);
	}

	/**
	 * Password change form; the confirm handler trims both fields and sends them only when examPsw
	 * accepts, staying open otherwise. object is not used.
	 */
	private void initDialogUpdatePsw(final Dialog dialog, Object object,
			final Activity context, final AnyChatCoreSDK anyChatSDK,
			final AnyChatOutParam outParam)
	{
		View view = mLayoutInlater.inflate(R.layout.dialog_input_update_psw,
				null);
		final FlatEditText oldPsw = (FlatEditText) view
				.findViewById(R.id.ed_input_text_old);
		final FlatEditText newPsw = (FlatEditText) view
				.findViewById(R.id.ed_input_text_new);
		Button resume = (Button) view.findViewById(R.id.btn_resume);
		Button cancel = (Button) view.findViewById(R.id.btn_cancel);

		resume.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String oldStr = oldPsw.getText().toString().trim();
				String newStr = newPsw.getText().toString().trim();
				if (examPsw(context, oldStr, newStr))
				{
					UserProUtil.updatePSW(context, oldStr, newStr, anyChatSDK,
							outParam);
					mDialog.dismiss();
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mDialog.dismiss();
			}
		});
		dialog.setContentView(view);
	}
	
	/**
	 * Checks in a fixed order: equality first, then the new length, then the old length, showing
	 * one toast on the first failure. For example, old "12345" and new "123456" differ and the new
	 * one has 6 characters, but the old one has 5, so it returns false with the old-password
	 * message. Equal inputs give the empty-password message only when both are empty, and the
	 * same-password message otherwise.
	 */
	private boolean examPsw(Context context, String oldStr, String newStr)
	{
		boolean b = false;
		if (!oldStr.equals(newStr)){
			if (newStr.length()>=6) {
				if (oldStr.length()>=6) {
					b =  true;
				}
				else
				{
					T.showShort(context, "旧密码长度最短不能小于6位");
				}
			}
			else
			{
				T.showShort(context, "新密码长度最短不能小于6位");
			}
		}
		else
		{
			if (StringUtils.isEmpty(oldStr)&&StringUtils.isEmpty(newStr))
			{
				T.showShort(context, "密码不能为空");
			}
			else
			{
				T.showShort(context, "新密码不能和旧密码相同");
			}
		}
		return b;
	}
	
	/**
	 * Written only by the spinner listener in initDialogListUser; the group dialogs declare a
	 * local groupId that shadows it.
	 */
	private int groupId;

	/**
	 * Offers delete or rename for the group whose id is parsed from object; the name field stays
	 * hidden until the rename option is checked.
	 */
	private void initDialogGroupSelect(final Dialog dialog, Object object,
			final Activity context, final AnyChatCoreSDK anyChatSDK,
			final AnyChatOutParam outParam)
	{
		final int groupId = Integer.parseInt(String.valueOf(object));
		View view = mLayoutInlater.inflate(R.layout.dialog_group_select, null);
		Button resumeBtn = (Button) view.findViewById(R.id.dialog_btn_resume);
		Button cancelBtn = (Button) view.findViewById(R.id.dialog_btn_cancel);
		final RadioButton groupDel = (RadioButton) view
				.findViewById(R.id.rd_del_group);
		final RadioButton changeName = (RadioButton) view
				.findViewById(R.id.rd_change_name);
		final EditText newName = (EditText) view
				.findViewById(R.id.ed_new_group_name);
		newName.setVisibility(View.GONE);
		changeName.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				if (isChecked)
				{
					newName.setVisibility(View.VISIBLE);
				} else
				{
					newName.setVisibility(View.GONE);
				}
			}
		});

		resumeBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Delete takes precedence if checked. Otherwise rename needs a non-empty name, and
				// with neither option checked a toast asks for a choice and the dialog stays open.
				if (groupDel.isChecked())
				{
					GroupUtil.deleteGroup(context, groupId, anyChatSDK,
							outParam);
				} else if (changeName.isChecked())
				{
					String nameStr = newName.getText().toString().trim();
					if (StringUtils.isEmpty(nameStr))
					{
						T.showShort(context, "分组名称不能为空！");
						return;
					}
					GroupUtil.updateGroup(context, nameStr, groupId, anyChatSDK,
							outParam);
				} else
				{
					T.showShort(context, "请选择删除分组或分组改名！");
					return;
				}
				mDialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mDialog.dismiss();
			}
		});
		dialog.setContentView(view);
	}
}
