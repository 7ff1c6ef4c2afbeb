/*
 * Single callback that receives the raw response string when a request finishes.
 */
package com.selrino.selrino.intefaces;

public interface SelrinoAPIInterface {
    void onFinish(String response);
}
