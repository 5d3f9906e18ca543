/*
 * Builds the modal dialogs for the video-call flow and for quitting: getDialog picks an
 * initializer by dialog id, and each initializer inflates a layout, sets the prompt and wires
 * buttons to AnyChat VideoCallControl calls or to BussinessCenter. The static mDialog keeps the
 * last dialog built, so the next getDialog call closes it first and at most one dialog from this
 * factory stays showing. Calls must come from the UI thread, since they create and change views.
 */
package com.jalrivo.jdc.app.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.common.Logger;
import com.jalrivo.jdc.app.config.video.BussinessCenter;

/**
 * 视频通话和退出程序的对话框，按 DIALOGID_* 生成（不显示，由调用者 show()）
 */
public class DialogFactory {

    private static final Logger logger = Logger.getLogger("DialogFactory");

    /**
     * Ids are matched in getDialog's switch; CALLING and HALL_CALLING share the same dialog.
     */
    public static final int DIALOGID_CALLRESUME = 1;
    public static final int DIALOGID_REQUEST = 2;
    public static final int DIALOGID_CALLING = 4;
    public static final int DIALOGID_EXIT = 6;
    public static final int DIALOGID_INVITE = 7;
    public static final int DIALOGID_HALL_CALLING = 9;

    /**
     * 最近一次生成的对话框；生成新的对话框时若它还在显示则关闭（如等待回应变为正在连接）
     */
    private static Dialog mDialog;

    /**
     * object must be an Integer user id for every id except EXIT, where it may be an
     * AnyChatCoreSDK or anything else; a null or non-Integer value for the other ids throws when
     * cast.
     */
    public static Dialog getDialog(int dwDialogId, Object object, Activity activity) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        AnyChatCoreSDK anyChatSDK = AnyChatCoreSDK.getInstance(activity);
        Dialog dialog = new Dialog(activity, R.style.CommonDialog);
        // Back and outside touches are ignored, so every dialog relies on its own buttons to close
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        switch (dwDialogId) {
            case DIALOGID_CALLRESUME:
                // 对方已接受，正在连接
                initCallResumeDialog(dialog, (Integer) object, activity, anyChatSDK);
                break;
            case DIALOGID_REQUEST:
                // 收到视频通话请求
                initRequestDialog(dialog, (Integer) object, activity, anyChatSDK);
                break;
            case DIALOGID_CALLING:
            case DIALOGID_HALL_CALLING:
                // 发起视频通话
                initCallingDialog(dialog, (Integer) object, activity, anyChatSDK);
                break;
            case DIALOGID_EXIT:
                // 退出程序
                initQuitDialog(dialog, object instanceof AnyChatCoreSDK ? (AnyChatCoreSDK) object
                        : anyChatSDK, activity);
                break;
            case DIALOGID_INVITE:
                // 调度员邀请加入视频会话
                initInviteDialog(dialog, (Integer) object, activity, anyChatSDK);
                break;
            // An unknown id still returns a blank dialog with no content view and records it as
            // mDialog.
            default:
                logger.e("未知的对话框: " + dwDialogId);
                break;
        }
        // Stored even if the caller never shows it; the next call's isShowing check then simply
        // skips the dismiss.
        mDialog = dialog;
        return dialog;
    }

    /**
     * Cancel is the only visible button, and it reports to the SDK through the same
     * VideoCallControl call as the waiting-state cancel in initCallingDialog before closing.
     */
    private static void initCallResumeDialog(final Dialog dialog, final int userId,
                                             Activity activity, final AnyChatCoreSDK anyChatSDK) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_calling, null);
        TextView prompt = (TextView) view.findViewById(R.id.txt_dialog_prompt);
        Button btnCall = (Button) view.findViewById(R.id.btn_call);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        prompt.setText(activity.getText(R.string.str_calling));
        btnCall.setVisibility(View.GONE);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                anyChatSDK.VideoCallControl(4, userId, 0, 0, 0, "");
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
    }

    private static void initRequestDialog(final Dialog dialog, final int userId,
                                          Activity activity, final AnyChatCoreSDK anyChatSDK) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_requesting, null);
        TextView prompt = (TextView) view.findViewById(R.id.txt_dialog_prompt);
        Button btnAccept = (Button) view.findViewById(R.id.btn_accept);
        Button btnRefuse = (Button) view.findViewById(R.id.btn_refuse);
        // GetUserName fills the placeholder in the request text with the caller's name as the SDK
        // knows it.
        prompt.setText(activity.getString(R.string.dialog_video_request,
                anyChatSDK.GetUserName(userId)));
        // Accept and refuse send the same control call; only the error-code argument differs, zero
        // versus BussinessCenter.ERRORCODE_REFUSE.
        btnAccept.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                anyChatSDK.VideoCallControl(2, userId, 0, 0, 0, "");
                dialog.dismiss();
            }
        });
        btnRefuse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                anyChatSDK.VideoCallControl(2, userId, BussinessCenter.ERRORCODE_REFUSE, 0, 0, "");
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
    }

    /**
     * Before call is pressed, cancel only closes the dialog and nothing is sent; the listener
     * replaced inside the call handler is what makes cancel notify the SDK afterwards.
     */
    private static void initCallingDialog(final Dialog dialog, final int userId,
                                          final Activity activity, final AnyChatCoreSDK anyChatSDK) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_calling, null);
        // Final because the call listener changes the prompt and buttons after the dialog is
        // shown.
        final TextView prompt = (TextView) view.findViewById(R.id.txt_dialog_prompt);
        final Button btnCall = (Button) view.findViewById(R.id.btn_call);
        final Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        prompt.setText(activity.getString(R.string.dialog_system_show,
                anyChatSDK.GetUserName(userId)));
        btnCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发出请求后变为等待对方回应，取消即结束通话
                anyChatSDK.VideoCallControl(1, userId, 0, 0, 0, "");
                prompt.setText(activity.getText(R.string.dialog_video_wait));
                btnCall.setVisibility(View.GONE);
                btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        anyChatSDK.VideoCallControl(4, userId, 0, 0, 0, "");
                        dialog.dismiss();
                    }
                });
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
    }

    private static void initQuitDialog(final Dialog dialog, final AnyChatCoreSDK anyChatSDK,
                                       final Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_quit, null);
        TextView prompt = (TextView) view.findViewById(R.id.txt_dialog_prompt);
        Button btnResume = (Button) view.findViewById(R.id.btn_resume);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        prompt.setText(activity.getText(R.string.dialog_system_quit_msg));
        btnResume.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SDK teardown runs in this order before the background service is stopped and
                // the activity finished.
                anyChatSDK.LeaveRoom(-1);
                anyChatSDK.Logout();
                anyChatSDK.Release();

                Intent intent = new Intent();
                intent.setAction("com.jalrivo.callcenter.backservice");
                // Setting the package makes the action intent specific enough for stopService;
                // Android refuses implicit service intents.
                intent.setPackage(activity.getPackageName());
                activity.stopService(intent);

                dialog.dismiss();
                // Only this activity is finished; others on the back stack are left alone.
                activity.finish();
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
    }

    /**
     * Accept builds a SessionItem with id 0 and the inviting user as peer, stores it in
     * BussinessCenter.sessionItem, then starts the call there; refuse only closes the dialog and
     * sends nothing to the SDK.
     */
    private static void initInviteDialog(final Dialog dialog, final int userId,
                                         Activity activity, AnyChatCoreSDK anyChatSDK) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_requesting, null);
        TextView prompt = (TextView) view.findViewById(R.id.txt_dialog_prompt);
        Button btnAccept = (Button) view.findViewById(R.id.btn_accept);
        Button btnRefuse = (Button) view.findViewById(R.id.btn_refuse);
        prompt.setText(activity.getString(R.string.sessioning_reqite,
                anyChatSDK.GetUserName(userId)));
        btnAccept.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BussinessCenter.sessionItem = new SessionItem(0, userId, BussinessCenter.selfUserId);
                BussinessCenter.getBussinessCenter().onVideoCallStart(userId, 0, 0, "");
                dialog.dismiss();
            }
        });
        btnRefuse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
    }
}
