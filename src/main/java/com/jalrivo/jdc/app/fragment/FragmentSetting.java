package com.jalrivo.jdc.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatOutParam;
import com.jalrivo.jdc.app.AppConfig;
import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.activity.MainFragmentActivity;
import com.jalrivo.jdc.app.bean.UserEvent;
import com.jalrivo.jdc.app.common.Logger;
import com.jalrivo.jdc.app.common.MessageCache;
import com.jalrivo.jdc.app.config.DialogGroupFactory;
import com.jalrivo.jdc.app.utils.SPUtils;

import de.greenrobot.event.EventBus;

/**
 * 设置
 * 显示设置页面
 */
public class FragmentSetting extends Fragment implements View.OnClickListener{
    //用户帐号，用户名，电话号，退出设置项的layout
    private LinearLayout layoutAccount,layoutName,layoutPhone,layoutGroup;

    //用户帐号，用户名，电话号，的文本框
    private TextView tvAccount,tvName,tvPhone;

    //用户头像
    private ImageView userImg;

    //设置用户名、电话及密码的对话框
    private Dialog dialog;

    //宿主Activity,Context实例
    private Context context;

    //获取当前的登陆人的用户ID
    private int userid;

    private Button btnClean;
    private Button btnPsw;

    //获取AnyChat的工具实例
    protected AnyChatCoreSDK anyChatSDK;

    //用户进入房间密码
    private String entryCode;
    AnyChatOutParam outParam;

    //用户登录帐号，用户名，电话
    private String userAccount,userName,userPhone;

    protected final int LOCALVIDEOAUTOROTATION = 1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        //SDK实例
        this.anyChatSDK = MainFragmentActivity.getSDK();
        //用户ID
        this.userid = SPUtils.getInt(getActivity(),"jdc_user_id",0);
        EventBus.getDefault().register(this);
        this.entryCode = anyChatSDK.GetUserInfo(userid, AppConfig.USER_INFO_ALGORITHM);
        this.outParam = MainFragmentActivity.getOutParam();
        findView();
        initData();
        initView();
    }

    public void onEventMainThread(UserEvent event){
        switch (event.getEventType()){
            case UserEvent.TYPE_EVENT_SETTING:
                initData();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化登录帐号，用户名，手机号等信息
     */
    private void initData(){
        this.userAccount = SPUtils.getString(getActivity(), "jdc_user_account", "");
        this.userName = MessageCache.getUserName(getActivity(),anyChatSDK);
        this.userPhone = MessageCache.getUserTel(getActivity(), anyChatSDK);
        tvAccount.setText(userAccount != null ? userAccount:getActivity().getText(R.string.setting_frag_account_value));
        tvName.setText(userName != null? userName:getActivity().getText(R.string.setting_frag_name_value));
        tvPhone.setText(userPhone != null?userPhone:getActivity().getText(R.string.setting_frag_phone_number));

    }

    private void initView(){
        //Layout设置点击事件
        layoutAccount.setOnClickListener(this);
        layoutName.setOnClickListener(this);
        layoutPhone.setOnClickListener(this);
        layoutGroup.setOnClickListener(this);
        //隐藏退出用户组的条目
        layoutGroup.setVisibility(View.GONE);

        //用户图像
        userImg.setOnClickListener(this);
        //清空聊天
        btnClean.setOnClickListener(this);
        //修改密码
        btnPsw.setOnClickListener(this);
        btnPsw.setVisibility(View.VISIBLE);
    }

    private static final Logger logger = Logger.getLogger(FragmentSetting.class.getSimpleName());
    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        logger.e("message boolean : "+hidden);
    }

    private void findView() {
        layoutAccount = (LinearLayout) getActivity().findViewById(R.id.ll_setting_frag_account);
        layoutName = (LinearLayout) getActivity().findViewById(R.id.ll_setting_frag_name);
        layoutPhone = (LinearLayout) getActivity().findViewById(R.id.ll_setting_frag_phone);
        layoutGroup = (LinearLayout) getActivity().findViewById(R.id.ll_setting_frag_group);

        tvAccount = (TextView) getActivity().findViewById(R.id.tv_setting_account);
        tvName = (TextView) getActivity().findViewById(R.id.tv_setting_name);
        tvPhone = (TextView)getActivity().findViewById(R.id.tv_setting_phone);

        userImg = (ImageView) getActivity().findViewById(R.id.im_setting_user_img);

        btnClean = (Button) getActivity().findViewById(R.id.btn_setting_clean_chat);
        btnPsw = (Button)  getActivity().findViewById(R.id.btn_setting_psw);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_setting_frag_name:
                dialog = DialogGroupFactory.getDialog(DialogGroupFactory.DIALOGID_USER_NAME, userid, getActivity(), anyChatSDK, outParam);
                dialog.show();
                break;
            case R.id.ll_setting_frag_phone:
                dialog = DialogGroupFactory.getDialog(DialogGroupFactory.DIALOGID_USER_TEL,userid,getActivity(),anyChatSDK,outParam);
                dialog.show();
                break;
            case R.id.btn_setting_psw:
                dialog = DialogGroupFactory.getDialog(DialogGroupFactory.DIALOGID_USER_PSW,userid,getActivity(),anyChatSDK,outParam);
                dialog.show();
                break;
            case R.id.btn_setting_clean_chat:
                MessageCache.cleanChat(context);
                break;

        }
    }
}
