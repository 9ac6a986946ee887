package com.ixnevex.cxedata.interfaces.Common;

/**
 * Outcome of an operation: success, general failure, missing file or invalid parameter.
 */
public enum ErrorCode
{
    //成功
    SUCESS,
    //失败
    FAILED,
    //无文件
    NO_FILE,
    //无效参数
    INVLID_PARAM;
}
