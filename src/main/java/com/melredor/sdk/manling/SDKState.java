/*
 * ManweiLoginListener sets StateLogined on login success and StateInited on failure.
 */
package com.melredor.sdk.manling;

/**
 * ManweiSDK的状态，按声明顺序比较
 */
enum SDKState {
	StateDefault,
	StateInited,
	StateLogin,
	StateLogined,
}
