// Stand-in for the WeChat open SDK (sharing is not rebuilt): a request from WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
