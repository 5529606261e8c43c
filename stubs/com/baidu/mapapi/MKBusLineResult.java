// Stand-in for the Baidu map SDK: empty result type.
package com.baidu.mapapi;

public class MKBusLineResult {
}
