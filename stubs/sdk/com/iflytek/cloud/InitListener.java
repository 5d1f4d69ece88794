// Stand-in for the iFlytek speech SDK (com.iflytek.cloud.InitListener): told when the engine is ready (0) or failed.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
