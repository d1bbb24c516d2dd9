/*
 * Runs the SDK sign-in screen. onCreateView inflates a portrait or landscape layout, binds the
 * fields and fills up to five third-party login slots from the platforms enabled in GumpSDK
 * settings. onActivityCreated then wires the password login, quick login, sign-up, password reset
 * and account-history controls. Each login path calls a PassportManager method with a
 * LoginCallback: on success the GumpUser goes to GumpSDK.loginListener and the host activity
 * finishes, while a failure shows text in errorView, a toast or a platform login dialog.
 * passportManager is taken in onCreate and the views in onCreateView, so both exist before
 * onActivityCreated attaches listeners.
 */
package com.lormebex.sdk.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.passport.LoginCallback;
import com.lormebex.sdk.passport.PassportManager;
import com.lormebex.sdk.text.ErrorClearingWatcher;
import com.lormebex.sdk.ui.base.BaseFragment;
import com.lormebex.sdk.util.EmailValidator;
import com.lormebex.sdk.util.Logger;
import com.lormebex.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class SignInFragment extends BaseFragment {

    public static final String TAG = "SignInFragment";
    private static final String LOG_TAG = "SignInFragment";
    private TextView quickLoginView;
    private EditText pwdEdit;
    private EditText usernameEdit;
    private Button loginButton;
    private Button registerButton;

    /**
     * Five parallel slot tables: index i of loginIds, loginIconIds and loginTextIds names the
     * resource ids of one slot's container, icon and label, and the matching entries of
     * loginViews, loginIcons and loginLabels hold the views found for them in onCreateView.
     */
    private String[] loginIds = new String[]{"login1", "login2", "login3", "login4", "login5"};

    private TextView forgotPasswordView;
    private View[] loginViews = new View[5];
    private String[] loginIconIds = new String[]{"ic_login1", "ic_login2", "ic_login3", "ic_login4", "ic_login5"};
    private ImageView[] loginIcons = new ImageView[5];
    private String[] loginTextIds = new String[]{"text_login1", "text_login2", "text_login3", "text_login4", "text_login5"};
    private TextView[] loginLabels = new TextView[5];
    private ImageView dropDownButton;
    private PopupWindow historyPopup;
    private TextView errorView;
    /**
     * Enabled platforms in a fixed order (Facebook, VK, Google, LINE), each stored as its login
     * type paired with icon and label resource names; slot i shows entry i.
     */
    private List<Pair<Integer, Pair<String, String>>> thirdLoginItems = new ArrayList<>();
    private PassportManager passportManager;
    /**
     * One listener is shared by all five slots; it tells them apart only by the tag that
     * onCreateView sets on each visible slot.
     */
    private View.OnClickListener thirdLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the platform: 1 Facebook, 2 VK, 8 Google, 16 LINE
            Integer loginType = (Integer) v.getTag();
            switch (loginType) {
                case 1:
                    // When a Facebook session already exists, a silent login runs behind a
                    // progress dialog, and the interactive FacebookLoginDialog appears only if
                    // that fails; without a session the dialog opens at once. Google (8) and LINE
                    // (16) follow the same pattern with their own dialogs and fragment tags.
                    if (passportManager.isFbLoggedIn()) {
                        // The dialog is final so the anonymous callback can dismiss it in either
                        // outcome.
                        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", ResourceUtil.getString(getActivity(), "loading"));
                        passportManager.loginWithFacebook(new LoginCallback() {

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                progressDialog.dismiss();
                                Logger.debug(LOG_TAG, errorMsg);

                                FacebookLoginDialog dialog = new FacebookLoginDialog();
                                // setRetainInstance keeps the dialog fragment instance across
                                // activity recreation such as a rotation.
                                dialog.setRetainInstance(true);
                                dialog.show(getFragmentManager(), "fb");
                            }

                            @Override
                            public void onActionSucced(int action, Object data) {
                                progressDialog.dismiss();
                                if (GumpSDK.loginListener != null) {
                                    GumpSDK.loginListener.onLoginSuccess((GumpUser) data);
                                }
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }

                            }
                        });
                    } else {
                        FacebookLoginDialog dialog = new FacebookLoginDialog();
                        dialog.setRetainInstance(true);
                        dialog.show(getFragmentManager(), "fb");
                    }
                    break;
                case 2:
                    // VK login is handed this fragment rather than the activity and shows no
                    // progress dialog; its failures end in a toast instead of a fallback dialog.
                    passportManager.loginWithVk(SignInFragment.this, new LoginCallback() {
                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Logger.debug(LOG_TAG, errorMsg);
                            Toast.makeText(getContext(), ResourceUtil.getString(getContext(), "login_fail"), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onActionSucced(int action, Object data) {
                            if (GumpSDK.loginListener != null) {
                                GumpSDK.loginListener.onLoginSuccess((GumpUser) data);
                            }
                            if (getActivity() != null) {
                                getActivity().finish();
                            }

                        }
                    });
                    break;
                case 8:
                    if (passportManager.isGoogleLoggedIn()) {
                        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", ResourceUtil.getString(getActivity(), "loading"));
                        passportManager.loginWithGoogle(new LoginCallback() {

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                progressDialog.dismiss();
                                Logger.debug(LOG_TAG, errorMsg);

                                GoogleLoginDialog dialog = new GoogleLoginDialog();
                                dialog.setRetainInstance(true);
                                dialog.show(getFragmentManager(), "google");
                            }

                            @Override
                            public void onActionSucced(int action, Object data) {
                                progressDialog.dismiss();
                                if (GumpSDK.loginListener != null) {
                                    GumpSDK.loginListener.onLoginSuccess((GumpUser) data);
                                }
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }

                            }
                        });
                    } else {
                        GoogleLoginDialog dialog = new GoogleLoginDialog();
                        dialog.setRetainInstance(true);
                        dialog.show(getFragmentManager(), "google");
                    }
                    break;
                case 16:
                    if (passportManager.isLineLoggedIn()) {
                        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", ResourceUtil.getString(getActivity(), "loading"));
                        passportManager.loginWithLine(new LoginCallback() {

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                progressDialog.dismiss();
                                Logger.error(LOG_TAG, errorMsg);

                                LineLoginDialog dialog = new LineLoginDialog();
                                dialog.setRetainInstance(true);
                                dialog.show(getFragmentManager(), "line");
                            }

                            @Override
                            public void onActionSucced(int action, Object data) {
                                progressDialog.dismiss();
                                if (GumpSDK.loginListener != null) {
                                    GumpSDK.loginListener.onLoginSuccess((GumpUser) data);
                                }
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }

                            }
                        });
                    } else {
                        LineLoginDialog dialog = new LineLoginDialog();
                        dialog.setRetainInstance(true);
                        dialog.show(getFragmentManager(), "line");
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here, before onCreateView and onActivityCreated run, so every listener set up
        // later can use it.
        passportManager = PassportManager.getInstance(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Login type 1 is the password login, so the saved user name is prefilled only for that
        // type. The "" + userName concatenation turns a null name into the text "null".
        if (GumpPreference.getInstance(getActivity()).getLoginType() == 1) {
            String userName = GumpPreference.getInstance(getActivity()).getUserName();
            usernameEdit.setText("" + userName);
        }
        usernameEdit.addTextChangedListener(new ErrorClearingWatcher(errorView));
        pwdEdit.addTextChangedListener(new ErrorClearingWatcher(errorView));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uname = usernameEdit.getText().toString();
                String pwd = pwdEdit.getText().toString();
                // Checks run in order and stop at the first failure: the name needs at least 4
                // characters and must pass EmailValidator, and the password needs 6 to 20
                // characters. For example, "abc" stops at the length tip, "abcd" reaches the email
                // check, and a valid address with a 5-character password gets illegal_pwd_tip.
                if (TextUtils.isEmpty(uname) || uname.length() < 4) {
                    errorView.setText(ResourceUtil.getString(getActivity(), "illegal_uname_tip"));
                    return;
                }
                if (!EmailValidator.isValid(uname)){
                    errorView.setText(ResourceUtil.getString(getActivity(), "invalid_email"));
                    return;
                }
                if (TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 20) {
                    errorView.setText(ResourceUtil.getString(getActivity(), "illegal_pwd_tip"));
                    return;
                }
                // Both callbacks dismiss this dialog, so it goes away whichever way the login
                // ends.
                final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", ResourceUtil.getString(getActivity(), "loading"));
                passportManager.loginWithPassword(getActivity(), uname, pwd, new LoginCallback() {
                    @Override
                    public void onError(int errCode, String errMsg) {
                        progressDialog.dismiss();
                        Logger.debug(LOG_TAG, errMsg);
                        // Other codes leave errorView unchanged, so the user
                        // sees only the dismissed dialog.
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
                        }
                    }

                    @Override
                    public void onActionSucced(int action, Object data) {
                        progressDialog.dismiss();
                        if (GumpSDK.loginListener != null) {
                            GumpSDK.loginListener.onLoginSuccess((GumpUser) data);
                        }
                        // The result can arrive after the fragment has detached.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SignUpFragment replaces the content of login_root; adding the transaction to the
                // back stack lets back, or its own back button, return to this screen.
                getFragmentManager().beginTransaction().addToBackStack("login").replace(ResourceUtil.getId(getActivity(), "login_root"), new SignUpFragment()).commit();
            }
        });
        quickLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", ResourceUtil.getString(getActivity(), "loading"));
                // Quick login reads no field from this screen; only the activity is passed in.
                passportManager.quickLogin(getActivity(), new LoginCallback() {

                    @Override
                    public void onActionSucced(int action, Object data) {
                        progressDialog.dismiss();
                        if (GumpSDK.loginListener != null) {
                            GumpSDK.loginListener.onLoginSuccess((GumpUser) data);
                        }
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        progressDialog.dismiss();
                        Logger.debug(LOG_TAG, errorMsg);
                        // Only ERROR_GENERAL shows a toast; any other quick-login failure is only
                        // logged.
                        switch (errorCode) {
                            case LoginCallback.ERROR_GENERAL:
                                Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "quick_login_err"), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
            }
        });
        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyPasswordFragment fragment = new ModifyPasswordFragment();
                // fromSignIn is set before the transaction so ModifyPasswordFragment knows it was
                // opened from here; it goes into the same login_root container and back stack as
                // sign-up.
                fragment.fromSignIn = true;
                getFragmentManager().beginTransaction().addToBackStack("login").replace(ResourceUtil.getId(getActivity(), "login_root"), fragment).commit();
            }
        });
        dropDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(LOG_TAG, "click dropdown");
                // The keyboard toggle runs only while the input method is active. The popup is
                // then anchored to the username field, not to the arrow button.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    // Toggle the soft keyboard before showing the history
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                showHistoryPopup(usernameEdit);
            }
        });
        // Built after the listeners on the main thread, so the popup already exists by the time
        // any dropdown click can be handled.
        initHistoryPopup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // isScreenLandscape picks between two layouts, and each of them must define every id
        // looked up below.
        View v = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), GumpSDK.getSettings().isScreenLandscape() ? "fragment_signin_land" : "fragment_signin"), container, false);
        usernameEdit = v.findViewById(ResourceUtil.getId(getActivity(), "username"));
        pwdEdit = v.findViewById(ResourceUtil.getId(getActivity(), "pwd"));
        loginButton = v.findViewById(ResourceUtil.getId(getActivity(), "gump_login"));
        registerButton = v.findViewById(ResourceUtil.getId(getActivity(), "gump_reg"));
        quickLoginView = v.findViewById(ResourceUtil.getId(getActivity(), "play"));
        // Each of the five slot ids must resolve in the layout, because every slot container gets
        // thirdLoginClickListener however many platforms are enabled.
        for (int i = 0; i < loginIds.length; i++) {
            loginViews[i] = v.findViewById(ResourceUtil.getId(getActivity(), loginIds[i]));
            loginIcons[i] = v.findViewById(ResourceUtil.getId(getActivity(), loginIconIds[i]));
            loginLabels[i] = v.findViewById(ResourceUtil.getId(getActivity(), loginTextIds[i]));
            loginViews[i].setOnClickListener(thirdLoginClickListener);
        }

        forgotPasswordView = v.findViewById(ResourceUtil.getId(getActivity(), "mod_pwd"));
        dropDownButton = v.findViewById(ResourceUtil.getId(getActivity(), "drop_down"));
        errorView = v.findViewById(ResourceUtil.getId(getActivity(), "tv_error"));
        TextView tvOtherLogin = v.findViewById(ResourceUtil.getId(getActivity(), "other_plat"));
        // The order of these checks fixes which slot each platform takes: with only Google and
        // LINE enabled, Google fills slot 0 with tag 8 and LINE fills slot 1 with tag 16. Entries
        // are appended each time the view is created, but the loop below reads only the leading
        // ones, which repeat the same order while the settings are unchanged.
        if (GumpSDK.getSettings().isFbEnable()) {
            thirdLoginItems.add(Pair.create(1, Pair.create("ic_fb", "text_fb")));
        }
        if (GumpSDK.getSettings().isVkEnable()) {
            thirdLoginItems.add(Pair.create(2, Pair.create("ic_vk", "text_vk")));
        }
        if (GumpSDK.getSettings().isGoogleEnable()) {
            thirdLoginItems.add(Pair.create(8, Pair.create("ic_google", "text_google")));
        }
        if (GumpSDK.getSettings().isLineEnable()) {
            thirdLoginItems.add(Pair.create(16, Pair.create("ic_line", "text_line")));
        }
        // getThirdSupportSum() must not exceed the enabled-platform count or five, since index i
        // reads both thirdLoginItems and the slot arrays. Each shown slot gets the platform's icon
        // and label by resource name, and its login type as the tag read by
        // thirdLoginClickListener.
        for (int i = 0; i < GumpSDK.getSettings().getThirdSupportSum(); i++) {
            Logger.error(LOG_TAG, "" + i + " login icon:" + thirdLoginItems.get(i));
            loginIcons[i].setImageResource(ResourceUtil.getDrawableId(getActivity(), thirdLoginItems.get(i).second.first));
            loginLabels[i].setText(ResourceUtil.getString(getActivity(), thirdLoginItems.get(i).second.second));
            loginViews[i].setTag(thirdLoginItems.get(i).first);
            loginViews[i].setVisibility(View.VISIBLE);
        }
        // A getThirdSupportSpec() of 0 hides the other-platform heading; which slots appear is
        // driven by getThirdSupportSum() instead.
        if (GumpSDK.getSettings().getThirdSupportSpec() == 0) {
            tvOtherLogin.setVisibility(View.GONE);
        }
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PassportManager returns true when it consumes the result; only otherwise does the base
        // class see it.
        if (!passportManager.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initHistoryPopup() {
        // The popup is built once per fragment instance, and the stored user history is read only
        // here, so later calls reuse the first popup and its list.
        if (historyPopup == null) {
            List<String> history = GumpPreference.getInstance(getActivity().getApplicationContext()).getUserHistory();
            final View popupView = LayoutInflater.from(getActivity()).inflate(
                    ResourceUtil.getLayoutId(getActivity(), "user_history_window"), null);
            ListView historyListView = popupView.findViewById(ResourceUtil.getId(getActivity(), "history_list"));
            ArrayAdapter adapter = new ArrayAdapter(getActivity(),
                    ResourceUtil.getLayoutId(getActivity(), "item_drop_down"),
                    ResourceUtil.getId(getActivity(), "tv_item"), history);
            historyListView.setAdapter(adapter);

            historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking an entry puts that stored name into the username field and closes
                    // the popup; historyPopup is already assigned by the time any item can be
                    // clicked.
                    String userName = (String) parent.getAdapter().getItem(position);
                    usernameEdit.setText(userName);
                    historyPopup.dismiss();
                }
            });
            // Sizes are converted from dp to pixels. On a screen with density 2.0, 165 x 100 dp
            // becomes 330 x 200 px, and the int cast drops any fraction.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 165, getResources().getDisplayMetrics());
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
            // The final true makes the popup focusable from the start, as setFocusable below does
            // again.
            historyPopup = new PopupWindow(popupView, width, height, true);
            historyPopup.setTouchable(true);
            historyPopup.setOutsideTouchable(true);
            historyPopup.setFocusable(true);
            // ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
            historyPopup.setBackgroundDrawable(new ColorDrawable(0));
            // Close the popup when touching outside of it
            historyPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        historyPopup.dismiss();
                        // Returning true consumes the outside touch after dismissing; every other
                        // event is left to the popup's normal handling.
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    private void showHistoryPopup(View view) {
        // If the popup was never built, a dropdown click only logs.
        if (historyPopup != null) {
            // The popup is placed directly under the view with no offset.
            Logger.debug("popwindow", "show");
            historyPopup.showAsDropDown(view, 0, 0);
        }
    }
}
