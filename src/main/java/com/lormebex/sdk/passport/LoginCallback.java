package com.lormebex.sdk.passport;

/**
 * @Desc 登录回调
 */

public interface LoginCallback {
	/**
	 * Error codes are negative and passed to onError; success types are positive and passed to
	 * onActionSucced.
	 */
	int ERROR_GENERAL = -1;
    int ERROR_PASSWORD_INVALID = -2;
	int ERROR_USER_NOT_EXISTS = -3;
	int ERROR_NETWORK = -4;
	int ERROR_CODE_5 = -5;
	int ERROR_TOKEN_EXPIRED = -6;
	int ERROR_SESSION_EXPIRED = -7;

	int LOGIN_TYPE_ACCOUNT = 1;
    int LOGIN_TYPE_RESET_PASSWORD = 2;
    int LOGIN_TYPE_LOGOUT = 3;
	/**
	 * Every successful login reports this type, whatever the provider.
	 */
	int LOGIN_TYPE_GUMP = 4;

    /**
     * 操作成功
     *
     * @param type 1.修改密码 2.重置密码 3.登出 4.登录
     * @param user 用户信息，仅登录时有值，其余为空
     * 
     */
    void onActionSucced(int type, final Object user);

    /**
     * 操作失败
     * @param errorType Error type
     * @param errorInfo Error message
     */
    void onError(int errorType, String errorInfo);
}
