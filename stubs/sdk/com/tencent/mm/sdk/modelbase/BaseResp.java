// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseResp): a response from WeChat; errCode 0 = success.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;

    /** Response type; 5 = pay. */
    public abstract int getType();
}
