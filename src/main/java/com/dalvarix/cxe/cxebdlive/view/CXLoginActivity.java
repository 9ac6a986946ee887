/*
 * Entry screen where the user types a user name and a six-digit room number; values saved earlier
 * are filled in. The login button, or Go or Enter in the user-name field, runs judgeUser and then
 * judgeRoom. When both pass, toRoomActivity puts the user id, user name and room into the static
 * CXTTConstants fields read by CXJoinRoomActivity, saves the name and room through CXEUserUtils,
 * and starts that screen with request code 11.
 */
package com.dalvarix.cxe.cxebdlive.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvarix.cxe.cxebdlive.R;
import com.dalvarix.cxe.cxebdlive.utils.CXEUserUtils;
import com.dalvarix.cxe.cxebdlive.utils.CXTTConstants;
import com.dalvarix.cxe.cxebdlive.utils.CXUIUtils;

//进入界面使用
public class CXLoginActivity extends Activity {
    private Button btnLogin;
    private EditText etUser;
    private EditText etRoom;
    private Context context;
    private ImageView ivBack;

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tt_iv_back) {//是否退出
                onBackPressed();
            } else if (v.getId() == R.id.tt_btn_login) {//登录
                // The && stops judgeRoom from running when the user name fails, so only one notice
                // is shown.
                if (judgeUser() && judgeRoom()) {
                    toRoomActivity();
                }
            }
        }
    };
//判断键盘是不是点的回车键，也是登录
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // IME_ACTION_GO or a hardware Enter key triggers login, once: a key's up event is left
            // alone. The event is null for plain IME actions, hence the null checks.
            if (((actionId == EditorInfo.IME_ACTION_GO) || ((event != null) && (KeyEvent.KEYCODE_ENTER == event.getKeyCode())))
                    && ((event == null) || (event.getAction() == KeyEvent.ACTION_DOWN))) {
                if (judgeUser() && judgeRoom()) {
                    toRoomActivity();
                    // Handled: no Enter key is then synthesized after IME_ACTION_GO to start it again.
                    return true;
                }
            }
            // A false result lets the system handle the action as usual, for example when
            // validation fails.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //进入界面时隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // This is called before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tt_activity_login);
        context = this;
        initeView();
        setView();
        initeListener();
    }


    /**
     * 设置相关控件放置位置
     */
    private void setView() {
        String username = CXEUserUtils.getUserName(context);
        // A saved room number of 0 counts as "none saved" and leaves the field empty.
        if (username != null) {
            etUser.setText(username);
        }
        int roomNo = CXEUserUtils.getRoom(context);
        if (roomNo != 0) {
            etRoom.setText(roomNo + "");
        }
    }

    private void initeView() {
        etRoom = (EditText) findViewById(R.id.tt_et_room);
        etUser = (EditText) findViewById(R.id.tt_et_username);
        btnLogin = (Button) findViewById(R.id.tt_btn_login);
        ivBack = (ImageView) findViewById(R.id.tt_iv_back);
    }

    private void initeListener() {
        btnLogin.setOnClickListener(click);
        etUser.setOnEditorActionListener(editorActionListener);
        ivBack.setOnClickListener(click);
    }

    private boolean judgeUser() {
        String user = etUser.getText().toString();
        // Rules are applied in order: non-empty, at most 3 Chinese characters, at most 7
        // characters in all. "张三李四" fails the second rule and "abcdefgh" fails the third. "张三ab"
        // passes.
        if (user == null || user.length() == 0) {
            CXUIUtils.toastShortMessage(context, context.getString(R.string.notice_input_username));
            return false;
        } else {
            if (getChineseCount(user) > 3) {
                CXUIUtils.toastShortMessage(context, context.getString(R.string.notice_input_username_len));
                return false;
            } else if (user.length() > 7) {
                CXUIUtils.toastShortMessage(context, context.getString(R.string.notice_input_username_max_len));
                return false;
            } else {
                return true;
            }
        }
    }
//统计中文字符个数
    public int getChineseCount(String str) {
        // A null string gives 0, and each char inside isChinese's range adds one.
        if (str == null) {
            return 0;
        }
        int result = 0;

        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (isChinese(chars[i])) {
                result++;
            }
        }
        return result;
    }

    //判断房间号为6位
    private boolean judgeRoom() {
        String room = etRoom.getText().toString();
        // The field must hold exactly six characters, and the value must be at least 100000, so a
        // leading zero is rejected. For example, "012345" parses to 12345 and shows the notice.
        if (room != null && room.length() == 6) {
            if(Integer.parseInt(room) < 100000){
                CXUIUtils.toastShortMessage(context, context.getString(R.string.notice_input_room_ok));
                return false;
            }
            return true;
        } else {
            CXUIUtils.toastShortMessage(context, context.getString(R.string.notice_input_room));
            return false;
        }

    }

    private String getLoginUserId() {
        String userName = etUser.getText().toString();
        return CXEUserUtils.getUserId(context, userName);
    }

//    跳转到直播界面
    private void toRoomActivity() {
        // The user id comes from the name in the field through CXEUserUtils.getUserId. The room
        // text was already checked by judgeRoom, so parsing it again gives the same six-digit
        // value.
        CXTTConstants.userId = getLoginUserId();
        CXTTConstants.userName = etUser.getText().toString();
        CXTTConstants.room = Integer.parseInt(etRoom.getText().toString());
        CXEUserUtils.saveRoom(context, CXTTConstants.room);
        CXEUserUtils.saveUserName(context, CXTTConstants.userName);
        Intent intent = new Intent(context, CXJoinRoomActivity.class);
        startActivityForResult(intent, 11);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result from the room screen is not used here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //isChinese这是 CXLoginActivity 类里的方法，
    // 功能是判断给的字符是不是汉字，在大多数汉字中的编码是范围在 0x4E00 到0x9FA5 之间的，
    // 所以，只要判断这个字符(char)是不是在这个范围内，就可以确定这个字符是汉字。
    public boolean isChinese(char c) {
        return c >= 0x4E00 &&  c <= 0x9FA5;// 根据字节码判断
    }

}
