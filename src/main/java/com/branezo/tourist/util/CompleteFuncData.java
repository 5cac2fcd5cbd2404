/*
 * Callback interface: success receives the result string once work finishes.
 */
package com.branezo.tourist.util;

/**
 * <h1>执行完成后的回调接口</h1>
 *
 */
public interface CompleteFuncData {

    public void success(String result);

}
