/*
 * Password-change screen: it reads a username and the old and new passwords, checks them locally,
 * then calls PassportManager.modifyPassword behind a progress dialog. Validation failures and
 * server errors show in one error view, and any edit to the three fields clears it. On success it
 * shows a toast and leaves the same way as the back button.
 */
package com.lormebex.sdk.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lormebex.sdk.passport.LoginCallback;
import com.lormebex.sdk.passport.PassportManager;
import com.lormebex.sdk.text.ErrorClearingWatcher;
import com.lormebex.sdk.ui.base.BaseFragment;
import com.lormebex.sdk.util.EmailValidator;
import com.lormebex.sdk.util.Logger;
import com.lormebex.sdk.util.ResourceUtil;

/**
 * Password change screen. It checks the input the same way as sign-in and sign-up.
 */
public class ModifyPasswordFragment extends BaseFragment {
    public static final String TAG = "ModifyPasswordFragment";
    /**
     * Set when opened from sign-in: back and success then return there instead of finishing the
     * activity.
     */
    public boolean fromSignIn;
    private EditText usernameEdit;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private TextView errorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "fragment_modify_password"), container, false);
        usernameEdit = v.findViewById(ResourceUtil.getId(getActivity(), "username"));
        oldPwdEdit = v.findViewById(ResourceUtil.getId(getActivity(), "old_pwd"));
        newPwdEdit = v.findViewById(ResourceUtil.getId(getActivity(), "new_pwd"));
        errorView = v.findViewById(ResourceUtil.getId(getActivity(), "tv_error"));
        // Each field gets its own watcher on the same error view, so editing any one of them
        // clears a shown message.
        usernameEdit.addTextChangedListener(new ErrorClearingWatcher(errorView));
        oldPwdEdit.addTextChangedListener(new ErrorClearingWatcher(errorView));
        newPwdEdit.addTextChangedListener(new ErrorClearingWatcher(errorView));
        Button submitButton = v.findViewById(ResourceUtil.getId(getActivity(), "submit"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitModify();
            }
        });
        Button backButton = v.findViewById(ResourceUtil.getId(getActivity(), "btn_back"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        return v;
    }

    private void goBack() {
        if (fromSignIn) {
            // Returns to the previous screen on the back stack rather than closing the activity.
            getFragmentManager().popBackStack();
        } else {
            // When opened on its own, the screen closes the whole activity.
            getActivity().finish();
        }
    }

    private void submitModify() {
        String username = usernameEdit.getText().toString();
        String oldPwd = oldPwdEdit.getText().toString();
        String newPwd = newPwdEdit.getText().toString();
        // The checks run in order and stop at the first failure, so only one message shows: name
        // length, then email format, then both password lengths.
        if (TextUtils.isEmpty(username) || username.length() < 4) {
            errorView.setText(ResourceUtil.getString(getActivity(), "illegal_uname_tip"));
            return;
        }
        // The username must be an email address. For example, "abc" already fails the length test,
        // while "abcd" passes it but fails here.
        if (!EmailValidator.isValid(username)) {
            errorView.setText(ResourceUtil.getString(getActivity(), "invalid_email"));
            return;
        }
        // Both passwords must be 6 to 20 characters inclusive, so 5 or 21 characters is rejected.
        // The new password is not compared with the old one.
        if (TextUtils.isEmpty(oldPwd) || oldPwd.length() < 6 || oldPwd.length() > 20
                || TextUtils.isEmpty(newPwd) || newPwd.length() < 6 || newPwd.length() > 20) {
            errorView.setText(ResourceUtil.getString(getActivity(), "illegal_pwd_tip"));
            return;
        }
        // Both callback branches dismiss this dialog, so every result closes it.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", ResourceUtil.getString(getActivity(), "loading"));
        PassportManager.getInstance(getActivity()).modifyPassword(getActivity(), username, oldPwd, newPwd, new LoginCallback() {
            @Override
            public void onActionSucced(int action, Object data) {
                progressDialog.dismiss();
                // After the toast, goBack returns to sign-in or finishes the activity, depending
                // on fromSignIn.
                Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "modify_pwd_success"), Toast.LENGTH_SHORT).show();
                goBack();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                progressDialog.dismiss();
                // The raw error text is only logged, and only when Logger.debugMode is on; the
                // user sees a mapped message instead.
                Logger.debug(TAG, errMsg);
                // ERROR_GENERAL shows the login_fail text. Any code not listed here leaves the
                // error view as it was.
                switch (errCode) {
                    case LoginCallback.ERROR_GENERAL:
                        errorView.setText(ResourceUtil.getString(getActivity(), "login_fail"));
                        break;
                    case LoginCallback.ERROR_PASSWORD_INVALID:
                        errorView.setText(ResourceUtil.getString(getActivity(), "illegal_pwd_invalid"));
                        break;
                    case LoginCallback.ERROR_USER_NOT_EXISTS:
                        errorView.setText(ResourceUtil.getString(getActivity(), "illegal_user_not_exist"));
                        break;
                    case LoginCallback.ERROR_NETWORK:
                        errorView.setText(ResourceUtil.getString(getActivity(), "network_error"));
                        break;
                }
            }
        });
    }
}
