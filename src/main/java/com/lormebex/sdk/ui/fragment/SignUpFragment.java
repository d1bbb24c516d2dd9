/*
 * Runs the account sign-up screen. The user enters an email-style name and the password twice, and
 * submitSignUp checks them locally before sending the name and encoded password to
 * ApiClient.register. On the success code it logs in at once through PassportManager with the
 * plain password. A successful login reports the GumpUser to GumpSDK.loginListener and finishes
 * the host activity; other failures appear in errorView, or as a toast before the screen pops off
 * the back stack. onCreateView binds views and buttons, and onActivityCreated adds the
 * error-clearing watchers and obtains passportManager, which is used only after a click.
 */
package com.lormebex.sdk.ui.fragment;

import android.accounts.Account;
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

import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.api.ApiClient;
import com.lormebex.sdk.api.ApiResponse;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.passport.LoginCallback;
import com.lormebex.sdk.passport.PassportManager;
import com.lormebex.sdk.text.ErrorClearingWatcher;
import com.lormebex.sdk.ui.base.BaseFragment;
import com.lormebex.sdk.util.EmailValidator;
import com.lormebex.sdk.util.Logger;
import com.lormebex.sdk.util.PasswordEncoder;
import com.lormebex.sdk.util.ResourceUtil;

import rx.Subscriber;

public class SignUpFragment extends BaseFragment {
    public static final String TAG = "SignUpFragment";
    private EditText usernameEdit;
    private EditText pwdEdit;
    private EditText confirmPwdEdit;
    private TextView errorView;
    private Button signUpButton;
    private Button backButton;
    private PassportManager passportManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), GumpSDK.getSettings().isScreenLandscape() ? "fragment_signup_land" : "fragment_signup"), container, false);
        usernameEdit = v.findViewById(ResourceUtil.getId(getActivity(), "username"));
        pwdEdit = v.findViewById(ResourceUtil.getId(getActivity(), "pwd"));
        confirmPwdEdit = v.findViewById(ResourceUtil.getId(getActivity(), "confirm_pwd"));
        errorView = v.findViewById(ResourceUtil.getId(getActivity(), "tv_error"));
        signUpButton = v.findViewById(ResourceUtil.getId(getActivity(), "signup"));
        backButton = v.findViewById(ResourceUtil.getId(getActivity(), "btn_back"));
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSignUp();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When pushed from sign-in, the back stack has an entry and popping returns there;
                // if this fragment is the first screen, back closes the activity instead.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    getActivity().finish();
                }
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        usernameEdit.addTextChangedListener(new ErrorClearingWatcher(errorView));
        pwdEdit.addTextChangedListener(new ErrorClearingWatcher(errorView));
        confirmPwdEdit.addTextChangedListener(new ErrorClearingWatcher(errorView));
        // Obtained here rather than in onCreate; it is read only in signUpWithPassport, which runs
        // after a button click.
        passportManager = PassportManager.getInstance(getActivity());
    }

    private void fillUsername(Account account) {
        usernameEdit.setText(account.name);
        pwdEdit.requestFocus();
    }

    private void submitSignUp() {
        final String username = usernameEdit.getText().toString();
        final String pwd = pwdEdit.getText().toString();
        String confirmPwd = confirmPwdEdit.getText().toString();
        // These are the same name and password rules as sign-in, plus the confirmation must be 6
        // to 20 characters and equal the password. For example, "secret1" and "secret2" both pass
        // the length checks and stop at illegal_confirm_pwd.
        if (TextUtils.isEmpty(username) || username.length() < 4) {
            errorView.setText(ResourceUtil.getString(getActivity(), "illegal_uname_tip"));
            return;
        }
        if (!EmailValidator.isValid(username)){
            errorView.setText(ResourceUtil.getString(getActivity(), "invalid_email"));
            return;
        }
        if (TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 20) {
            errorView.setText(ResourceUtil.getString(getActivity(), "illegal_pwd_tip"));
            return;
        }
        if (TextUtils.isEmpty(confirmPwd) || confirmPwd.length() < 6 || confirmPwd.length() > 20) {
            errorView.setText(ResourceUtil.getString(getActivity(), "illegal_pwd_tip"));
            return;
        }
        if (!confirmPwd.equals(pwd)) {
            errorView.setText(ResourceUtil.getString(getActivity(), "illegal_confirm_pwd"));
            return;
        }
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", ResourceUtil.getString(getActivity(), "loading"));
        // Only the registration request gets the password through PasswordEncoder;
        // signUpWithPassport later receives the plain text.
        ApiClient.getInstance().register(username, PasswordEncoder.encode(pwd)).subscribe(new Subscriber<ApiResponse>() {

            @Override
            public void onCompleted() {
                // onCompleted and onError both cancel the dialog, so it covers only the
                // registration request; signUpWithPassport shows no dialog of its own.
                progressDialog.cancel();
            }

            @Override
            public void onError(Throwable e) {
                progressDialog.cancel();
                // Any error from the request stream shows signup_fail, the same text as an
                // unrecognised response code.
                errorView.setText(ResourceUtil.getString(getActivity(), "signup_fail"));
            }

            @Override
            public void onNext(ApiResponse response) {
                handleResponse(response);
            }

            // 100000 means the account was created, 100011 that it already exists
            public void handleResponse(ApiResponse response) {
                if (response.getCode() == 100000) {
                    signUpWithPassport(username, pwd);
                } else if (response.getCode() == 100011) {
                    errorView.setText(ResourceUtil.getString(getActivity(), "illegal_user_exist"));
                } else {
                    errorView.setText(ResourceUtil.getString(getActivity(), "signup_fail"));
                }
            }

        });
    }

    private void signUpWithPassport(final String username, final String pwd) {
        passportManager.loginWithPassword(getActivity(), username, pwd, new LoginCallback() {
            @Override
            public void onActionSucced(int action, Object data) {
                if (GumpSDK.loginListener != null) {
                    GumpSDK.loginListener.onLoginSuccess((GumpUser) data);
                }
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Logger.debug(TAG, errMsg);
                // Codes other than the three listed leave errorText empty, so the toast then shows
                // no text.
                String errorText = "";
                switch (errCode) {
                    case LoginCallback.ERROR_GENERAL:
                        errorText = ResourceUtil.getString(getActivity(), "login_fail");
                        break;
                    case LoginCallback.ERROR_PASSWORD_INVALID:
                        errorText = ResourceUtil.getString(getActivity(), "illegal_pwd_invalid");
                        break;
                    case LoginCallback.ERROR_USER_NOT_EXISTS:
                        errorText = ResourceUtil.getString(getActivity(), "illegal_user_not_exist");
                        break;
                }
                Toast.makeText(getActivity(), errorText, Toast.LENGTH_SHORT).show();
                // The account already exists at this point, so a failed login pops this screen and
                // returns to the previous one, such as sign-in, where the user can log in again.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }
}
