/*
 * Integer codes for an authorization result, carried in a Message's what field.
 */
package cn.norrovia.module.sdk;

public interface Constant {
    int MSG_AUTH_RESULT_OK = 0;  // 授权结果ok
    int MSG_AUTH_RESULT_CANCEL = 1; //授权取消
    int MSG_AUTH_RESULT_FAIL = 2;  //  授权失败
}
