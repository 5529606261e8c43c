// Stand-in for the Baidu map SDK: general event listener (no events).
package com.baidu.mapapi;

public interface MKGeneralListener {
}
