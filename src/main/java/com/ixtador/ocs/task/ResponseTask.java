/*
 * Runs request() and routes its outcome to onSuccess or onError. request() must return a non-null
 * ResponseBean, because its status is read directly. All three methods run on whatever thread
 * calls run(), such as a TaskExecutor pool thread.
 */
package com.ixtador.ocs.task;

import com.ixtador.ocs.bean.ResponseBean;

/**
 * 执行请求，并根据返回的 ResponseBean 的状态分别回调成功或失败
 */
public abstract class ResponseTask implements Runnable {
    public abstract ResponseBean request();

    public abstract void onSuccess(String result);

    public abstract void onError(ResponseBean response);

    @Override
    public void run() {
        ResponseBean response = request();
     
        // 状态为0时回调成功，否则回调失败
        if (response.getStatus() == 0) {
            onSuccess(response.getResult());
        } else {
       	 onError(response);
        }
    }
}
