/*
 * Callback that receives a request URL and an integer state.
 */
package com.branezo.tourist.callBack;

public interface ExceptionCallBack  {
    public void setResult(String url,int state);
}
